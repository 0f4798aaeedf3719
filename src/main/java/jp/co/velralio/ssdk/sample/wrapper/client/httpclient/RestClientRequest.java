/*
 * Builds an Apache HttpClient request from the values gathered by the shared RestRequest.Builder.
 * build() runs the parent build step first. The private constructor then picks the HttpRequestBase
 * subclass for the method. Headers, an optional JSON or stream body, and a URI with a UTF-8
 * encoded query are then set on that object in that order. The finished HttpRequestBase is exposed
 * through the public request field, and getURI reads the URI back from it.
 */
package jp.co.velralio.ssdk.sample.wrapper.client.httpclient;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.velralio.ssdk.sample.wrapper.client.RestRequest;
import jp.co.velralio.ssdk.sample.wrapper.log.Logger;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RestClientRequest extends RestRequest {
	/**
	 * Set by the constructor and filled in by Builder.build; an unknown method throws before an
	 * object exists, so a built instance always has one.
	 */
	public HttpRequestBase request = null;

	public static class Builder extends RestRequest.Builder {
		/**
		 * Kept as a list, so repeated query calls append and a key given twice appears twice in
		 * the query string.
		 */
		public List<BasicNameValuePair> queries = null;

		@Override
		public RestRequest.Builder query(Map<String, String> map) {
			if (queries == null) {
				queries = new ArrayList<BasicNameValuePair>();
			}

			for (String key : map.keySet()) {
				queries.add(new BasicNameValuePair(key, map.get(key)));
			}
			return this;
		}

		@Override
		public RestRequest build() throws IllegalStateException,
				URISyntaxException, UnsupportedEncodingException {
			// Runs the parent builder's build step before anything here; whatever it throws ends
			// this build.
			super.build();
			RestClientRequest request = new RestClientRequest(method);

			// add header
			Header acceptHeader = new BasicHeader("Accept",
					"application/json");
			// addHeader appends, so a caller-supplied Accept header becomes a second Accept header
			// rather than replacing this one.
			request.request.addHeader(acceptHeader);

			// add other headers
			if (headers != null) {
				for (Entry<String, String> entry : headers.entrySet()) {
					Header header = new BasicHeader(entry.getKey(),
							entry.getValue());
					request.request.addHeader(header);
				}
			}

			// query
			String query = null;
			if (queries != null && queries.size() > 0) {
				// Names and values are form-encoded as UTF-8 and joined with '&'; for example,
				// q="a b" becomes q=a+b.
				query = URLEncodedUtils.format(queries, "UTF-8");
			}

			// body
			if ("POST".equals(method) || "PUT".equals(method)) {
				// A string body takes precedence; when both bodyMsg and bodyData are set, only
				// bodyMsg is sent.
				if (bodyMsg != null) {
					if (request.request instanceof HttpEntityEnclosingRequestBase) {
						StringEntity reqentity = new StringEntity(bodyMsg,
								"UTF-8");
						reqentity
								.setContentType("application/json; charset=utf-8");
						((HttpEntityEnclosingRequestBase) request.request)
								.setEntity(reqentity);
					} else {
						throw new IllegalStateException(
								"This method execute only Post/Put method");
					}
				} else if (bodyData != null && bodySize >= 0) {
					if (request.request instanceof HttpEntityEnclosingRequestBase) {
						// The stream is attached unread with its declared length; a negative
						// bodySize fails the condition above, so no body is attached.
						InputStreamEntity reqentity = new InputStreamEntity(
								bodyData, bodySize);
						reqentity
								.setContentType("application/octet-stream");
						((HttpEntityEnclosingRequestBase) request.request)
								.setEntity(reqentity);
					} else {
						throw new IllegalStateException(
								"This method execute only Post/Put method");
					}
				}
			}

			URI uri = new URI(scheme, null, this.host, port, path, null, null);
			if (query != null) {
				uri = new URI(uri.toString() + "?" + query);
			}
			request.request.setURI(uri);
			return request;
		}
	}

	private RestClientRequest(String method) {
		// Method names are matched case-sensitively, so "get" is rejected.
		if (method.equals("GET")) {
			request = new HttpGet();
		} else if (method.equals("POST")) {
			request = new HttpPost();
		} else if (method.equals("PUT")) {
			request = new HttpPut();
		} else if(method.equals("DELETE")) {
			request = new HttpDelete();
		}else if(method.equals("OPTIONS")) {
			request = new HttpOptions();
		} else {
			Logger.warn("Sample", "httpclient:RestClientRequest:Unknown method type");
			throw new IllegalArgumentException(
					"Unknown method type");
		}

	}

	@Override
	public URI getURI() {
		if (request != null) {
			return request.getURI();
		}
		throw new IllegalStateException("request is null");
	}

}
