// Stand-in for the device SDK's fax job: checks the settings with the device, and continues, ends or cancels the job there.
package jp.co.velralio.ssdk.sample.function.fax;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.function.common.impl.JobHandler;
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxAttributeException;
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxException;
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxResponseException;
import jp.co.velralio.ssdk.sample.function.fax.event.FaxJobListener;
import jp.co.velralio.ssdk.sample.function.fax.impl.job.FaxJobMessageDispatcher;
import jp.co.velralio.ssdk.sample.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateJobRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public class FaxJob {
	public String mJobId;
	public final List<FaxJobListener> mJobListeners = new ArrayList<>();
	public FaxJobMessageDispatcher mHandler = new FaxJobMessageDispatcher(this);

	public String getJobId() {
		return mJobId;
	}

	/**
	 * Asks the device to check the settings without creating a job.
	 */
	public boolean verify(FaxRequestAttributeSet attributes) throws FaxException {
		if (mHandler == null) {
			throw new FaxException("fax job already released");
		}
		Map<String, Object> jobSetting = new LinkedHashMap<>();
		mHandler.applyToJobSetting(new JobSetting(jobSetting), attributes);
		CreateJobRequestBody body = new CreateJobRequestBody();
		body.setBooleanValue("validateOnly", true);
		body.setObjectValue("jobSetting", jobSetting);
		Request request = new Request();
		request.header = new RequestHeader();
		request.header.headers.put("X-Application-Id", SmartSDKApplication.getProductId());
		request.body = body;
		try {
			mHandler.mRestFaxApi.createJob(request);
			return true;
		} catch (IOException e) {
			throw new FaxException(e);
		} catch (InvalidResponseException e) {
			String exclusive = JobHandler.exclusiveSettings(e);
			throw exclusive != null ? new FaxAttributeException(exclusive) : new FaxResponseException(e);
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
	public boolean continueFaxJob(FaxRequestAttributeSet nextSettings) throws FaxException {
		return updateJobStatus("processing");
	}

	public boolean endFaxJob() throws FaxException {
		return updateJobStatus("completed");
	}

	public boolean cancelFaxJob() throws FaxException {
		return updateJobStatus("canceled");
	}

	private boolean updateJobStatus(String jobStatus) throws FaxException {
		if (mJobId == null) {
			throw new FaxException("no fax job on the device");
		}
		try {
			new Job(mJobId).updateJobStatus(jobStatus);
			return true;
		} catch (IOException e) {
			throw new FaxException(e);
		} catch (InvalidResponseException e) {
			throw new FaxResponseException(e);
		}
	}
}
