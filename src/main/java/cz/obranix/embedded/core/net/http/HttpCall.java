/*
 * Builds and sends one HTTP request through Apache Commons HttpClient and wraps the outcome in an
 * HttpResponse. The fluent with* setters collect the base URL, path template, verb, headers, body
 * and hooks, and nothing is resolved until execute runs. execute fills path and query placeholders
 * from simple arguments and turns any other argument into the body. It then builds a method that
 * sends the configured verb, applies headers, lets the request interceptor adjust it, logs, sends,
 * passes the response through the response interceptor and logs that. Set the content type before
 * execute when a non-simple argument is passed, because the content type decides how that argument
 * is encoded.
 */
package cz.obranix.embedded.core.net.http;

import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.http.file.InputStreamPart;
import cz.obranix.embedded.core.net.http.file.MultiPartForm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONObject;

/**
 * Instances keep their state after execute, so a body taken from an argument stays set. Running
 * execute a second time with a non-simple argument therefore throws IllegalArgumentException.
 */
public class HttpCall
{
	/**
	 * Name of the first multipart part, which carries the form metadata as JSON.
	 */
	public static final String DATA_DESCRIPTION = "dataDescription";

	public static final String FILE_NAME = "fileName";

	public static final String MASKED_LOG = "---MASKED---"; //$NON-NLS-1$

	/**
	 * Raw call arguments, substituted into the path or turned into the body only when execute
	 * runs.
	 */
	private Object[] args;

	private MultiPartForm bodyAsFile;

	private InputStream bodyAsStream;

	private String bodyAsString;

	private String baseUrl;

	private String httpContentType;

	/**
	 * -1 means the length is unknown, and the stream entity then leaves writing to the library.
	 */
	private long httpContentLength;

	/**
	 * Raw map of header name to value; execute casts both to String, so withHeaders must supply
	 * String keys and values.
	 */
	private final HashMap headers = new HashMap();

	private String httpMethod;

	private String httpPath;

	/**
	 * Number of placeholders in the path part, set by withPath; it decides which arguments are
	 * path-encoded.
	 */
	private int pathParamsCount;

	private LogFilter logFilter;

	/**
	 * Levels above 30 turn off request and response logging, and the default 0 keeps it on.
	 */
	private int logLevel;

	private RequestInterceptor requestInterceptor;

	private ResponseInterceptor responseInterceptor;

	public HttpCall()
	{
		// GET is the verb until withMethod replaces it.
		httpMethod = HttpService.HTTP_GET;
		httpContentLength = -1L;
	}

	/**
	 * Without a log filter the body is logged as it is; a filter receives the path template and
	 * this call to decide what to hide.
	 */
	private String getMaskedRequestBody(String body)
	{
		//could be provided by services as required
		if (logFilter != null)
		{
			return logFilter.maskRequestBody(httpPath, body, this);
		}
		else
		{
			return body;
		}
	}

	private String getMaskedResponseBody(String body)
	{
		//could be provided by services as required
		if (logFilter != null)
		{
			return logFilter.maskResponseBody(httpPath, body, this);
		}
		else
		{
			return body;
		}
	}

	/**
	 * Builds the method for url and attaches at most one body: the string body first, then the
	 * stream, then the multipart form.
	 */
	private EntityEnclosingMethod getRequestMethod(String url) throws UnsupportedEncodingException
	{
		// Subclassing and returning the configured verb as the name lets every verb, including GET
		// and DELETE, carry a body.
		EntityEnclosingMethod er = new EntityEnclosingMethod(url)
		{
			public String getName()
			{
				return HttpCall.this.httpMethod;
			}
		};

		if (bodyAsString != null)
		{
			er.setRequestEntity(new StringRequestEntity(bodyAsString, httpContentType, "UTF-8"));
		}
		else if (bodyAsStream != null)
		{
			er.setRequestEntity(new InputStreamRequestEntity(bodyAsStream, httpContentLength, httpContentType)
			{
				public void writeRequest(OutputStream out) throws IOException
				{
					// A length of zero or less, as with the default -1, leaves writing to the
					// library; otherwise the stored length, for example 1024 after
					// withContentLength(1024), is passed to Utils.copy.
					if (getContentLength() <= 0)
					{
						super.writeRequest(out);
					}
					else
					{
						Utils.copy(getContent(), out, getContentLength());
					}
				}
			});
		}
		else if (bodyAsFile != null)
		{
			// first part is the metadata description, the rest are the file contents
			Part[] parts = new Part[bodyAsFile.getPartSources().size() + 1];
			// The metadata is serialized to JSON and sent as a UTF-8 text part, so the file parts
			// start at index 1.
			parts[0] = new StringPart(DATA_DESCRIPTION, JsonConverter.toJson(bodyAsFile.getMetadata()), "UTF-8");
			for (int x = 0; x < bodyAsFile.getPartSources().size(); x++)
			{
				// Each part source is wrapped in InputStreamPart, in the order the form holds
				// them.
				parts[x + 1] = new InputStreamPart((PartSource)bodyAsFile.getPartSources().get(x)); //content
			}
			er.setRequestEntity(new MultipartRequestEntity(parts, er.getParams()));
		}

		return er;
	}

	/**
	 * Counts '{' placeholders before the first '?'. The first that many simple arguments fill path segments
	 * and are path-encoded; later ones fill query placeholders and are form-encoded. Example:
	 * "/t/{id}/x?q={q}" gives 1.
	 */
	private void initPathParamsCount()
	{
		// Reset because withPath may be called again on the same call.
		pathParamsCount = 0;
		for (int x = 0; x < httpPath.length(); x++)
		{
			char c = httpPath.charAt(x);
			if (c == '{')
			{
				pathParamsCount++;
			}
			// Checked after the '{' test, so counting stops at the first '?' and query
			// placeholders are not counted.
			if (c == '?')
			{
				break;
			}
		}
	}

	/**
	 * Log message calls are expected to be very frequent and therefore they are not logged here.
	 */
	private boolean isLogMessageCall()
	{
		// Compares against the path template, not the filled URL, so the result does not depend on
		// the arguments.
		return httpPath.equals("/api/v2/log/{terminalId}/message"); //$NON-NLS-1$
	}

	private void logRequest(EntityEnclosingMethod er) throws URIException
	{
		// Skips all request logging when logLevel is above 30.
		if (30 < logLevel) return;

		//filter out log message calls
		if (isLogMessageCall()) return;

		StringBuffer message = new StringBuffer();
		message.append("Sending HTTP "); //$NON-NLS-1$
		message.append(httpMethod);
		message.append(" request to '"); //$NON-NLS-1$
		message.append(er.getURI());
		message.append("'."); //$NON-NLS-1$

		// Headers, with values cut to 32 characters, are added only in debug mode, and the content
		// type is read from the entity.
		if (Logger.isDebug())
		{
			Header[] requestHeaders = er.getRequestHeaders();
			if (requestHeaders.length > 0)
			{
				message.append("\n                            Headers ["); //$NON-NLS-1$
				for (int x = 0; x < requestHeaders.length; x++)
				{
					message.append(requestHeaders[x].getName());
					message.append(": "); //$NON-NLS-1$
					message.append(Utils.truncate(requestHeaders[x].getValue(), 32));
					message.append(", "); //$NON-NLS-1$
				}
				RequestEntity entity = er.getRequestEntity();
				if (entity != null && entity.getContentType() != null)
				{
					message.append("Content-Type: ");//$NON-NLS-1$
					message.append(entity.getContentType());
					message.append(", "); //$NON-NLS-1$
				}
				// At least one header was appended, so the last two characters are always the ", "
				// separator, which becomes the closing bracket.
				message.replace(message.length() - 2, message.length(), "]"); //$NON-NLS-1$
			}
		}
		// Only a string body is logged, after masking; stream and multipart bodies are never
		// written.
		if (!Utils.isNullOrEmpty(bodyAsString))
		{
			message.append("\n                            Body [");//$NON-NLS-1$
			message.append(getMaskedRequestBody(bodyAsString));
			message.append("]."); //$NON-NLS-1$
		}

		Logger.finer(message.toString());
	}

	private void logResponse(EntityEnclosingMethod er) throws IOException
	{
		if (30 < logLevel) return;

		//filter out log message calls
		if (isLogMessageCall()) return;

		// only the body of selected content types is logged
		StringBuffer message = new StringBuffer();
		message.append("Received HTTP status "); //$NON-NLS-1$
		message.append(er.getStatusCode());
		message.append(" from '"); //$NON-NLS-1$
		message.append(er.getURI());
		message.append("'."); //$NON-NLS-1$

		if (Logger.isDebug())
		{
			Header[] responseHeaders = er.getResponseHeaders();
			if (responseHeaders.length > 0)
			{
				message.append("\n                            Headers [");//$NON-NLS-1$
			}
			for (int x = 0; x < responseHeaders.length; x++)
			{
				message.append(responseHeaders[x].getName());
				message.append(": "); //$NON-NLS-1$
				message.append(responseHeaders[x].getValue());
				message.append(", "); // for better readability (visual reference)//$NON-NLS-1$
			}
			// The closing bracket replaces the last separator only when headers were written.
			if (responseHeaders.length > 0) message.replace(message.length() - 2, message.length(), "]"); //$NON-NLS-1$
		}

		String body = "";
		NameValuePair contentType = er.getResponseHeader("Content-Type"); //$NON-NLS-1$
		String ct = (contentType != null ? contentType.getValue() : "unknown"); //$NON-NLS-1$
		// The body is read only for JSON, text, XML and form content types; a missing header
		// counts as unknown and skips the body.
		if (ct.startsWith("application/json") || ct.startsWith("text/") || ct.startsWith("application/xml") || ct.startsWith("application/x-www-form-urlencoded")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		{
			body = er.getResponseBodyAsString();
		}
		if (!Utils.isNullOrEmpty(body))
		{
			message.append("\n                            Body [");//$NON-NLS-1$
			message.append(getMaskedResponseBody(body));
			message.append("]."); //$NON-NLS-1$
		}
		Logger.finer(message.toString());
	}

	/**
	 * Replaces the first '{...}' in url with paramValue, so url must contain a '{' before its '}'.
	 * Example: "/t/{id}/x?q={q}" with "5" gives "/t/5/x?q={q}".
	 */
	private static String replacePathParameters(String url, String paramValue)
	{
		int pos = url.indexOf('{');
		int pos2 = url.indexOf('}');
		String result = url.substring(0, pos) + paramValue;
		if (url.length() > pos2)
		{
			result += url.substring(pos2 + 1);
		}
		return result;
	}

	/**
	 * Turns one non-simple argument into the body; a second body, including one already set with
	 * withBody, throws IllegalArgumentException.
	 */
	private void storeArgumentToBody(Object argument)
	{
		if (hasRequestBody())
		{
			throw new IllegalArgumentException("Multiple attempts to set HTTP request body (target '" + baseUrl + httpMethod + "'."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if (argument instanceof String)
		{
			bodyAsString = argument.toString();
			// text/plain is assumed only when no content type was set.
			if (Utils.isNullOrEmpty(httpContentType))
			{
				httpContentType = HttpService.CONTENT_TEXT;
			}
		}
		else if (argument instanceof InputStream)
		{
			// A stream keeps the current content type and length.
			bodyAsStream = (InputStream)argument;
		}
		else if (HttpService.CONTENT_X_WWW_FORM.equals(httpContentType))
		{
			// With the form content type, a Map or a JSONObject is encoded as key=value pairs, and
			// other types are rejected.
			if (argument instanceof Map)
			{
				withFormBody((Map)argument);
			}
			else if (argument instanceof JSONObject)
			{
				withFormBody((JSONObject)argument);
			}
			else
			{
				throw new IllegalArgumentException("Only String, Map and JSONObject types supported for " + HttpService.CONTENT_X_WWW_FORM + " content."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else if (argument instanceof MultiPartForm)
		{
			bodyAsFile = (MultiPartForm)argument;
		}
		else if (HttpService.CONTENT_JSON.equals(httpContentType) || Utils.isNullOrEmpty(httpContentType))
		{
			// Any other object is serialized to JSON when the content type is JSON or unset; for
			// example, an object passed with no content type becomes an application/json body.
			httpContentType = HttpService.CONTENT_JSON;
			bodyAsString = JsonConverter.toJson(argument);
		}
		else
		{
			throw new IllegalArgumentException("Unsupported content type '" + httpContentType + "' in call to '" + baseUrl + httpMethod + "'."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Throws IOException when the base URL or the verb is empty, before any argument is consumed.
	 */
	public HttpResponse execute() throws IOException
	{
		if (Utils.isNullOrEmpty(baseUrl))
		{
			throw new IOException("No HTTP URL specified"); //$NON-NLS-1$
		}
		else if (Utils.isNullOrEmpty(httpMethod))
		{
			throw new IOException("No HTTP method specified"); //$NON-NLS-1$
		}

		// compose URL
		String call = Utils.trim(httpPath);
		// A non-empty path gets a leading '/', so "t/{id}" and "/t/{id}" give the same URL; an
		// empty path leaves the base URL as it is.
		if (call.length() > 0 && !call.startsWith("/")) //$NON-NLS-1$
		{
			call = "/" + call; //$NON-NLS-1$
		}

		// simple arguments fill the path/query parameters, any other argument becomes the request body
		if (args != null)
		{
			int paramIndex = 0;
			for (int x = 0; x < args.length; x++)
			{
				// Nulls, primitives, wrappers and strings fill placeholders in order, and a null
				// becomes the text "null".
				if (args[x] == null || Utils.isPrimitiveOrPrimitiveWrapperOrString(args[x].getClass()))
				{
					String data = String.valueOf(args[x]);
					// The first pathParamsCount values are path-encoded and later ones
					// form-encoded. Example: with path "/t/{id}/x?q={q}" and arguments 5, "a b"
					// and a Map, 5 fills {id}, "a b" is form-encoded into {q}, and the Map becomes
					// the body.
					call = replacePathParameters(call, paramIndex++ < pathParamsCount ? Utils.encodePath(data) : Utils.htmlFormEncode(data));
				}
				else
				{
					storeArgumentToBody(args[x]);
				}
			}
		}

		// The argument loop must finish first, because the body attached here comes from the
		// fields it may set.
		EntityEnclosingMethod er = getRequestMethod(baseUrl + call);

		// add headers
		if (!headers.isEmpty())
		{
			Iterator entries = headers.entrySet().iterator();
			while (entries.hasNext())
			{
				Map.Entry entry = (Map.Entry)entries.next();
				// setRequestHeader replaces any header of the same name already on the method.
				er.setRequestHeader((String)entry.getKey(), (String)entry.getValue());
			}
		}

		// Runs after the headers are applied, so it can add or override them, and before logging,
		// so the log shows its changes.
		if (requestInterceptor != null)
		{
			requestInterceptor.requestProcessor(er);
		}
		logRequest(er);

		// A new client is created for every call; executeMethod fills in the status, headers and
		// body on er.
		new HttpClient().executeMethod(er);
		HttpResponse result = new HttpResponse(er);
		if (responseInterceptor != null)
		{
			// The interceptor may return a different response, and that one is logged and
			// returned.
			result = responseInterceptor.responseProcessor(result);
		}

		logResponse(result.getMethod());
		return result;
	}

	/**
	 * An empty string body counts as no body.
	 */
	public boolean hasRequestBody()
	{
		return bodyAsStream != null || bodyAsFile != null ||
		!Utils.isNullOrEmpty(bodyAsString);
	}

	public HttpCall withArgs(Object[] args)
	{
		this.args = args;
		return this;
	}

	public HttpCall withBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
		return this;
	}

	/**
	 * Each withBody variant clears the other two body fields, so the last call wins.
	 */
	public HttpCall withBody(String bodyAsString)
	{
		this.bodyAsStream = null;
		this.bodyAsString = bodyAsString;
		this.bodyAsFile = null;
		return this;
	}

	public HttpCall withBody(String bodyAsString, String contentType)
	{
		this.bodyAsStream = null;
		this.bodyAsString = bodyAsString;
		this.bodyAsFile = null;
		this.httpContentType = contentType;
		return this;
	}

	public HttpCall withBody(InputStream bodyAsStream)
	{
		this.bodyAsStream = bodyAsStream;
		this.bodyAsString = null;
		this.bodyAsFile = null;
		return this;
	}

	public HttpCall withBody(InputStream bodyAsStream, String contentType)
	{
		this.bodyAsStream = bodyAsStream;
		this.bodyAsString = null;
		this.bodyAsFile = null;
		this.httpContentType = contentType;
		return this;
	}

	public HttpCall withBody(MultiPartForm bodyAsFile)
	{
		this.bodyAsFile = bodyAsFile;
		this.bodyAsStream = null;
		this.bodyAsString = null;
		return this;
	}

	/**
	 * Used only for stream bodies; zero or less means unknown.
	 */
	public HttpCall withContentLength(long httpContentLength)
	{
		this.httpContentLength = httpContentLength;
		return this;
	}

	public HttpCall withContentType(String httpContentType)
	{
		this.httpContentType = httpContentType;
		return this;
	}

	/**
	 * Encodes each key and value and joins them as k=v pairs with '&' in key-set order; for
	 * example, {"a":1,"b":2} gives "a=1&b=2".
	 */
	public HttpCall withFormBody(JSONObject body)
	{
		Set jsonKeys = body.keySet();
		StringBuffer data = new StringBuffer();
		for (Iterator iterator = jsonKeys.iterator(); iterator.hasNext();)
		{
			Object key = iterator.next();
			Object value = body.opt(key.toString());
			data.append(Utils.htmlFormEncode(String.valueOf(key)));
			data.append("=");//$NON-NLS-1$
			data.append(Utils.htmlFormEncode(String.valueOf(value)));
			data.append("&");//$NON-NLS-1$
		}
		if (data.length() > 0)
		{
			// Drops the final '&'; an empty object leaves an empty body, which hasRequestBody
			// treats as no body.
			data.setLength(data.length() - 1);
		}
		bodyAsString = data.toString();
		// Forces the form content type and leaves the stream and multipart fields alone, but the
		// string body still wins when the method is built.
		httpContentType = HttpService.CONTENT_X_WWW_FORM;
		return this;
	}

	/**
	 * Same encoding as the JSONObject variant; a null value becomes the text "null".
	 */
	public HttpCall withFormBody(Map body)
	{
		Set jsonKeys = body.keySet();
		StringBuffer data = new StringBuffer();
		for (Iterator iterator = jsonKeys.iterator(); iterator.hasNext();)
		{
			Object key = iterator.next();
			Object value = body.get(key);
			data.append(Utils.htmlFormEncode(String.valueOf(key)));
			data.append("=");//$NON-NLS-1$
			data.append(Utils.htmlFormEncode(String.valueOf(value)));
			data.append("&");//$NON-NLS-1$
		}
		if (data.length() > 0)
		{
			data.setLength(data.length() - 1);
		}
		bodyAsString = data.toString();
		httpContentType = HttpService.CONTENT_X_WWW_FORM;
		return this;
	}

	/**
	 * A null name is ignored and a null value removes the header.
	 */
	public HttpCall withHeader(String name, String value)
	{
		if (name == null)
		{
			return this;
		}
		else if (value == null)
		{
			this.headers.remove(name);
		}
		else
		{
			this.headers.put(name, value);
		}
		return this;
	}

	/**
	 * Merges with none of the null checks that withHeader makes.
	 */
	public HttpCall withHeaders(Map headers)
	{
		this.headers.putAll(headers);
		return this;
	}

	public HttpCall withLogFilter(LogFilter logFilter)
	{
		this.logFilter = logFilter;
		return this;
	}

	public HttpCall withLogLevel(int logLevel)
	{
		this.logLevel = logLevel;
		return this;
	}

	public HttpCall withMethod(String httpMethod)
	{
		this.httpMethod = httpMethod;
		return this;
	}

	/**
	 * The placeholder count is recomputed here, so the path must be set through this method and
	 * must not be null.
	 */
	public HttpCall withPath(String httpPath)
	{
		this.httpPath = httpPath;

		initPathParamsCount();
		return this;
	}

	public HttpCall withRequestInterceptor(RequestInterceptor requestInterceptor)
	{
		this.requestInterceptor = requestInterceptor;
		return this;
	}

	public HttpCall withResponseInterceptor(ResponseInterceptor responseInterceptor)
	{
		this.responseInterceptor = responseInterceptor;
		return this;
	}
}
