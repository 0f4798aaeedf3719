// Stand-in for the device SDK's fax job mode.
package jp.co.velralio.ssdk.sample.function.fax.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttribute;

public enum JobMode implements FaxRequestAttribute {
	SCAN_AND_SEND;

	public String getName() {
		return "jobMode";
	}

	public Object getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
