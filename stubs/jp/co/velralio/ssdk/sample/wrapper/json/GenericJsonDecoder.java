// Stand-in for the device SDK's JSON decoder: a JSON object to maps, lists and plain values.
package jp.co.velralio.ssdk.sample.wrapper.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericJsonDecoder {

	public static Map<String, Object> decodeToMap(String json) throws JSONException {
		return json == null || json.trim().isEmpty() ? new LinkedHashMap<String, Object>() : toMap(new JSONObject(json));
	}

	static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
