package cz.obranix.embedded.core.net.http;

/**
 * Supplies HttpCall objects and holds the service-wide log filter and interceptors.
 */
public interface HttpService
{

	/**
	 * Constant describing HTTP content type which is not set (no content expected).
	 */
	public static final String CONTENT_NONE = null;

	/**
	 * Constant describing HTTP content type as JSON.
	 */
	public static final String CONTENT_JSON = "application/json";

	/**
	 * Constant describing HTTP content type as plain text.
	 */
	public static final String CONTENT_TEXT = "text/plain";

	/**
	 * Constant describing HTTP content type as XML (or one of its family).
	 */
	public static final String CONTENT_XML = "application/xml";

	/**
	 * Constant describing HTTP content type as form data such as JSONObject or Map of String names and values.
	 */
	public static final String CONTENT_X_WWW_FORM = "application/x-www-form-urlencoded";

	/**
	 * Constant for HTTP GET operation which is used by default if no method is explicitly provided.
	 */
	public static final String HTTP_GET = "GET";

	/**
	 * Constant for HTTP PUT operation.
	 */
	public static final String HTTP_PUT = "PUT";

	/**
	 * Constant for HTTP POST operation.
	 */
	public static final String HTTP_POST = "POST";

	/**
	 * Constant for HTTP DELETE operation.
	 */
	public static final String HTTP_DELETE = "DELETE";

	/**
	 * Constant for HTTP PATCH operation.
	 */
	public static final String HTTP_PATCH = "PATCH";

	public HttpCall getCall(String device);

	public void setLogFilter(LogFilter logFilter);

	public void setRequestInterceptor(RequestInterceptor interceptor);

	public void setResponseInterceptor(ResponseInterceptor interceptor);
}
