// Stand-in for the device SDK's wrapper helpers.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

public class Utils {

	public static InvalidResponseException createInvalidResponseException(RestResponse response, Map<String, Object> map) {
		return new InvalidResponseException(response, map != null && map.containsKey("errors") ? new ErrorResponseBody(map) : null);
	}

	public static int getIntValue(Number value, int defaultValue) {
		return value == null ? defaultValue : value.intValue();
	}

	/**
	 * The constants of the type that the device names (in lower case) in the list; other names are left out.
	 */
	public static <E extends Enum<E>> Set<E> toEnumSet(Class<E> type, List<String> names) {
		Set<E> set = EnumSet.noneOf(type);
		for (E constant : type.getEnumConstants()) {
			if (names.contains(constant.name().toLowerCase(Locale.ROOT))) {
				set.add(constant);
			}
		}
		return Collections.unmodifiableSet(set);
	}
}
