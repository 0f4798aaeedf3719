/*
 * Lets services mask request and response bodies before HttpCall logs them.
 */
package cz.obranix.embedded.core.net.http;

public interface LogFilter
{
	final static String VALUE_MASKED = "[masked]";

	public String maskRequestBody(String path, String oldBody, HttpCall call);

	public String maskResponseBody(String path, String oldBody, HttpCall call);
}
