/*
 * Holds per-user permission and enforcement flags plus an access-level string. Most flags are
 * primitive booleans that default to false when unset. The two storage flags are boxed Booleans
 * that stay null when unset, so they have three states: allowed, denied and not given. Getters for
 * the boxed pair use the get prefix and the primitives use the is prefix.
 */
package cz.obranix.embedded.core.net.dto.user;

public class Policies {

    /**
     * A free-form string; no set of accepted values is enforced here.
     */
    private String accessLevel;
    private boolean allowJobHistory;
    private boolean allowJobModification;
    private boolean allowRemoteJobs;
    /**
     * Copy and colour copy are separate flags; nothing here makes colour copying depend on copying
     * in general.
     */
    private boolean copy;
    private boolean copyColor;
    private boolean fax;
    private boolean forceBW;
    private boolean forceDuplex;
    private boolean forceTonerSave;
    private boolean print;
    private boolean scan;
    /**
     * Callers must check for null before unboxing, because converting a null Boolean to boolean
     * throws NullPointerException.
     */
    private Boolean storeToBox;
    private Boolean storeToUsb;

    public String getAccessLevel() {
        return accessLevel;
    }

    public Boolean getStoreToBox() {
        return storeToBox;
    }

    public Boolean getStoreToUsb() {
        return storeToUsb;
    }

    public boolean isAllowJobHistory() {
        return allowJobHistory;
    }

    public boolean isAllowJobModification() {
        return allowJobModification;
    }

    public boolean isAllowRemoteJobs() {
        return allowRemoteJobs;
    }

    public boolean isCopy() {
        return copy;
    }

    public boolean isCopyColor() {
        return copyColor;
    }

    public boolean isFax() {
        return fax;
    }

    public boolean isForceBW() {
        return forceBW;
    }

    public boolean isForceDuplex() {
        return forceDuplex;
    }

    public boolean isForceTonerSave() {
        return forceTonerSave;
    }

    public boolean isPrint() {
        return print;
    }

    public boolean isScan() {
        return scan;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setAllowJobHistory(boolean allowJobHistory) {
        this.allowJobHistory = allowJobHistory;
    }

    public void setAllowJobModification(boolean allowJobModification) {
        this.allowJobModification = allowJobModification;
    }

    public void setAllowRemoteJobs(boolean allowRemoteJobs) {
        this.allowRemoteJobs = allowRemoteJobs;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void setCopyColor(boolean copyColor) {
        this.copyColor = copyColor;
    }

    public void setFax(boolean fax) {
        this.fax = fax;
    }

    public void setForceBW(boolean forceBW) {
        this.forceBW = forceBW;
    }

    public void setForceDuplex(boolean forceDuplex) {
        this.forceDuplex = forceDuplex;
    }

    public void setForceTonerSave(boolean forceTonerSave) {
        this.forceTonerSave = forceTonerSave;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public void setScan(boolean scan) {
        this.scan = scan;
    }

    /**
     * Passing null puts the setting back to not given, a state the primitive setters cannot
     * express.
     */
    public void setStoreToBox(Boolean storeToBox) {
        this.storeToBox = storeToBox;
    }

    public void setStoreToUsb(Boolean storeToUsb) {
        this.storeToUsb = storeToUsb;
    }
}
