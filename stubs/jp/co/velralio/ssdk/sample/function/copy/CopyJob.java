// Stand-in for the device SDK's copy job: checks the settings with the device, and continues, ends or cancels the job there.
package jp.co.velralio.ssdk.sample.function.copy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.common.impl.DeviceJob;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyAttributeException;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyException;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyResponseException;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobListener;
import jp.co.velralio.ssdk.sample.function.copy.impl.job.CopyJobMessageDispatcher;
import jp.co.velralio.ssdk.sample.function.copy.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.JobSetting;

public class CopyJob extends DeviceJob<CopyJobMessageDispatcher, CopyException> {
	public final List<CopyJobListener> mJobListeners = new ArrayList<>();

	public CopyJob() {
		super("copy", FunctionMessageDispatcher.mInstance);
		mHandler = new CopyJobMessageDispatcher(new CopyJobListenerImpl(this));
	}

	public boolean verify(CopyRequestAttributeSet attributes) throws CopyException {
		Map<String, Object> jobSetting = new LinkedHashMap<>();
		if (mHandler != null) mHandler.applyToJobSetting(new JobSetting(jobSetting), attributes);
		return verify(jobSetting);
	}

	public boolean continueCopyJob() throws CopyException {
		return operate("processing");
	}

	public boolean endCopyJob() throws CopyException {
		return operate("completed");
	}

	public boolean cancelCopyJob() throws CopyException {
		return operate("canceled");
	}

	protected void createJob(Request request) throws IOException, InvalidResponseException {
		mHandler.mRestCopyApi.createJob(request);
	}

	protected void updateJobStatus(String jobId, String jobStatus) throws IOException, InvalidResponseException {
		new Job(jobId).updateJobStatus(jobStatus);
	}

	protected CopyException failure(String message, Exception e, String exclusive) {
		return !(e instanceof InvalidResponseException) ? new CopyException(message)
			: exclusive != null ? new CopyAttributeException(exclusive) : new CopyResponseException((InvalidResponseException) e);
	}
}
