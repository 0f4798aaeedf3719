// Stand-in for the device SDK's scan failure.
package jp.co.velralio.ssdk.sample.function.scan.attribute;

public class ScanException extends Exception {
	public ScanException(String message) {
		super(message);
	}

	public ScanException(Throwable cause) {
		super(cause);
	}
}
