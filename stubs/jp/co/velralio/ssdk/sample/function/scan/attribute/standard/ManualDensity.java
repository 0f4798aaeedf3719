// Stand-in for the device SDK's scan density level.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

public final class ManualDensity implements ScanRequestAttribute {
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
