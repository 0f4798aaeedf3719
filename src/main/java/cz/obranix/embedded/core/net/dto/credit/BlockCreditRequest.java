package cz.obranix.embedded.core.net.dto.credit;

/**
 * Amount of credit to block on a credit session, with the jobs it is blocked for.
 */
public class BlockCreditRequest {

    private double amount;
    private int[] jobIds;

    public BlockCreditRequest() {
    }

    public BlockCreditRequest(double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public int[] getJobIds() {
        return jobIds;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setJobIds(int[] jobIds) {
        this.jobIds = jobIds;
    }
}
