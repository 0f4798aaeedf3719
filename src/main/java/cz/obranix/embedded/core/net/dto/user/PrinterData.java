/*
 * Bundles a login-screen string, policies, a price list, print data and terminal actions as
 * independent nullable fields. UserInfo's offline constructor fills every field except
 * loginScreen, which stays null.
 */
package cz.obranix.embedded.core.net.dto.user;

public class PrinterData {

    private String loginScreen;
    /**
     * The same Policies type as on OfflineUser; UserInfo stores that same reference here instead
     * of a copy.
     */
    private Policies policies;
    private Pricelist pricelist;
    private Print print;
    private Item terminalActions;

    public String getLoginScreen() {
        return loginScreen;
    }

    public Policies getPolicies() {
        return policies;
    }

    public Pricelist getPricelist() {
        return pricelist;
    }

    public Print getPrint() {
        return print;
    }

    public Item getTerminalActions() {
        return terminalActions;
    }

    public void setLoginScreen(String loginScreen) {
        this.loginScreen = loginScreen;
    }

    public void setPolicies(Policies policies) {
        this.policies = policies;
    }

    public void setPricelist(Pricelist pricelist) {
        this.pricelist = pricelist;
    }

    public void setPrint(Print print) {
        this.print = print;
    }

    public void setTerminalActions(Item terminalActions) {
        this.terminalActions = terminalActions;
    }
}
