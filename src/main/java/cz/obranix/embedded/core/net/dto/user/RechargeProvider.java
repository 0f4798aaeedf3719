package cz.obranix.embedded.core.net.dto.user;

/**
 * Recharge provider of a credit account.
 */
public class RechargeProvider {

    private String reference;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
