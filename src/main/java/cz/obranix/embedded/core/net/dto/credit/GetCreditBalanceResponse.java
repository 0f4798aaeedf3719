package cz.obranix.embedded.core.net.dto.credit;

/**
 * Current balance of a credit session.
 */
public class GetCreditBalanceResponse {

    private Balance balance;

    public Balance getBalance() {
        return balance;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }
}
