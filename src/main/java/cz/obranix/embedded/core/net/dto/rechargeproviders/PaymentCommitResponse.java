/*
 * Decoded by Jackson through setters; id and amount stay 0 when the answer leaves them out, since
 * both are primitives.
 */
package cz.obranix.embedded.core.net.dto.rechargeproviders;

/**
 * Answer to a recharge payment commit.
 */
public class PaymentCommitResponse {

    private int id;
    private double amount;

    public int getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
