package cz.obranix.embedded.core.net.http;

import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.json.JSONObject;

/**
 * Wraps an executed method. The second constructor keeps no method, only the given content;
 * getHeader, getBody and getBodyAsString check for that.
 */
public class HttpResponse
{
	public String error;

	public EntityEnclosingMethod method;

	public String message;

	public int status;

	public Object decodedResult;

	private byte[] content;

	public HttpResponse(EntityEnclosingMethod method) throws IOException
	{
		super();
		this.status = method.getStatusCode();
		this.error = method.getStatusText();
		this.method = method;

		// Error details are taken from the body only for non-2xx statuses; otherwise the status
		// text stays as the error.
		if (!isSuccess())
		{
			getErrorFromBody();
		}
	}

	public HttpResponse(int status, String error, String message, byte[] content)
	{
		super();
		this.status = status;
		this.error = error;
		this.message = message;
		this.method = null;
		this.content = content;
	}

	/**
	 * Accepts {"error":"x","message":"m"}, the same nested under "error", or a "code" when "error"
	 * is empty. Parse failures are only logged at debug level and keep the status-line values.
	 */
	private void getErrorFromBody()
	{
		try
		{
			String body = getBodyAsString();
			if (!Utils.isNullOrEmpty(body) && body.startsWith("{")) //$NON-NLS-1$
			{
				JSONObject jo = new JSONObject(body);
				Object error = jo.opt("error");//$NON-NLS-1$
				if (error instanceof JSONObject)
				{
					jo = (JSONObject)error;
				}
				String newError = jo.optString("error");//$NON-NLS-1$
				if (!Utils.isNullOrEmpty(newError))
				{
					this.error = newError;
				}
				else
				{
					// {"code":404,"message":"No sample entity exists with the specified ID."}
					Object code = jo.opt("code");//$NON-NLS-1$
					if (code != null)
					{
						this.error = code.toString();
					}
				}
				String newMsg = jo.optString("message");//$NON-NLS-1$
				if (!Utils.isNullOrEmpty(newMsg))
				{
					this.message = newMsg;
				}
			}
		}
		catch (Exception x)
		{
			if (Logger.isDebug())
			{
				Logger.debug("Error parsing HTTP result error code and message.", x); //$NON-NLS-1$
			}
		}
	}

	public HttpException asException()
	{
		return new HttpException(status, error, message, this);
	}

	public HttpException asException(String message)
	{
		return new HttpException(status, error, message != null ? message : this.message, this);
	}

	/**
	 * The checks run in order: a stored decodedResult wins, then HttpResponse, then Boolean. Every
	 * later type first requires success, then returns raw bytes, a String, or JSON decoding. A
	 * null type gives null.
	 */
	public Object asObject(Class wantedType) throws IOException
	{
		if (wantedType == null)
		{
			return null;
		}
		// we have a decoded result and want exactly this
		if (decodedResult != null)
		{
			if (wantedType.isAssignableFrom(decodedResult.getClass()))
			{
				return decodedResult;
			}
			else
			{
				throw new ClassCastException("Type " + wantedType.getName() + " can't be assigned from " + decodedResult.getClass().getName() + ".");
			}
		}

		//otherwise we decode

		// special values of return type and content type can be provided

		// if the return type is 'response', no decoding will be made, the original response is returned
		if (wantedType.isAssignableFrom(HttpResponse.class))
		{
			return this;
		}

		// if the return type is boolean, success status is first to be verified
		if (wantedType.equals(boolean.class) || wantedType.equals(Boolean.class))
		{
			// Boolean never throws, and 304 counts as true.
			return Boolean.valueOf(isSuccess(true));
		}

		// no matter what the following a success is expected
		throwOnFailure(true);

		// if the return type is void, success status must be first confirmed (as above)
		if (wantedType.equals(void.class) || wantedType.equals(Void.class))
		{
			return null;
		}

		// if the return type is a (byte) array, no decoding will be made, byte content is returned
		if (wantedType.equals(byte[].class))
		{
			return getBody();
		}

		// if the return type is a (string) text, not decoded in any way, response as string is returned
		if (wantedType.equals(String.class))
		{
			return getBodyAsString();
		}

		// no matter what the content type is, in any remaining case the object is expected to be serialized as JSON
		try
		{
			String body = getBodyAsString();
			// we have to double check whether the body is really empty
			if (!Utils.isNullOrEmpty(body))
			{
				return JsonConverter.fromJson(body, wantedType);
			}
		}
		catch (JsonConverter.JsonParseException e)
		{
			Logger.error("Can't construct the requested response object from provided data.", e); //$NON-NLS-1$
			// JSON that does not fit the wanted type surfaces as a 406 HttpException.
			throw new HttpException(HttpStatus.SC_NOT_ACCEPTABLE, "response_not_compatible", null, this);
		}
		// the body is empty, there is nothing to decode
		return null;
	}

	public byte[] getBody() throws IOException
	{
		byte[] content = method == null ? this.content : method.getResponseBody();
		return content == null ? new byte[0] : content;
	}

	public InputStream getBodyAsStream() throws IOException
	{
		return method.getResponseBodyAsStream();
	}

	public String getBodyAsString() throws IOException
	{
		String responseBodyAsString = method == null ? (content == null ? null : new String(content, "UTF-8")) : method.getResponseBodyAsString(); //$NON-NLS-1$
		return responseBodyAsString == null ? "" : responseBodyAsString;
	}

	public long getContentLength()
	{
		return method.getResponseContentLength();
	}

	public Object getDecodedResult()
	{
		return decodedResult;
	}

	public String getError()
	{
		return error;
	}

	public String getHeader(String name)
	{
		if (method == null)
		{
			return null;
		}
		else
		{
			Header header = method.getResponseHeader(name);
			return header == null ? null : header.getValue();
		}
	}

	public String getMessage()
	{
		return message;
	}

	public EntityEnclosingMethod getMethod()
	{
		return method;
	}

	public int getStatus()
	{
		return status;
	}

	public boolean isSuccess()
	{
		return isSuccess(false);
	}

	public void setDecodedResult(Object decodedResult)
	{
		this.decodedResult = decodedResult;
	}

	public void setError(String error)
	{
		this.error = error;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void throwOnFailure() throws HttpException
	{
		throwOnFailure(false);
	}

	public boolean isSuccess(boolean treatNotModifiedAsSuccess)
	{
		// Success is 200–299; 304 counts only when the flag is set. Example: 204 is true; 304 is
		// true only with the flag.
		return (treatNotModifiedAsSuccess && HttpStatus.SC_NOT_MODIFIED == status)
		|| (HttpStatus.SC_OK <= status && status < HttpStatus.SC_MULTIPLE_CHOICES);
	}

	public void throwOnFailure(boolean treatNotModifiedAsSuccess) throws HttpException
	{
		if (!isSuccess(treatNotModifiedAsSuccess))
		{
			throw new HttpException(status, error, message, this);
		}
	}
}
