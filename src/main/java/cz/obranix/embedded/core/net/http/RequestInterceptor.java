/*
 * Hook that HttpCall runs on the built method after adding headers and before sending.
 */
package cz.obranix.embedded.core.net.http;

import java.io.IOException;

import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

public interface RequestInterceptor
{
	public void requestProcessor(EntityEnclosingMethod er) throws IOException;
}
