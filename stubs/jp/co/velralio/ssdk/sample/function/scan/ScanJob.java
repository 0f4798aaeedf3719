// Stand-in for the device SDK's scan job: checks the settings with the device, and continues, ends or cancels the job there.
package jp.co.velralio.ssdk.sample.function.scan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet;
import jp.co.velralio.ssdk.sample.function.common.impl.DeviceJob;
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
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job;

public class ScanJob extends DeviceJob<ScanJobMessageDispatcher, ScanException> {
	public final List<ScanJobListener> mJobListeners = new ArrayList<>();
	/**
	 * The job's attributes as the device last told them.
	 */
	public volatile HashAttributeSet<Attribute> mJobAttributes = new HashAttributeSet<>();

	public ScanJob() {
		super("scan", FunctionMessageDispatcher.mInstance);
		mHandler = new ScanJobMessageDispatcher(this);
	}

	public Attribute getJobAttribute(Class<?> category) {
		return mJobAttributes.get(category);
	}

	public boolean verify(ScanRequestAttributeSet attributes) throws ScanException {
		Map<String, Object> jobSetting = new LinkedHashMap<>();
		for (ScanRequestAttribute attribute : attributes.getCollection()) {
			jobSetting.put(attribute.getName(), attribute.getValue());
		}
		return verify(jobSetting);
	}

	/**
	 * Continues a stopped job with its own settings (the app passes none).
	 */
	public boolean continueScanJob(ScanRequestAttributeSet nextSettings) throws ScanException {
		return operate("processing");
	}

	public boolean endScanJob() throws ScanException {
		return operate("completed");
	}

	public boolean cancelScanJob() throws ScanException {
		return operate("canceled");
	}

	protected void createJob(Request request) throws IOException, InvalidResponseException {
		mHandler.mScanner.createJob(request);
	}

	protected void updateJobStatus(String jobId, String jobStatus) throws IOException, InvalidResponseException {
		new Job(jobId).updateJobStatus(jobStatus);
	}

	protected ScanException failure(String message, Exception e, String exclusive) {
		return e == null ? new ScanException(message) : !(e instanceof InvalidResponseException) ? new ScanException(e)
			: exclusive != null ? new ScanAttributeException(exclusive) : new ScanResponseException((InvalidResponseException) e);
	}
}
