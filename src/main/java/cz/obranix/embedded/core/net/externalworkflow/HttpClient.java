/*
 * Sends JSON requests to a base URL plus a service path and returns the response body as text.
 * doGet and doPost both go through execute, which opens a connection through prepareConnection,
 * writes any body, and reads the reply with readResponse under a 160000-byte cap. After each reply
 * it stores the Set-Cookie pairs, and prepareConnection sends them on the next request. All calls
 * on one instance share that cookie string.
 */
package cz.obranix.embedded.core.net.externalworkflow;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.net.ssl.SSL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

	private static final String HTTP_POST = "POST";
	private static final String HTTP_GET = "GET";
	private static final String JSON_CONTENT_TYPE = "application/json";
	/**
	 * Declared lengths above this are rejected, and bodies of unknown length are read into a
	 * buffer of this size.
	 */
	private static final int BODY_LEN_MAX = 160000;
	
	private String url;
	private String cookies;

	public HttpClient(String url) {
		this.url = url;
	}

	private String execute(String service, String jsonStr, String httpMethod, boolean doOutput) throws Exception {
		long start = System.currentTimeMillis();
		URL url = new URL(this.url + service);
		HttpURLConnection connection = prepareConnection(url, JSON_CONTENT_TYPE, httpMethod, doOutput);
		
		// Only POST sets doOutput, so GET never writes. A POST with a null or empty body sends
		// nothing.
		if (connection.getDoOutput() && !isNullOrEmpty(jsonStr)) {
			OutputStream os = null;
			try {
				os = connection.getOutputStream();
				os.write(jsonStr.getBytes("UTF-8"));
				os.flush();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						// nothing
					}
				}
			}
		}
		Logger.finer("Http connection to " + Utils.truncatePath(url.toString(), 128) + (Utils.isNullOrEmpty(jsonStr) ? "" : ("&body=" + jsonStr + ".")));
		String httpBody = readResponse(connection, start, isNullOrEmpty(jsonStr) ? 0 : jsonStr.getBytes().length);
		Logger.debug("Http response: '" + Utils.truncate(httpBody, Logger.LOG_MSG_LEN_MAX) + "'.");
		
		// Cookies are read only after the body has been read successfully. A failed reply throws
		// first, so the stored cookies stay unchanged.
		getCookies(connection);
		return isNullOrEmpty(httpBody) ? null : httpBody;
	}

	private void getCookies(HttpURLConnection connection) {
		// Each header value keeps only its name=value pair, without attributes. The pairs are sent
		// back as "a=1; b=2".
		List<String> set = connection.getHeaderFields().get("Set-Cookie");
		if (set != null) {
			StringBuilder sb = new StringBuilder();
			for (String c : set) {
				if (c == null) {
					continue;
				}
				int semi = c.indexOf(';');
				String pair = (semi >= 0 ? c.substring(0, semi) : c).trim();
				if (pair.length() == 0) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(pair);
			}
			// Replaces the whole stored string, so a cookie missing from this reply's headers is
			// dropped. A reply with no Set-Cookie header keeps the old string.
			cookies = sb.toString();
		}
	}

    public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Only HTTPS connections get the SSL context; plain HTTP connections are returned unchanged.
	 */
	private HttpURLConnection openConnection(URL url, boolean doStrictHostNameVerification) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if (connection instanceof HttpsURLConnection) {
			// 2 = strict host name verification, 1 = default
			int hostNameVerifier = doStrictHostNameVerification ? 2 : 1;
			SSL.getInstance().setSSLContext((HttpsURLConnection) connection, hostNameVerifier);
		}
		return connection;
	}

	public String doGet(String type) throws Exception {
		return execute(type, null, HTTP_GET, false);
	}

	public String doPost(String type, String json) throws Exception {
		return execute(type, json, HTTP_POST, true);
	}

	/**
	 * Always asks for strict host name verification. X-Forwarded-For carries this device's own
	 * host address.
	 */
	public HttpURLConnection prepareConnection(URL url, String contentType, String httpMethod, boolean doOutput) throws IOException {
		HttpURLConnection connection = openConnection(url, true);
		connection.setDoOutput(doOutput);
		connection.setDoInput(true); // default true
		connection.setUseCaches(false); // default true

		connection.setRequestMethod(httpMethod); // default GET

		connection.setRequestProperty("content-type", contentType);
		connection.setRequestProperty("ctype", "myq");
		connection.setRequestProperty("X-Forwarded-For", Device.getInstance().getThisHostAddress(false).getHostAddress());

		connection.setInstanceFollowRedirects(true); // default true
		
		// The field stays null until some reply carries Set-Cookie. After that the header is
		// always sent, even when the stored string is empty.
		if(cookies != null) {
			connection.setRequestProperty("Cookie", cookies);
		}
		
		return connection;
	}

	public static int readBuff(InputStream is, byte[] buff) throws IOException {
		return readBuff(is, buff, 0);
	}

	/**
	 * Reads until buffer is full or input stream is exhausted.
	 */
	public static int readBuff(InputStream is, byte[] buff, int offset) throws IOException {
		int off = offset;
		int count;
		while (off < buff.length && (count = is.read(buff, off, buff.length - off)) > 0) {
			off += count;
		}
		return off - offset;
	}

	public static String readResponse(HttpURLConnection connection, long requestStartMs, int postSize) throws IOException {
		int code = connection.getResponseCode();

		// no content ? return empty string
		if (HttpURLConnection.HTTP_NO_CONTENT == code) {
			return "";
		}
		// Codes 204 and anything up to 202 get through; 203 and every code above 202 throw with
		// the status message.
		if (HttpURLConnection.HTTP_ACCEPTED < code) {
			throw new IOException("Http connection failed (" + code + " - " + connection.getResponseMessage() + ").");
		}

		// getContentLength returns -1 when the length is unknown, which skips this bound and takes
		// the capped read below.
		int contentLength = connection.getContentLength();
		if (BODY_LEN_MAX < contentLength) {
			throw new IOException("Http response content-length out of bounds (" + contentLength + ").");
		}
		byte[] body;
		InputStream is = null;
		try {
			is = connection.getInputStream();
			// With no declared length, only the first 160000 bytes are kept, and the count
			// actually read becomes the string length.
			if (contentLength < 0) {
				body = new byte[BODY_LEN_MAX];
				contentLength = readBuff(is, body);
			} else {
				body = new byte[contentLength];
				int readCount = readBuff(is, body);
				// A stream that ends before the declared length throws instead of returning a
				// partial body.
				if (readCount != contentLength) {
					throw new IOException("Http response size not equal to announced content-length (expected " + contentLength + ", got " + readCount + " bytes).");
				}
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// nothing
				}
			}
		}

		// Decodes only the bytes read, so a partly filled 160000-byte buffer adds no trailing
		// zeros.
		return new String(body, 0, contentLength, "UTF-8");
	}

}
