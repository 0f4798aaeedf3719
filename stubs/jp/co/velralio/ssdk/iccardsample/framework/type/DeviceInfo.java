// Stand-in for the device SDK's card reader description.
package jp.co.velralio.ssdk.iccardsample.framework.type;

public class DeviceInfo {
	private final String deviceId;

	public DeviceInfo(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String toString() {
		return "DeviceInfo{deviceId='" + deviceId + "'}";
	}
}
