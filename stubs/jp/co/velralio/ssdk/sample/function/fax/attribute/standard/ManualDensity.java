// Stand-in for the device SDK's fax density level.
package jp.co.velralio.ssdk.sample.function.fax.attribute.standard;

import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttribute;

public final class ManualDensity implements FaxRequestAttribute {
	public final int density;

	public ManualDensity(int density) {
		this.density = density;
	}

	public String getName() {
		return "manualDensity";
	}

	public Object getValue() {
		return density;
	}
}
