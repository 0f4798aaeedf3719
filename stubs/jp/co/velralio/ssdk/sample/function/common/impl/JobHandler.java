// Stand-in for the device SDK's job message handler: on each job event it reads the job's state from the device and tells the listeners of a change.
package jp.co.velralio.ssdk.sample.function.common.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.log.Logger;

public abstract class JobHandler {
	private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "job-events");
		thread.setDaemon(true);
		return thread;
	});

	public volatile String jobId;
	private String lastState;
	private boolean ended;

	public void startJobEventDispatcher(String jobId) {
		this.jobId = jobId;
		update();
	}

	void update() {
		EVENTS.execute(this::readState);
	}

	private synchronized void readState() {
		try {
			Map<String, Object> status = getJobStatus();
			// A job event is told once per change of state; an ended job tells nothing more.
			if (ended || status.toString().equals(lastState)) {
				return;
			}
			lastState = status.toString();
			String state = String.valueOf(status.get("jobStatus"));
			ended = state.equals("aborted") || state.equals("canceled") || state.equals("completed");
			fire(state, status);
		} catch (IOException | InvalidResponseException | RuntimeException e) {
			Logger.warn("Sample", "job " + jobId + ": " + e);
		}
	}

	protected abstract Map<String, Object> getJobStatus() throws IOException, InvalidResponseException;

	protected abstract void fire(String state, Map<String, Object> status);

	protected static <E> void fire(List<? extends JobListener<E>> listeners, String state, E event) {
		List<JobListener<E>> copy;
		synchronized (listeners) {
			copy = new ArrayList<JobListener<E>>(listeners);
		}
		for (JobListener<E> listener : copy) {
			switch (state) {
				case "aborted": listener.jobAborted(event); break;
				case "canceled": listener.jobCanceled(event); break;
				case "completed": listener.jobCompleted(event); break;
				case "pending": listener.jobPending(event); break;
				case "processing": listener.jobProcessing(event); break;
				case "processing_stopped": listener.jobProcessingStop(event); break;
				default: Logger.warn("Sample", "job " + state + ": unknown state");
			}
		}
	}

	/**
	 * The device's message of an "error.exclusive_job_settings" error, or null.
	 */
	public static String exclusiveSettings(InvalidResponseException e) {
		if (e.response.statusCode == 400 && e.hasBody()) {
			for (ErrorResponseBody.Errors error : e.getBody().getErrors()) {
				if ("error.exclusive_job_settings".equals(error.getMessageId())) {
					return error.getMessage();
				}
			}
		}
		return null;
	}
}
