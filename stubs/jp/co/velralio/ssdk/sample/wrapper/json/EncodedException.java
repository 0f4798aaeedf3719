// Stand-in for the device SDK's JSON encoding failure.
package jp.co.velralio.ssdk.sample.wrapper.json;

public class EncodedException extends Exception {
	public EncodedException(Throwable cause) {
		super(cause);
	}
}
