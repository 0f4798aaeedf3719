/*
 * Hook whose returned response replaces the one HttpCall returns.
 */
package cz.obranix.embedded.core.net.http;

import java.io.IOException;

public interface ResponseInterceptor
{
	public HttpResponse responseProcessor(HttpResponse r) throws IOException;
}
