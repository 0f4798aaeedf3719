/*
 * Holds the data of one account payment: the owning login session id, the user info, the chosen
 * account, a payment session id and a creation time. The constructors chain from the fullest to
 * the no-argument one, so each fills only its extra field and leaves the rest to the shorter ones.
 * Fields not passed stay zero or null until a setter fills them.
 */
package cz.obranix.embedded.core.session.payment;

import cz.obranix.embedded.core.net.dto.user.Account;
import cz.obranix.embedded.core.net.dto.user.UserInfo;

/**
 * Session and data information about an account.
 */
public class AccountSession {

    private long loginSessionId;
    /**
     * Set at construction to the current time in milliseconds since the epoch; setCreated can
     * replace it later.
     */
    private long created = System.currentTimeMillis();
    private UserInfo userInfo;
    private Account account;
    private String paymentSessionId;

    public AccountSession() {
        super();
    }

    public AccountSession(long loginSessionId, UserInfo userInfo) {
        this();
        this.loginSessionId = loginSessionId;
        this.userInfo = userInfo;
    }

    public AccountSession(long loginSessionId, UserInfo userInfo, Account account) {
        this(loginSessionId, userInfo);
        this.account = account;
    }

    /**
     * Chains through every shorter constructor, so the creation time is always set.
     */
    public AccountSession(long loginSessionId, UserInfo userInfo, Account account, String paymentSessionID) {
        this(loginSessionId, userInfo, account);
        this.paymentSessionId = paymentSessionID;
    }

    public Account getAccount() {
        return account;
    }

    public long getCreated() {
        return created;
    }

    public long getLoginSessionId() {
        return loginSessionId;
    }

    public String getPaymentSessionId() {
        return paymentSessionId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setLoginSessionId(long loginSessionId) {
        this.loginSessionId = loginSessionId;
    }

    public void setPaymentSessionId(String paymentSessionId) {
        this.paymentSessionId = paymentSessionId;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

}
