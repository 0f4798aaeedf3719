/*
 * Declares the single token endpoint at /api/auth/token, outside the API_V3 prefix, and the method
 * that posts an AuthenticationTokenRequest to obtain an AuthenticationToken.
 */
package cz.obranix.embedded.core.net.serverlink.service;

import cz.obranix.embedded.core.net.dto.AuthenticationToken;
import cz.obranix.embedded.core.net.dto.AuthenticationTokenRequest;

import java.io.IOException;

public interface IMyQGlobalService extends IMyQService {

    public static final String getApplicationTokenPath = "/api/auth/token";
    public static final String getApplicationTokenMethod = "POST";

    public AuthenticationToken getApplicationToken(
            AuthenticationTokenRequest authenticationTokenHttpRequest)
            throws IOException;

}
