package cz.obranix.embedded.core.net.dto.user;

/**
 * A user whose jobs the session user may print.
 */
public class Delegate {

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
