package cz.obranix.embedded.core.net.dto.credit;

/**
 * Credit balance of a payment session.
 */
public class Balance {

    private double amount;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
