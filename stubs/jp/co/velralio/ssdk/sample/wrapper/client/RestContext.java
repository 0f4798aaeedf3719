// Stand-in for the device SDK's REST context: where the device's REST API is.
package jp.co.velralio.ssdk.sample.wrapper.client;

public interface RestContext {
	String getScheme();

	String getHost();

	int getPort();
}
