/*
 * Request body filled through setters and written by Jackson through the annotated getters, giving
 * the keys client_id, client_secret, grant_type, scope, login_info, reference_token and
 * refresh_token. It carries the client fields of AuthenticationTokenRequest plus three other user
 * proofs; the class sets no rule between grantType and these proofs, so keeping them consistent is
 * up to the caller.
 */
package cz.obranix.embedded.core.net.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the user authentication request; the grant type says which of loginInfo, referenceToken or refreshToken counts.
 */
public class LoginRequest {

    private String clientId;
    private String clientSecret;
    private String grantType;
    private String scope;
    /**
     * Written as a nested object under login_info, made of whatever properties Login_info exposes.
     */
    private Login_info loginInfo;
    private String referenceToken;
    private String refreshToken;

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

    @JsonProperty("login_info")
    public Login_info getLoginInfo() {
        return loginInfo;
    }

    @JsonProperty("reference_token")
    public String getReferenceToken() {
        return referenceToken;
    }

    @JsonProperty("refresh_token")
    public String getRefreshToken() {
        return refreshToken;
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

    public void setLoginInfo(Login_info loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void setReferenceToken(String referenceToken) {
        this.referenceToken = referenceToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
