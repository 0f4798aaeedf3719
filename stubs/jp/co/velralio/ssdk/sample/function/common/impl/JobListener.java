// Stand-in for the device SDK's job listener: one call for each state a device job enters.
package jp.co.velralio.ssdk.sample.function.common.impl;

public interface JobListener<E> {
	void jobAborted(E event);

	void jobCanceled(E event);

	void jobCompleted(E event);

	void jobPending(E event);

	void jobProcessing(E event);

	void jobProcessingStop(E event);
}
