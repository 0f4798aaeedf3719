// Stand-in for the device SDK's document feeder state of the scanner; the device names it in lower case.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanServiceAttribute;

public enum DocumentFeederStatus implements ScanServiceAttribute {
	NOT_SET;

	public String getName() {
		return "documentFeederStatus";
	}
}
