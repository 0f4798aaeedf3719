// Stand-in for the device SDK's REST response base: status, headers and the body bytes.
package jp.co.velralio.ssdk.sample.wrapper.client;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public abstract class RestResponse {
	public int statusCode;
	public String reasonPhrase;
	public Map<String, String> headersMap;
	public String contentType;
	public byte[] bytes;

	public String makeContentString(String charset) throws UnsupportedEncodingException {
		return bytes == null ? "" : new String(bytes, charset);
	}

	@Override
	public String toString() {
		return statusCode + " " + reasonPhrase;
	}
}
