// Stand-in for the device SDK's fax function message dispatcher: the one subscription to the device's fax job events.
package jp.co.velralio.ssdk.sample.function.fax.impl.service;

import jp.co.velralio.ssdk.sample.function.common.impl.AsyncEventReceiver;
import jp.co.velralio.ssdk.sample.function.common.impl.JobEventDispatcher;

public class FunctionMessageDispatcher extends JobEventDispatcher {
	public static final FunctionMessageDispatcher mInstance = new FunctionMessageDispatcher();

	public final AsyncEventReceiver mFaxAsyncEventReceiver = new AsyncEventReceiver("fax", this);
}
