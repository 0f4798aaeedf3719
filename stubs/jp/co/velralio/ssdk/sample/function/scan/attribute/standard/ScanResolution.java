// Stand-in for the device SDK's scan resolution in dots per inch.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

public enum ScanResolution implements ScanRequestAttribute {
	DPI_100, DPI_200, DPI_300, DPI_400, DPI_600;

	public String getName() {
		return "scanResolution";
	}

	public Object getValue() {
		return Integer.parseInt(name().substring(4));
	}
}
