// Stand-in for the device SDK's scanning part of a scan job: pages scanned and why the scanning stopped.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public final class ScanJobScanningInfo implements Attribute {
	public final int scannedCount;
	public final ScanJobStateReasons scanningStateReasons;

	public ScanJobScanningInfo(WritableElement scanningInfo) {
		scannedCount = Utils.getIntValue(scanningInfo.getNumberValue("scannedCount"), 0);
		scanningStateReasons = ScanJobStateReasons.getInstance(scanningInfo.<String>getArrayValue("jobStatusReasons"));
	}

	public String getName() {
		return "scanJobScanningInfo";
	}

	@Override
	public String toString() {
		return "{scannedCount:" + scannedCount + ", scanningStateReasons:" + scanningStateReasons + "}";
	}
}
