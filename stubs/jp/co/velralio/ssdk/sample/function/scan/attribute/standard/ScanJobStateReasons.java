// Stand-in for the device SDK's set of reasons of a scan job's state.
package jp.co.velralio.ssdk.sample.function.scan.attribute.standard;

import java.util.List;
import java.util.Set;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;

public final class ScanJobStateReasons implements Attribute {
	public final Set<ScanJobStateReason> reasons;

	public ScanJobStateReasons(List<String> list) {
		reasons = Utils.toEnumSet(ScanJobStateReason.class, list);
	}

	public static ScanJobStateReasons getInstance(List<String> list) {
		return list == null ? null : new ScanJobStateReasons(list);
	}

	public String getName() {
		return "scanJobStateReasons";
	}

	@Override
	public String toString() {
		return reasons.toString();
	}
}
