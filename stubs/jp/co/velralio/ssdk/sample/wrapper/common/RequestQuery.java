// Stand-in for the device SDK's REST query parameters.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestQuery {
	public final Map<String, String> queries = new LinkedHashMap<>();
}
