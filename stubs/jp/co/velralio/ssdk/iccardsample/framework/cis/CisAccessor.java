// Stand-in for the device SDK's card reader (CIS) access: asks the card reader service for the events of the given card types.
package jp.co.velralio.ssdk.iccardsample.framework.cis;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CisAccessor {
	private final Context context;

	public CisAccessor(Context context) {
		this.context = context;
	}

	public interface RegisterCallback {
		void onResult(boolean isSuccess, List<String> list, int errCode);
	}

	public interface UnregisterCallback {
		void onResult(boolean isSuccess, int errCode);
	}

	public void register(List<String> target, RegisterCallback callback) {
		Intent intent = new Intent(CisEventReceiver.ACTION + "REGISTER").putStringArrayListExtra("TARGET", new ArrayList<>(target));
		send(intent, result -> callback.onResult(result.getBoolean("RESULT"), result.getStringArrayList("TARGET"), result.getInt("ERROR_CODE")));
	}

	public void unregister(UnregisterCallback callback) {
		send(new Intent(CisEventReceiver.ACTION + "UNREGISTER"), result -> callback.onResult(result.getBoolean("RESULT"), result.getInt("ERROR_CODE")));
	}

	/**
	 * Sends the ordered request; the card reader service answers in the result extras.
	 */
	private void send(Intent intent, java.util.function.Consumer<Bundle> answer) {
		intent.putExtra("PACKAGE_NAME", context.getPackageName());
		context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answer.accept(getResultExtras(true));
			}
		}, null, Activity.RESULT_OK, null, null);
	}
}
