// Stand-in for the device SDK's card reader (CIS) event listener.
package jp.co.velralio.ssdk.iccardsample.framework.cis;

import jp.co.velralio.ssdk.iccardsample.framework.type.CardInfo;
import jp.co.velralio.ssdk.iccardsample.framework.type.DeviceInfo;
import jp.co.velralio.ssdk.iccardsample.framework.type.PluginInfo;

public interface ICisEventListener {
	void onDeviceStateChanged(DeviceInfo deviceInfo, boolean isConnected);

	void onPluginStateChanged(PluginInfo pluginInfo, boolean isAvailable);

	void onCardAttached(CardInfo cardInfo, String sessionId);

	void onCardDetached(CardInfo cardInfo, String sessionId);

	void onCardInfoReceived(boolean isSuccess, String sessionId, String infoType, byte[] info, int errCode);

	void onExclusiveLockStateChanged(int state, String sessionId, int errCode);

	void onPinRequired(String sessionId);

	void onPinVerified(boolean result, boolean isCancelled, String sessionId, int errCode);
}
