/*
 * Common base for the v3 service interfaces, holding the two path prefixes their endpoints build
 * on.
 */
package cz.obranix.embedded.core.net.serverlink.service;

import cz.obranix.embedded.core.net.http.HttpService;

public interface IMyQService extends HttpService {
	
    public static final String API_V3 = "/api/v3/";
    public static final String EDU_PACK = "/edupack/api/";
}
