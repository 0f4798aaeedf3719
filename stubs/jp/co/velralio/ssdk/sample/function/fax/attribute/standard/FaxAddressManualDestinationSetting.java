// Stand-in for the device SDK's fax destination typed in by hand: a fax number.
package jp.co.velralio.ssdk.sample.function.fax.attribute.standard;

public class FaxAddressManualDestinationSetting {
	public String faxNumber;
}
