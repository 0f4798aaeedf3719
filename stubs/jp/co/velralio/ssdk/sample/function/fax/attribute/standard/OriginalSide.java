// Stand-in for the device SDK's fax original sides.
package jp.co.velralio.ssdk.sample.function.fax.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttribute;

public enum OriginalSide implements FaxRequestAttribute {
	ONE_SIDE, TOP_TO_TOP, TOP_TO_BOTTOM;

	public String getName() {
		return "originalSide";
	}

	public Object getValue() {
		return this == ONE_SIDE ? "one_sided" : name().toLowerCase(Locale.ROOT);
	}
}
