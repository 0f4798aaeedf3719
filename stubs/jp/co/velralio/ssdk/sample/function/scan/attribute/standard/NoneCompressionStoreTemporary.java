// Stand-in for the device SDK's scan setting to keep the scanned pages uncompressed.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

public final class NoneCompressionStoreTemporary implements ScanRequestAttribute {
	public final boolean noneCompression;

	public NoneCompressionStoreTemporary(boolean noneCompression) {
		this.noneCompression = noneCompression;
	}

	public String getName() {
		return "noneCompressionStoreTemporary";
	}

	public Object getValue() {
		return noneCompression;
	}
}
