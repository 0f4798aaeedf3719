// Stand-in for the device SDK's fax destinations of a job.
package jp.co.velralio.ssdk.sample.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.fax.attribute.FaxRequestAttribute;

public final class DestinationSetting implements FaxRequestAttribute {
	public final List<FaxAddressManualDestinationSetting> items = new ArrayList<>();

	public String getName() {
		return "destinationSetting";
	}

	public Object getValue() {
		List<Map<String, Object>> destinations = new ArrayList<>();
		for (FaxAddressManualDestinationSetting item : items) {
			destinations.add(Collections.<String, Object>singletonMap("faxNumber", item.faxNumber));
		}
		return destinations;
	}
}
