package cz.obranix.embedded.core.net.dto.quota;

/**
 * Opens a quota session on an account for the user at this terminal.
 */
public class StartQuotaSessionRequest {

    private String clientId;
    private String username;

    public String getClientId() {
        return clientId;
    }

    public String getUsername() {
        return username;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
