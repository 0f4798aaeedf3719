/*
 * Copies everything needed from an Apache HttpResponse at construction: the fully read body,
 * status code and reason phrase, and the headers both as the raw array and as a name-to-value map,
 * plus the Content-Type value.
 */
package jp.co.velralio.ssdk.sample.wrapper.client.httpclient;

import java.io.IOException;
import java.util.LinkedHashMap;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class RestClientResponse extends RestResponse {
	public Header[] headers;

	/**
	 * Create from response
	 * 
	 * @param resp
	 * @throws IOException
	 */
	public RestClientResponse(HttpResponse resp) throws IOException {
		if (resp == null) {
			throw new IllegalArgumentException("resp is null");
		}
		// toByteArray consumes the entity; a response without an entity gets an empty array, never
		// null.
		bytes = resp.getEntity() != null ? EntityUtils.toByteArray(resp.getEntity()) : new byte[0];
		statusCode = resp.getStatusLine().getStatusCode();
		reasonPhrase = resp.getStatusLine().getReasonPhrase();
		headers = resp.getAllHeaders().clone();
		headersMap = new LinkedHashMap<String, String>(headers.length);

		// For repeated names the later value overwrites the earlier in the map, so two Set-Cookie
		// headers leave only the second there, while the array keeps both.
		for (Header header : headers) {
			headersMap.put(header.getName(), header.getValue());
		}

		Header contentTypeHeader = resp
				.getFirstHeader("Content-Type");
		// A missing Content-Type is stored as an empty string, not null.
		if (contentTypeHeader != null) {
			contentType = contentTypeHeader.getValue();
		} else {
			contentType = "";
		}

	}
}
