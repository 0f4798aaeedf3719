/*
 * Describes a user record with identity, contact details, credentials, policies and accounts as
 * bean properties that do no copying or checks. Its toString builds a one-line summary, rendering
 * each array field through Utils.arrayToString and the nested policies through its own string
 * form. UserInfo's converting constructor reads a subset of these fields to build a user view.
 */
package cz.obranix.embedded.core.net.dto.user;

import cz.obranix.embedded.core.Utils;

public class OfflineUser {

    /**
     * UserInfo's converting constructor passes this array on unchanged, so both objects share the
     * same array.
     */
    private Account[] accounts;
    private String[] aliases;
    private Card[] cards;
    private String code;
    private Delegate[] delegates;
    private String email;
    private String fullname;
    /**
     * A primitive int, so a user built without an id reads as 0.
     */
    private int id;
    private String lang;
    private String ldapDomain;
    private String notes;
    private String phone;
    private String[] pins;
    /**
     * May be null; UserInfo passes this reference on unchanged as its printer-data policies.
     */
    private Policies policies;
    private String scanStorage;
    private String syncSource;
    private String username;

    public Account[] getAccounts() {
        return accounts;
    }

    public String[] getAliases() {
        return aliases;
    }

    public Card[] getCards() {
        return cards;
    }

    public String getCode() {
        return code;
    }

    public Delegate[] getDelegates() {
        return delegates;
    }

    public String getEmail() {
        return email;
    }

    public String getFullname() {
        return fullname;
    }

    public int getId() {
        return id;
    }

    public String getLang() {
        return lang;
    }

    public String getLdapDomain() {
        return ldapDomain;
    }

    public String getNotes() {
        return notes;
    }

    public String getPhone() {
        return phone;
    }

    public String[] getPins() {
        return pins;
    }

    public Policies getPolicies() {
        return policies;
    }

    public String getScanStorage() {
        return scanStorage;
    }

    public String getSyncSource() {
        return syncSource;
    }

    public String getUsername() {
        return username;
    }

    public void setAccounts(Account[] accounts) {
        this.accounts = accounts;
    }

    public void setAliases(String[] aliases) {
        this.aliases = aliases;
    }

    public void setCards(Card[] cards) {
        this.cards = cards;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDelegates(Delegate[] delegates) {
        this.delegates = delegates;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLdapDomain(String ldapDomain) {
        this.ldapDomain = ldapDomain;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPins(String[] pins) {
        this.pins = pins;
    }

    public void setPolicies(Policies policies) {
        this.policies = policies;
    }

    public void setScanStorage(String scanStorage) {
        this.scanStorage = scanStorage;
    }

    public void setSyncSource(String syncSource) {
        this.syncSource = syncSource;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The output order differs from the declaration order: id and the username come first, then
     * the other string fields, then aliases, delegates, policies, accounts, pins and cards.
     */
    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, so a null one prints as 'null' inside the
        // quotes. Arrays go through Utils.arrayToString. Policies is concatenated directly: a null
        // prints as null, and otherwise the result depends on Policies.toString, which Policies
        // does not override, so it is the default class-name-and-hash form.
        return "OfflineUser{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", fullname='" + fullname + '\'' +
                ", email='" + email + '\'' +
                ", scanStorage='" + scanStorage + '\'' +
                ", lang='" + lang + '\'' +
                ", phone='" + phone + '\'' +
                ", ldapDomain='" + ldapDomain + '\'' +
                ", code='" + code + '\'' +
                ", syncSource='" + syncSource + '\'' +
                ", notes='" + notes + '\'' +
                ", aliases=" + Utils.arrayToString(aliases) +
                ", delegates=" + Utils.arrayToString(delegates) +
                ", policies=" + policies +
                ", accounts=" + Utils.arrayToString(accounts) +
                ", pins=" + Utils.arrayToString(pins) +
                ", cards=" + Utils.arrayToString(cards) +
                '}';
    }
}
