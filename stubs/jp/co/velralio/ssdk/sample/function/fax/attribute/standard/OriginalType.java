// Stand-in for the device SDK's fax original type.
package jp.co.velralio.ssdk.sample.function.fax.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttribute;

public enum OriginalType implements FaxRequestAttribute {
	TEXT, PHOTO, TEXT_PHOTO;

	public String getName() {
		return "originalType";
	}

	public Object getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
