// Stand-in for the device SDK's fax automatic density.
package jp.co.velralio.ssdk.sample.function.fax.attribute.standard;

import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttribute;

public enum AutoDensity implements FaxRequestAttribute {
	ON, OFF;

	public String getName() {
		return "autoDensity";
	}

	public Object getValue() {
		return this == ON;
	}
}
