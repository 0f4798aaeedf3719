/*
 * Reads the status, headers, content type and body of an HttpURLConnection into the RestResponse
 * fields. getResponseCode is called first, which makes the connection complete the exchange before
 * headers and body are read. The body comes from the input stream or, for error codes, the error
 * stream, and is copied whole into bytes.
 */
package jp.co.velralio.ssdk.sample.wrapper.client.httpurlconnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

public class RestUrlResponse extends RestResponse {
	/**
	 * Replaced in the constructor by the connection's header map.
	 */
	public Map<String, List<String>> headers = new HashMap<String, List<String>>();

	public RestUrlResponse(HttpURLConnection connection) throws IOException {
		if (connection == null) {
			throw new IllegalArgumentException("connection is null");
		}
		statusCode = connection.getResponseCode();
		reasonPhrase = connection.getResponseMessage();
		headers = connection.getHeaderFields();
		headersMap = new LinkedHashMap<String, String>(headers.size());

		for (String name : headers.keySet()) {
			// Only the first value of each header is kept. HttpURLConnection lists the status line
			// under a null key, which LinkedHashMap accepts, so headersMap can hold a null-keyed
			// entry.
			headersMap.put(name, headers.get(name).get(0));
		}

		String contentTypeValue = connection.getHeaderField("Content-Type");
		if (contentTypeValue != null) {
			contentType = contentTypeValue;
		} else {
			contentType = "";
		}

		InputStream is;
		// Codes below 400 read the normal stream; codes of 400 and above read the error stream.
		if (statusCode < 400) {
			is = new BufferedInputStream(connection.getInputStream());
		} else {
			InputStream errorStream = connection.getErrorStream();
			if (errorStream == null) {
				// When there is no error body, bytes is null rather than an empty array.
				bytes = null;
				return;
			}
			is = new BufferedInputStream(errorStream);
		}

		ByteArrayOutputStream out = null;
		byte[] result = null;
		try {
			out = new ByteArrayOutputStream();
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			int haveReadSize = 0;
			while ((haveReadSize = is.read(buffer)) != -1) {
				out.write(buffer, 0, haveReadSize);
			}
			is.close();
			out.close();
			result = out.toByteArray();
		} finally {
			is.close();
		}
		// A failed read is passed on to the caller as an IOException.
		bytes = result;
	}
}
