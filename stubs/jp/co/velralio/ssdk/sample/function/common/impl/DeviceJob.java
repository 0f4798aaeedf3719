// Stand-in for the device SDK's part shared by the copy, scan and fax jobs: checks the settings with the device, and continues, ends or cancels the job there.
package jp.co.velralio.ssdk.sample.function.common.impl;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public abstract class DeviceJob<H extends JobHandler, X extends Exception> {
	public String mJobId;
	public H mHandler;
	private final String function;
	private final JobEventDispatcher dispatcher;

	protected DeviceJob(String function, JobEventDispatcher dispatcher) {
		this.function = function;
		this.dispatcher = dispatcher;
	}

	/**
	 * Asks the device to check the settings without creating a job.
	 */
	protected boolean verify(Map<String, Object> jobSetting) throws X {
		if (mHandler == null) {
			throw failure(function + " job already released", null, null);
		}
		WritableElement body = new WritableElement(new LinkedHashMap<String, Object>());
		body.setBooleanValue("validateOnly", true);
		body.setObjectValue("jobSetting", jobSetting);
		Request request = new Request();
		request.header = new RequestHeader();
		request.header.headers.put("X-Application-Id", SmartSDKApplication.getProductId());
		request.body = body;
		return call(() -> createJob(request), true);
	}

	public void releaseJobResources() {
		if (mHandler != null) {
			dispatcher.removeAsyncJobEventListener(mHandler);
			mHandler = null;
		}
	}

	/** Moves the job on the device into that state: "processing" (continue), "completed" (end) or "canceled". */
	protected boolean operate(String jobStatus) throws X {
		if (mJobId == null) {
			throw failure("no " + function + " job on the device", null, null);
		}
		return call(() -> updateJobStatus(mJobId, jobStatus), false);
	}

	private boolean call(Call call, boolean verifying) throws X {
		try {
			call.run();
			return true;
		} catch (IOException e) {
			throw failure(e.toString(), e, null);
		} catch (InvalidResponseException e) {
			throw failure(e.toString(), e, verifying ? JobHandler.exclusiveSettings(e) : null);
		}
	}

	private interface Call {
		void run() throws IOException, InvalidResponseException;
	}

	protected abstract void createJob(Request request) throws IOException, InvalidResponseException;

	protected abstract void updateJobStatus(String jobId, String jobStatus) throws IOException, InvalidResponseException;

	/**
	 * The function's exception: of the message alone (e null), of a failed call (an IOException), or of the device's
	 * error answer (an InvalidResponseException), with the device's message where it names exclusive settings.
	 */
	protected abstract X failure(String message, Exception e, String exclusive);
}
