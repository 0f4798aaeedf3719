// Stand-in for the device SDK's scan method (copy and scan).
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

public enum ScanMethod implements ScanRequestAttribute, CopyRequestAttribute {
	NORMAL, BATCH;

	public String getName() {
		return "scanMethod";
	}

	public Object getValue() {
		return name().toLowerCase(Locale.ROOT);
	}
}
