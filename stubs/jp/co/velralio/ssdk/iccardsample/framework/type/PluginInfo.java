// Stand-in for the device SDK's card reader plug-in description.
package jp.co.velralio.ssdk.iccardsample.framework.type;

public class PluginInfo {
	private final String pluginId;

	public PluginInfo(String pluginId) {
		this.pluginId = pluginId;
	}

	@Override
	public String toString() {
		return "PluginInfo{pluginId='" + pluginId + "'}";
	}
}
