// Stand-in for the device SDK's fax failure.
package jp.co.velralio.ssdk.sample.function.fax.attribute;

public class FaxException extends Exception {
	public FaxException(String message) {
		super(message);
	}

	public FaxException(Throwable cause) {
		super(cause);
	}
}
