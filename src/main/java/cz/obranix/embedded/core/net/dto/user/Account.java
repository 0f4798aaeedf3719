/*
 * Holds one account as plain bean properties, with a getter and setter per field and no validation
 * or copying, so the provider array and the limits object are shared with whoever sets or reads
 * them. The only computed value is whether recharging is available.
 */
package cz.obranix.embedded.core.net.dto.user;

public class Account {

    private Integer groupId;
    private AccountLimit limits;
    /**
     * A primitive, so an account built without this value reads as 0.0 rather than null.
     */
    private double minCredit;
    private String name;
    private RechargeProvider[] rechargeProviders;
    private String reference;
    private String type;

    public Integer getGroupId() {
        return groupId;
    }

    public AccountLimit getLimits() {
        return limits;
    }

    public double getMinCredit() {
        return minCredit;
    }

    public String getName() {
        return name;
    }

    public RechargeProvider[] getRechargeProviders() {
        return rechargeProviders;
    }

    public String getReference() {
        return reference;
    }

    public String getType() {
        return type;
    }

    /**
     * True only for a non-null array with at least one provider; a null array and an empty array
     * both read as disabled.
     */
    public boolean isRechargeEnabled() {
        return rechargeProviders != null && rechargeProviders.length > 0;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public void setLimits(AccountLimit limits) {
        this.limits = limits;
    }

    public void setMinCredit(double minCredit) {
        this.minCredit = minCredit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRechargeProviders(RechargeProvider[] rechargeProviders) {
        this.rechargeProviders = rechargeProviders;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setType(String type) {
        this.type = type;
    }
}
