// Stand-in for the device SDK's scan failure for settings the device refuses together.
package jp.co.velralio.ssdk.sample.function.scan.attribute;

public final class ScanAttributeException extends ScanException {
	public ScanAttributeException(String prohibitionJobSetting) {
		super(prohibitionJobSetting);
	}
}
