// Stand-in for the device SDK's copy print colour.
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;

public enum PrintColor implements CopyRequestAttribute {
	AUTO_COLOR, COLOR, MONOCHROME;

	public String getName() {
		return "printColor";
	}

	public Object getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
