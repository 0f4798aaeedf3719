// Stand-in for the device SDK's fax original orientation.
package jp.co.velralio.ssdk.sample.function.fax.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttribute;

public enum OriginalOrientation implements FaxRequestAttribute {
	READABLE, UNREADABLE;

	public String getName() {
		return "originalOrientation";
	}

	public Object getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
