// Stand-in for the device SDK's function message dispatcher: hands the device's job events to the handlers of the running jobs.
package jp.co.velralio.ssdk.sample.function.common.impl;

import java.util.ArrayList;
import java.util.List;

public class JobEventDispatcher {
	public final List<JobHandler> mAsyncEvHandlers = new ArrayList<>();
	public String mSubscribedId;

	public void removeAsyncJobEventListener(JobHandler handler) {
		synchronized (mAsyncEvHandlers) {
			mAsyncEvHandlers.remove(handler);
		}
	}

	void onJobEvent(String jobId) {
		synchronized (mAsyncEvHandlers) {
			for (JobHandler handler : mAsyncEvHandlers) {
				if (jobId.equals(handler.jobId)) {
					handler.update();
				}
			}
		}
	}
}
