/*
 * Wraps one UserActivityDevice, reached through the printer property, and has no other state.
 */
package cz.obranix.embedded.core.net.dto.user;

public class UserActivity {

    private UserActivityDevice printer;

    public UserActivityDevice getPrinter() {
        return printer;
    }

    public void setPrinter(UserActivityDevice printer) {
        this.printer = printer;
    }
}
