// Stand-in for the device SDK's filing part of a scan job: pages stored and why the storing stopped.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public final class ScanJobFilingInfo implements Attribute {
	public final int filedPageCount;
	public final ScanJobStateReasons filingStateReasons;

	public ScanJobFilingInfo(WritableElement filingInfo) {
		filedPageCount = Utils.getIntValue(filingInfo.getNumberValue("filedPageCount"), 0);
		filingStateReasons = ScanJobStateReasons.getInstance(filingInfo.<String>getArrayValue("jobStatusReasons"));
	}

	public String getName() {
		return "scanJobFilingInfo";
	}

	@Override
	public String toString() {
		return "{filedPageCount:" + filedPageCount + ", filingStateReasons:" + filingStateReasons + "}";
	}
}
