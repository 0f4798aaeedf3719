// Stand-in for the device SDK's scan wait for the next original.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

public enum WaitTimeForNextOriginal implements ScanRequestAttribute {
	DO_NOT_WAIT, INFINITE_WAIT;

	public String getName() {
		return "waitTimeForNextOriginal";
	}

	public Object getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
