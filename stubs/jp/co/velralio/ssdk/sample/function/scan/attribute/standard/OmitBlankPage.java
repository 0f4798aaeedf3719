// Stand-in for the device SDK's scan blank-page omission.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanRequestAttribute;

public enum OmitBlankPage implements ScanRequestAttribute {
	ON, OFF;

	public String getName() {
		return "omitBlankPage";
	}

	public Object getValue() {
		return this == ON;
	}
}
