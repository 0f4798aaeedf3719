// Stand-in for the device SDK's copy function message dispatcher: the one subscription to the device's copy job events.
package jp.co.velralio.ssdk.sample.function.copy.impl.service;

import jp.co.velralio.ssdk.sample.function.common.impl.AsyncEventReceiver;
import jp.co.velralio.ssdk.sample.function.common.impl.JobEventDispatcher;

public class FunctionMessageDispatcher extends JobEventDispatcher {
	public static final FunctionMessageDispatcher mInstance = new FunctionMessageDispatcher();

	public final AsyncEventReceiver mCopyAsyncEventReceiver = new AsyncEventReceiver("copy", this);
}
