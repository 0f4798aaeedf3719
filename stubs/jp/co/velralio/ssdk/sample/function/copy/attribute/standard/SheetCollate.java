// Stand-in for the device SDK's copy sheet collation.
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;

public enum SheetCollate implements CopyRequestAttribute {
	COLLATED;

	public String getName() {
		return "sheetCollate";
	}

	public Object getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
