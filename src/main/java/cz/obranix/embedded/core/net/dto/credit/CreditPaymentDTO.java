package cz.obranix.embedded.core.net.dto.credit;

/**
 * Credit payment: the amount is sent, the id comes back from the server.
 */
public class CreditPaymentDTO {

    private String id;
    private double amount;

    public String getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
