// Stand-in for the device SDK's JSON helpers: the encoder of request bodies.
package jp.co.velralio.ssdk.sample.wrapper.json;

import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {

	public static Encoder getEncoder() {
		return new Encoder();
	}

	public static class Encoder {
		public String encode(Map<String, Object> map) throws EncodedException {
			try {
				return new JSONObject(map).toString();
			} catch (RuntimeException e) {
				throw new EncodedException(e);
			}
		}
	}
}
