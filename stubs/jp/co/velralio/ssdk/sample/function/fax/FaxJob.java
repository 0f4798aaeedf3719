// Stand-in for the device SDK's fax job: checks the settings with the device, and continues, ends or cancels the job there.
package jp.co.velralio.ssdk.sample.function.fax;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.common.impl.DeviceJob;
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxAttributeException;
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxException;
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxResponseException;
import jp.co.velralio.ssdk.sample.function.fax.event.FaxJobListener;
import jp.co.velralio.ssdk.sample.function.fax.impl.job.FaxJobMessageDispatcher;
import jp.co.velralio.ssdk.sample.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public class FaxJob extends DeviceJob<FaxJobMessageDispatcher, FaxException> {
	public final List<FaxJobListener> mJobListeners = new ArrayList<>();

	public FaxJob() {
		super("fax", FunctionMessageDispatcher.mInstance);
		mHandler = new FaxJobMessageDispatcher(this);
	}

	public String getJobId() {
		return mJobId;
	}

	public boolean verify(FaxRequestAttributeSet attributes) throws FaxException {
		Map<String, Object> jobSetting = new LinkedHashMap<>();
		if (mHandler != null) mHandler.applyToJobSetting(new JobSetting(jobSetting), attributes);
		return verify(jobSetting);
	}

	/**
	 * Continues a stopped job with its own settings (the app passes none).
	 */
	public boolean continueFaxJob(FaxRequestAttributeSet nextSettings) throws FaxException {
		return operate("processing");
	}

	public boolean endFaxJob() throws FaxException {
		return operate("completed");
	}

	public boolean cancelFaxJob() throws FaxException {
		return operate("canceled");
	}

	protected void createJob(Request request) throws IOException, InvalidResponseException {
		mHandler.mRestFaxApi.createJob(request);
	}

	protected void updateJobStatus(String jobId, String jobStatus) throws IOException, InvalidResponseException {
		new Job(jobId).updateJobStatus(jobStatus);
	}

	protected FaxException failure(String message, Exception e, String exclusive) {
		return e == null ? new FaxException(message) : !(e instanceof InvalidResponseException) ? new FaxException(e)
			: exclusive != null ? new FaxAttributeException(exclusive) : new FaxResponseException((InvalidResponseException) e);
	}
}
