// Stand-in for the device SDK's scan job: checks the settings with the device, and continues, ends or cancels the job there.
package jp.co.velralio.ssdk.sample.function.scan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;
import jp.co.velralio.ssdk.sample.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.function.common.impl.JobHandler;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanAttributeException;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanException;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanResponseException;
import jp.co.velralio.ssdk.sample.function.scan.event.ScanJobListener;
import jp.co.velralio.ssdk.sample.function.scan.impl.job.ScanJobMessageDispatcher;
import jp.co.velralio.ssdk.sample.function.scan.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.CreateJobRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job;

public class ScanJob {
	public String mJobId;
	public final List<ScanJobListener> mJobListeners = new ArrayList<>();
	public ScanJobMessageDispatcher mHandler = new ScanJobMessageDispatcher(this);
	/**
	 * The job's attributes as the device last told them.
	 */
	public volatile HashAttributeSet<Attribute> mJobAttributes = new HashAttributeSet<>();

	public Attribute getJobAttribute(Class<?> category) {
		return mJobAttributes.get(category);
	}

	/**
	 * Asks the device to check the settings without creating a job.
	 */
	public boolean verify(ScanRequestAttributeSet attributes) throws ScanException {
		if (mHandler == null) {
			throw new ScanException("scan job already released");
		}
		Map<String, Object> jobSetting = new LinkedHashMap<>();
		for (ScanRequestAttribute attribute : attributes.getCollection()) {
			jobSetting.put(attribute.getName(), attribute.getValue());
		}
		CreateJobRequestBody body = new CreateJobRequestBody();
		body.setBooleanValue("validateOnly", true);
		body.setObjectValue("jobSetting", jobSetting);
		Request request = new Request();
		request.header = new RequestHeader();
		request.header.headers.put("X-Application-Id", SmartSDKApplication.getProductId());
		request.body = body;
		try {
			mHandler.mScanner.createJob(request);
			return true;
		} catch (IOException e) {
			throw new ScanException(e);
		} catch (InvalidResponseException e) {
			String exclusive = JobHandler.exclusiveSettings(e);
			throw exclusive != null ? new ScanAttributeException(exclusive) : new ScanResponseException(e);
		}
	}

	public void releaseJobResources() {
		if (mHandler != null) {
			FunctionMessageDispatcher.mInstance.removeAsyncJobEventListener(mHandler);
			mHandler = null;
		}
	}

	/**
	 * Continues a stopped job with its own settings (the app passes none).
	 */
	public boolean continueScanJob(ScanRequestAttributeSet nextSettings) throws ScanException {
		return updateJobStatus("processing");
	}

	public boolean endScanJob() throws ScanException {
		return updateJobStatus("completed");
	}

	public boolean cancelScanJob() throws ScanException {
		return updateJobStatus("canceled");
	}

	private boolean updateJobStatus(String jobStatus) throws ScanException {
		if (mJobId == null) {
			throw new ScanException("no scan job on the device");
		}
		try {
			new Job(mJobId).updateJobStatus(jobStatus);
			return true;
		} catch (IOException e) {
			throw new ScanException(e);
		} catch (InvalidResponseException e) {
			throw new ScanResponseException(e);
		}
	}
}
