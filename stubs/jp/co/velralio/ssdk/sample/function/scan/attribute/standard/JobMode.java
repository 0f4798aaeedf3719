// Stand-in for the device SDK's scan job mode.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

public enum JobMode implements ScanRequestAttribute {
	SCAN_AND_STORE_TEMPORARY;

	public String getName() {
		return "jobMode";
	}

	public Object getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
