package cz.obranix.embedded.core.device;

import cz.obranix.embedded.core.net.dto.user.RechargeProvider;

import java.util.List;

/**
 * Payment device contract. It declares start, stop, suspend and resume itself rather than
 * extending CoreModule.
 */
public interface PaymentTerminal {

    public int getType();

    public String getId();

    public boolean isOnline();

    public int approveLogin(int aServiceType, String aUserPin, String aUserPassword, String aUserIdCard, String aRequestId);

    /**
     * Tells whether this slave allows application user login.
     *
     * @return True if the slave allows this procedure, otherwise false.
     */
    public boolean isLoginAllowed();

    public boolean isLogoutAllowed();

    /**
     * Tells whether this slave is a local credit provider.
     *
     * @return True if the slave provides local credit, otherwise false.
     */
    public boolean isLocalCreditProvider();

    /**
     * Tells whether login to the slave is protected.
     *
     * @return True if locking enabled for this slave, otherwise false.
     */
    public boolean isLoginGuard();

    public boolean isSecurityLevelMet();

    public void appendPaymentProviders(RechargeProvider aRecProvider, List appendTo, int aType);

    public boolean isCardDispenserEnabled();

    public boolean dispenseCard() throws Exception;

    public boolean isPossibleToCashOut(double aCreditToWithdraw);

    public int cashOut(double aCreditInCents) throws Exception;

    /**
     * The three cash-accepting transaction methods and getInsertedCash belong together. Their int
     * results come from the implementation.
     */
    public int startCashAcceptingTransaction();

    public double getInsertedCash();

    public int confirmCashAcceptingTransaction();

    public int cancelCashAcceptingTransaction();

    public void start();

    public void stop();

    public void suspend();

    public void resume();
}
