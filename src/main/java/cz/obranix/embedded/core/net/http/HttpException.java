/*
 * Reports a failed HTTP exchange as an IOException, carrying the status, error text, message, the
 * optional response and an inner exception set afterwards.
 */
package cz.obranix.embedded.core.net.http;

import java.io.IOException;

public class HttpException extends IOException
{
	public Exception innerException;

	public String error;

	public String message;

	public int status;

	public HttpResponse httpResponse;

	public HttpException(int status)
	{
		this(status, (String)null, (String)null, null);
	}

	public HttpException(int status, String error)
	{
		this(status, error, (String)null, null);
	}

	public HttpException(int status, String error, String message)
	{
		this(status, error, message, null);
	}

	public HttpException(int status, String error, String message, HttpResponse httpResponse)
	{
		// The message is also kept in a field, which getMessage returns.
		super(message);
		this.status = status;
		this.error = error;
		this.message = message;
		this.httpResponse = httpResponse;
	}

	public String getError()
	{
		return error;
	}

	public String getHttpMessage()
	{
		// With only a status given, for example 404, this yields "HTTP status 404 null, null.".
		return "HTTP status " + status + " " + error + ", " + message + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public HttpResponse getHttpResponse()
	{
		return httpResponse;
	}

	public Exception getInnerException()
	{
		return innerException;
	}

	public String getMessage()
	{
		return message;
	}

	public int getStatus()
	{
		return status;
	}

	public void setInnerException(Exception e)
	{
		this.innerException = e;
	}
}
