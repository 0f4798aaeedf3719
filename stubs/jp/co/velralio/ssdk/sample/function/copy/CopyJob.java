// Stand-in for the device SDK's copy job: checks the settings with the device, and continues, ends or cancels the job there.
package jp.co.velralio.ssdk.sample.function.copy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.function.common.impl.JobHandler;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyAttributeException;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyException;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyResponseException;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobListener;
import jp.co.velralio.ssdk.sample.function.copy.impl.job.CopyJobMessageDispatcher;
import jp.co.velralio.ssdk.sample.function.copy.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.CreateJobRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.JobSetting;

public class CopyJob {
	public String mJobId;
	public final List<CopyJobListener> mJobListeners = new ArrayList<>();
	public CopyJobMessageDispatcher mHandler = new CopyJobMessageDispatcher(new CopyJobListenerImpl(this));

	/**
	 * Asks the device to check the settings without creating a job.
	 */
	public boolean verify(CopyRequestAttributeSet attributes) throws CopyException {
		if (mHandler == null) {
			throw new CopyException("copy job already released");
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
			mHandler.mRestCopyApi.createJob(request);
			return true;
		} catch (IOException e) {
			throw new CopyException(e.toString());
		} catch (InvalidResponseException e) {
			String exclusive = JobHandler.exclusiveSettings(e);
			throw exclusive != null ? new CopyAttributeException(exclusive) : new CopyResponseException(e);
		}
	}

	public void releaseJobResources() {
		if (mHandler != null) {
			FunctionMessageDispatcher.mInstance.removeAsyncJobEventListener(mHandler);
			mHandler = null;
		}
	}

	public boolean continueCopyJob() throws CopyException {
		return updateJobStatus("processing");
	}

	public boolean endCopyJob() throws CopyException {
		return updateJobStatus("completed");
	}

	public boolean cancelCopyJob() throws CopyException {
		return updateJobStatus("canceled");
	}

	private boolean updateJobStatus(String jobStatus) throws CopyException {
		if (mJobId == null) {
			throw new CopyException("no copy job on the device");
		}
		try {
			new Job(mJobId).updateJobStatus(jobStatus);
			return true;
		} catch (IOException e) {
			throw new CopyException(e.toString());
		} catch (InvalidResponseException e) {
			throw new CopyResponseException(e);
		}
	}
}
