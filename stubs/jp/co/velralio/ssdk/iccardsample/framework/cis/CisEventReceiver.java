// Stand-in for the device SDK's card reader (CIS) event receiver: the card reader's broadcasts passed to a listener.
package jp.co.velralio.ssdk.iccardsample.framework.cis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jp.co.velralio.ssdk.iccardsample.framework.type.CardInfo;
import jp.co.velralio.ssdk.iccardsample.framework.type.DeviceInfo;
import jp.co.velralio.ssdk.iccardsample.framework.type.PluginInfo;

public class CisEventReceiver extends BroadcastReceiver {
	static final String ACTION = "jp.co.velralio.isdk.sdkservice.cis.";
	private final ICisEventListener listener;

	public CisEventReceiver(ICisEventListener listener) {
		this.listener = listener;
	}

	public IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		for (String event : new String[] { "DEVICE_STATE_CHANGED", "PLUGIN_STATE_CHANGED", "CARD_ATTACHED", "CARD_DETACHED" }) {
			filter.addAction(ACTION + event);
		}
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String event = String.valueOf(intent.getAction()).substring(ACTION.length());
		switch (event) {
			case "DEVICE_STATE_CHANGED":
				listener.onDeviceStateChanged(new DeviceInfo(intent.getStringExtra("DEVICE_ID")), intent.getBooleanExtra("CONNECTED", false));
				break;
			case "PLUGIN_STATE_CHANGED":
				listener.onPluginStateChanged(new PluginInfo(intent.getStringExtra("PLUGIN_ID")), intent.getBooleanExtra("AVAILABLE", false));
				break;
			case "CARD_ATTACHED":
				listener.onCardAttached(card(intent), intent.getStringExtra("SESSION_ID"));
				break;
			case "CARD_DETACHED":
				listener.onCardDetached(card(intent), intent.getStringExtra("SESSION_ID"));
				break;
		}
	}

	private static CardInfo card(Intent intent) {
		return new CardInfo(intent.getStringExtra("SUPPORT_TYPE"), intent.getStringExtra("CARD_TYPE"), intent.getByteArrayExtra("CARD_ID"));
	}
}
