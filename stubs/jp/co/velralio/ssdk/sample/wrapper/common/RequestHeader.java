// Stand-in for the device SDK's REST request headers.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestHeader {
	public final Map<String, String> headers = new LinkedHashMap<>();
}
