/*
 * Aggregates a user, locale, printer data, credit, quota, token and accounts. It can be filled
 * field by field through setters, or built from an OfflineUser. In the second case the token stays
 * null and most nested objects are newly created with default content.
 */
package cz.obranix.embedded.core.net.dto.user;

import cz.obranix.embedded.core.net.dto.AuthenticationToken;

public class UserInfo {

    private User user;
    private Locale locale;
    private PrinterData printerData;
    private Credit credit;
    private Quota quota;
    private AuthenticationToken token;
    private Account[] accounts;

    public UserInfo() {
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public Credit getCredit() {
        return credit;
    }

    public Locale getLocale() {
        return locale;
    }

    public PrinterData getPrinterData() {
        return printerData;
    }

    public Quota getQuota() {
        return quota;
    }

    public AuthenticationToken getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public void setAccounts(Account[] accounts) {
        this.accounts = accounts;
    }

    public void setCredit(Credit credit) {
        this.credit = credit;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setPrinterData(PrinterData printerData) {
        this.printerData = printerData;
    }

    public void setQuota(Quota quota) {
        this.quota = quota;
    }

    public void setToken(AuthenticationToken token) {
        this.token = token;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Copies only the full name, email, id, username and language from the offline record, while
     * the policies and accounts are shared by reference rather than copied. The print data gets
     * empty counter and job arrays, so later code sees zero jobs rather than null. Credit, quota,
     * the price list and terminal actions are new instances made with their no-argument
     * constructors.
     */
    public UserInfo(OfflineUser user) {
        this.user = new User();
        this.user.setFullname(user.getFullname());
        this.user.setEmail(user.getEmail());
        this.user.setId(user.getId());
        this.user.setUsername(user.getUsername());
        this.locale = new Locale();
        this.locale.setLang(user.getLang());
        this.printerData = new PrinterData();
        this.printerData.setPolicies(user.getPolicies());
        this.printerData.setPricelist(new Pricelist());
        Print print = new Print();
        PrintAll pa = new PrintAll();
        pa.setCounters(new int[] {});
        pa.setJobs(new Job[] {});
        print.setPrintAll(pa);
        this.printerData.setPrint(print);
        this.printerData.setTerminalActions(new Item());
        this.credit = new Credit();
        this.quota = new Quota();
        this.accounts = user.getAccounts();
    }
}
