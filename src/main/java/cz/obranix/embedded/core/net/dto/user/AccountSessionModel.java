/*
 * Bean for one account session, holding string identifiers, a type and a nested printer model. It
 * also has setters for two further properties whose arguments are discarded, so input carrying
 * those properties can be applied without failing, and no getter exposes them.
 */
package cz.obranix.embedded.core.net.dto.user;

public class AccountSessionModel {

    /**
     * Stored as a plain string, not as the Account type used elsewhere in this package.
     */
    private String account;
    private String clientId;
    private String id;
    private UserActivityPrinterModel printer;
    private String type;

    public String getAccount() {
        return account;
    }

    public String getClientId() {
        return clientId;
    }

    public String getId() {
        return id;
    }

    public UserActivityPrinterModel getPrinter() {
        return printer;
    }

    public String getType() {
        return type;
    }

    // Accepted and ignored
    public void setActiveJobs(Object activeJobs) {
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setId(String id) {
        this.id = id;
    }

    // Accepted and ignored
    public void setInteractiveSessions(Object interactiveSessions) {
    }

    public void setPrinter(UserActivityPrinterModel printer) {
        this.printer = printer;
    }

    public void setType(String type) {
        this.type = type;
    }
}
