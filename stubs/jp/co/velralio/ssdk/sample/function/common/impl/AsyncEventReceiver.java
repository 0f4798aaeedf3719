// Stand-in for the device SDK's job event receiver: subscribes to a function's job events at the SDK service and receives them.
package jp.co.velralio.ssdk.sample.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.UUID;

import jp.co.velralio.isdk.sdkservice.system.intent.Constants;
import jp.co.velralio.ssdk.sample.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncEventReceiver extends BroadcastReceiver {
	private final String action;
	private final JobEventDispatcher dispatcher;
	private boolean registered;

	/**
	 * @param function "copy", "scan" or "fax"
	 */
	public AsyncEventReceiver(String function, JobEventDispatcher dispatcher) {
		this.action = "jp.co.velralio.isdk.sdkservice.function." + function + ".AsyncJobEvent.";
		this.dispatcher = dispatcher;
	}

	/**
	 * Returns the subscription id that the job requests carry, or null without the app's context.
	 */
	public synchronized String startReceiveJobEvent() {
		Context context = SmartSDKApplication.getContext();
		if (context == null) {
			return null;
		}
		if (!registered) {
			context.registerReceiver(this, new IntentFilter(action + "JOB_EVENT"), Constants.APP_EVENT_PERMISSION, null);
			registered = true;
		}
		context.sendOrderedBroadcast(new Intent(action + "RECEIVE_JOB_EVENT").putExtra(Constants.EXTRA_PRODUCT_ID, SmartSDKApplication.getProductId())
				.putExtra(Constants.EXTRA_RECEIVE_SETTING, true), "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
		return UUID.randomUUID().toString();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			dispatcher.onJobEvent(new JSONObject(String.valueOf(intent.getStringExtra("JOB_EVENT"))).getJSONObject("data").getString("jobId"));
		} catch (JSONException e) {
			Logger.warn("Sample", "job event: " + e);
		}
	}
}
