package cz.obranix.embedded.core.net.dto.rechargeproviders;

/**
 * Recharge payment created by the server: its id and the recharged amount.
 */
public class PaymentPatchDTO {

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
