/*
 * Builds a request description for HttpURLConnection from RestRequest.Builder values. It does not
 * open a connection. Instead, build() stores the method name, a header map, either a string or a
 * stream body, and a finished URL in public fields for a sender to apply. Query parameters are
 * gathered in a map and percent-encoded by getParam and encode. The result is appended to a URI
 * built from scheme, host, port and path.
 */
package jp.co.velralio.ssdk.sample.wrapper.client.httpurlconnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestRequest;

public class RestUrlRequest extends RestRequest {

	/**
	 * Always one of GET, POST, PUT, DELETE or OPTIONS; the constructor rejects anything else.
	 */
	public String requestMethod = null;
	public Map<String, String> headerMap = null;
	/**
	 * At most one of the stream body and the string body is set by build.
	 */
	public InputStream bodyUrlInputStream = null;
	public String bodyMesage = null;
	public URL connURL = null;

	public static class Builder extends RestRequest.Builder {
		/**
		 * Because this is a HashMap, a later value for the same key replaces the earlier one and
		 * parameter order in the query is not fixed.
		 */
		public Map<String, String> queries = null;

		@Override
		public RestRequest.Builder query(Map<String, String> map) {
			if (queries == null) {
				queries = new HashMap<String, String>();
			}
			// query({a=1}) then query({a=2}) leaves only a=2.
			queries.putAll(map);
			return this;
		}

		@Override
		public RestRequest build() throws IllegalStateException,
				URISyntaxException, UnsupportedEncodingException {
			super.build();
			RestUrlRequest request = new RestUrlRequest(method);

			// add header
			request.headerMap = new HashMap<String, String>();
			if (headers != null) {
				request.headerMap.putAll(headers);
			}
			// Put after the caller headers, so it replaces a caller entry keyed exactly "accept";
			// a key spelled "Accept" differs in case and both stay in the map.
			request.headerMap.put("accept", "application/json");

			// query
			String query = null;
			// getParam percent-encodes keys and values; the query is appended to the URI below
			// as it is.
			if (queries != null && queries.size() > 0) {
				query = getParam(queries);
			}

			// body
			if ("POST".equals(method) || "PUT".equals(method)) {
				// A string body takes precedence; with both set, only bodyMsg is kept.
				if (bodyMsg != null) {
					if (bodyMsg != null) {
						if ("GET".equals(request.requestMethod) || "DELETE".equals(request.requestMethod)
								|| "OPTIONS".equals(request.requestMethod)) {
							throw new IllegalStateException(
									"This method execute only Post/Put method");
						}
						request.bodyMesage = bodyMsg;
					} else {
						throw new IllegalArgumentException("bodyMsg is null");
					}
				} else if (bodyData != null && bodySize >= 0) {
					if (bodyData != null) {
						if ("GET".equals(request.requestMethod) || "DELETE".equals(request.requestMethod)
								|| "OPTIONS".equals(request.requestMethod)) {
							throw new IllegalStateException(
									"This method execute only Post/Put method");
						}
						request.bodyUrlInputStream = bodyData;
					} else {
						throw new IllegalArgumentException("data is null");
					}
				}
			}

			// Same construction as the HttpClient builder: no user info, query or fragment, then
			// the encoded query is appended as text.
			URI uri = new URI(scheme, null, this.host, port, path, null, null);
			if (query != null) {
				uri = new URI(uri.toString() + "?" + query);
			}
			try {
				// toURL fails for a scheme with no URL handler; that failure is rethrown as
				// IllegalStateException.
				request.connURL = uri.toURL();
			} catch (MalformedURLException e) {
				throw new IllegalStateException("connURL is wrong", e);
			}

			return request;
		}

		// Joins the entries as key=value pairs separated by '&'; null values become empty.
		private static String getParam(Map<String, String> params) {
			StringBuffer buffer = new StringBuffer();
			if (params != null) {
				Iterator<String> iterator = params.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// For {k=null, "a b"="c&d"} the result is k=&a%20b=c%26d, in whatever order
					// the map iterates.
					String value = params.get(key) != null ? params.get(key) : "";
					buffer.append(encode(key));
					buffer.append("=");
					buffer.append(encode(value));
					if (iterator.hasNext()) {
						buffer.append("&");
					}
				}
			}
			return buffer.toString();
		}

		// Percent-encodes a query component as UTF-8, writing a space as %20.
		private static String encode(String s) {
			try {
				// A literal '+' is already %2B after encoding, so the replace only turns encoded
				// spaces into %20.
				return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				// Every Java platform supports UTF-8, so this branch is not expected to run.
				throw new IllegalStateException(e);
			}
		}
	}

	private RestUrlRequest(String method) {
		// Matching is case-sensitive, so "post" is rejected.
		if (method.equals("GET") || method.equals("POST") || method.equals("PUT")
				|| method.equals("DELETE") || method.equals("OPTIONS")) {
			requestMethod = method;
		} else {
			throw new IllegalArgumentException(
					"Unknown method type");
		}
	}

	@Override
	public URI getURI() throws IOException {
		try {
			// Converts the stored URL back to a URI; a URL that URI parsing rejects is reported as
			// an IOException.
			return connURL.toURI();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

}
