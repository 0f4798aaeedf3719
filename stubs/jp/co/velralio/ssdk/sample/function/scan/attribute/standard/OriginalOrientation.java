// Stand-in for the device SDK's scan original orientation.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

public enum OriginalOrientation implements ScanRequestAttribute {
	READABLE, UNREADABLE;

	public String getName() {
		return "originalOrientation";
	}

	public Object getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
