/*
 * Holds an array of account sessions, stored and returned by reference, which stays null until it
 * is set.
 */
package cz.obranix.embedded.core.net.dto.user;

public class UserActivityDevice {

    private AccountSessionModel[] accountSessions;

    public AccountSessionModel[] getAccountSessions() {
        return accountSessions;
    }

    public void setAccountSessions(AccountSessionModel[] accountSessions) {
        this.accountSessions = accountSessions;
    }
}
