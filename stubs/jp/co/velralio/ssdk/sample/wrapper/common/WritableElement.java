// Stand-in for the device SDK's JSON element: typed access to a decoded JSON object, sent as a JSON body.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class WritableElement implements RequestBody {
	public final Map<String, Object> values;

	public WritableElement(Map<String, Object> values) {
		this.values = values;
	}

	public String getStringValue(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	public Number getNumberValue(String key) {
		return (Number) values.get(key);
	}

	public Boolean getBooleanValue(String key) {
		return (Boolean) values.get(key);
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getObjectValue(String key) {
		return (Map<String, Object>) values.get(key);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getArrayValue(String key) {
		return (List<T>) values.get(key);
	}

	public void setValue(String key, Object value) {
		values.put(key, value);
	}

	public void setStringValue(String key, String value) {
		values.put(key, value);
	}

	public void setNumberValue(String key, Number value) {
		values.put(key, value);
	}

	public void setBooleanValue(String key, Boolean value) {
		values.put(key, value);
	}

	public void setObjectValue(String key, Map<String, Object> value) {
		values.put(key, value);
	}

	public String getContentType() {
		return "application/json; charset=utf-8";
	}

	public String toEntityString() {
		try {
			return JsonUtils.getEncoder().encode(values);
		} catch (EncodedException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
