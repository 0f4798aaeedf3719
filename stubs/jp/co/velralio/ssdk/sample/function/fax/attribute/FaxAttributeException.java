// Stand-in for the device SDK's fax failure for settings the device refuses together.
package jp.co.velralio.ssdk.sample.function.fax.attribute;

public final class FaxAttributeException extends FaxException {
	public FaxAttributeException(String prohibitionJobSetting) {
		super(prohibitionJobSetting);
	}
}
