// Stand-in for the device SDK's default REST context: the device's host and port from the settings device.rest.host and device.rest.port.
package jp.co.velralio.ssdk.sample.wrapper.client;

public class BasicRestContext implements RestContext {

	public String getScheme() {
		return "http";
	}

	public String getHost() {
		return System.getProperty("device.rest.host", "127.0.0.1");
	}

	public int getPort() {
		return Integer.getInteger("device.rest.port", 80);
	}
}
