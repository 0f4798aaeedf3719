package cz.obranix.embedded.core.net.dto.credit;

/**
 * Opens a credit session on an account for the user.
 */
public class StartCreditPaymentSessionRequest {

    private String username;

    public StartCreditPaymentSessionRequest() {
    }

    public StartCreditPaymentSessionRequest(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
