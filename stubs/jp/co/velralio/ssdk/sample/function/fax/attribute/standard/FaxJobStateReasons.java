// Stand-in for the device SDK's set of reasons of a fax job's state.
package jp.co.velralio.ssdk.sample.function.fax.attribute.standard;

import java.util.List;
import java.util.Set;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;

public final class FaxJobStateReasons implements Attribute {
	public final Set<FaxJobStateReason> reasons;

	public FaxJobStateReasons(List<String> list) {
		reasons = Utils.toEnumSet(FaxJobStateReason.class, list);
	}

	public String getName() {
		return "faxJobStateReasons";
	}

	@Override
	public String toString() {
		return reasons.toString();
	}
}
