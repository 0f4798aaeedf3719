// Stand-in for the device SDK's scan automatic density.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

public enum AutoDensity implements ScanRequestAttribute {
	ON, OFF;

	public String getName() {
		return "autoDensity";
	}

	public Object getValue() {
		return this == ON;
	}
}
