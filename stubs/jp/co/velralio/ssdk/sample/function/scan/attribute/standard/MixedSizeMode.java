// Stand-in for the device SDK's scan mode for originals of mixed sizes.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

public enum MixedSizeMode implements ScanRequestAttribute {
	RANDOM;

	public String getName() {
		return "mixedSizeMode";
	}

	public Object getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
