/*
 * Request body built through the setters and written by Jackson through the getters, so the wire
 * names are client_id, client_secret and grant_type, while scope keeps its own name because its
 * getter has no annotation.
 */
package cz.obranix.embedded.core.net.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the application token request (grant client_credentials).
 */
public class AuthenticationTokenRequest {

    private String clientId;
    private String clientSecret;
    private String grantType;
    /**
     * Null when not set; whether a null field is written or left out follows the mapper's
     * settings, not this class.
     */
    private String scope;

    @JsonProperty("client_id")
    public String getClientId() {
        return clientId;
    }

    @JsonProperty("client_secret")
    public String getClientSecret() {
        return clientSecret;
    }

    @JsonProperty("grant_type")
    public String getGrantType() {
        return grantType;
    }

    public String getScope() {
        return scope;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
