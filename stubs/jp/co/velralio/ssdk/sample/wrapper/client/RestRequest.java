// Stand-in for the device SDK's REST request base: the builder's fields, checked before a subclass builds the request.
package jp.co.velralio.ssdk.sample.wrapper.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public abstract class RestRequest {

	public abstract URI getURI() throws IOException;

	public abstract static class Builder {
		protected String scheme, host, path, method, bodyMsg;
		protected int port = -1;
		protected Map<String, String> headers;
		protected InputStream bodyData;
		protected long bodySize = -1;

		public Builder context(RestContext context) {
			scheme = context.getScheme();
			host = context.getHost();
			port = context.getPort();
			return this;
		}

		public Builder method(String method) { this.method = method; return this; }

		public Builder path(String path) { this.path = path; return this; }

		public Builder headers(Map<String, String> headers) { this.headers = headers; return this; }

		public Builder body(String bodyMsg) { this.bodyMsg = bodyMsg; return this; }

		public abstract Builder query(Map<String, String> map);

		public RestRequest build() throws IllegalStateException, URISyntaxException, UnsupportedEncodingException {
			if (scheme == null || host == null || path == null || method == null) {
				throw new IllegalStateException("scheme, host, path and method must be set");
			}
			return null;
		}
	}
}
