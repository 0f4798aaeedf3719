// Stand-in for the device SDK's copy print sides.
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;

public enum PrintSide implements CopyRequestAttribute {
	ONE_SIDED, TOP_ON_TOP, TOP_TO_BOTTOM;

	public String getName() {
		return "printSide";
	}

	public Object getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
