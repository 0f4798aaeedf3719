/*
 * Plain holder that Jackson fills from the server's token answer. The @JsonProperty names on the
 * getters map the snake_case keys onto the camelCase fields, and the setters take the same names
 * because Jackson joins a getter and a setter into one property.
 */
package cz.obranix.embedded.core.net.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Application or user token issued by the server (OAuth names on the wire).
 */
public class AuthenticationToken {

    private String accessToken;
    private String tokenType;
    /**
     * Left at 0 when the answer has no expires_in key, since an int can't be null.
     */
    private int expiresIn;
    private String refreshToken;
    private String scope;

    @JsonProperty("access_token")
    public String getAccessToken() {
        return accessToken;
    }

    @JsonProperty("token_type")
    public String getTokenType() {
        return tokenType;
    }

    @JsonProperty("expires_in")
    public int getExpiresIn() {
        return expiresIn;
    }

    @JsonProperty("refresh_token")
    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
