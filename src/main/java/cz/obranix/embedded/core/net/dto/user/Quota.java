package cz.obranix.embedded.core.net.dto.user;

/**
 * Quota part of the user info: whether quotas apply to the user.
 */
public class Quota {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
