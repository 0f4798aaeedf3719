// Stand-in for the device SDK's scanning part of a fax job: pages scanned and why the scanning stopped.
package jp.co.velralio.ssdk.sample.function.fax.attribute.standard;

import java.util.List;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public final class FaxJobScanningInfo implements Attribute {
	public final int scannedCount;
	public final FaxJobStateReasons scanningStateReasons;

	public FaxJobScanningInfo(WritableElement scanningInfo) {
		scannedCount = Utils.getIntValue(scanningInfo.getNumberValue("scannedCount"), 0);
		List<String> reasons = scanningInfo.getArrayValue("jobStatusReasons");
		scanningStateReasons = reasons == null ? null : new FaxJobStateReasons(reasons);
	}

	public String getName() {
		return "faxJobScanningInfo";
	}

	@Override
	public String toString() {
		return "{scannedCount:" + scannedCount + ", scanningStateReasons:" + scanningStateReasons + "}";
	}
}
