// Stand-in for the device SDK's copy density level.
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;

public final class ManualDensity implements CopyRequestAttribute {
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
