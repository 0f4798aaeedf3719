// Stand-in for the device SDK's fax resolution.
package jp.co.velralio.ssdk.sample.function.fax.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttribute;

public enum FaxResolution implements FaxRequestAttribute {
	STANDARD, DETAIL, SUPER_FINE;

	public String getName() {
		return "faxResolution";
	}

	public Object getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
