// Stand-in for the device SDK's application base: the app's context and product id, and the power-mode locks sent to the SDK service.
package jp.co.velralio.ssdk.sample.function.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import jp.co.velralio.isdk.sdkservice.system.intent.Constants;

public class SmartSDKApplication extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * The app's id towards the SDK service: its package name.
	 */
	public static String getProductId() {
		return sContext.getPackageName();
	}

	public void lockPowerMode(int mode) {
		sendPowerMode(Constants.ACTION_LOCK_POWER_MODE, mode);
	}

	public void unlockPowerMode(int mode) {
		sendPowerMode(Constants.ACTION_UNLOCK_POWER_MODE, mode);
	}

	private void sendPowerMode(String action, int mode) {
		sendBroadcast(new Intent(action).putExtra(Constants.EXTRA_POWER_MODE, mode).putExtra(Constants.EXTRA_PRODUCT_ID, getProductId()),
				"jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");
	}
}
