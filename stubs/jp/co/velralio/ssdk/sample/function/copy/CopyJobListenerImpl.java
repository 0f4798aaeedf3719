// Stand-in for the device SDK's copy job listener of a copy job: passes the job's events on to the job's listeners.
package jp.co.velralio.ssdk.sample.function.copy;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobEvent;
import jp.co.velralio.ssdk.sample.function.copy.event.CopyJobListener;

public class CopyJobListenerImpl implements CopyJobListener {
	public final CopyJob outer;

	public CopyJobListenerImpl(CopyJob outer) {
		this.outer = outer;
	}

	private List<CopyJobListener> listeners() {
		synchronized (outer.mJobListeners) {
			return new ArrayList<>(outer.mJobListeners);
		}
	}

	public void jobAborted(CopyJobEvent event) { for (CopyJobListener l : listeners()) l.jobAborted(event); }

	public void jobCanceled(CopyJobEvent event) { for (CopyJobListener l : listeners()) l.jobCanceled(event); }

	public void jobCompleted(CopyJobEvent event) { for (CopyJobListener l : listeners()) l.jobCompleted(event); }

	public void jobPending(CopyJobEvent event) { for (CopyJobListener l : listeners()) l.jobPending(event); }

	public void jobProcessing(CopyJobEvent event) { for (CopyJobListener l : listeners()) l.jobProcessing(event); }

	public void jobProcessingStop(CopyJobEvent event) { for (CopyJobListener l : listeners()) l.jobProcessingStop(event); }
}
