/*
 * Logs in and out twice, once with the menu's logout button and once with the device's own button.
 * Each time it checks that the panel is back at login and the device no longer holds a user.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J8: the menu's logout button and the device's own logout button end the session at the device and the server. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Test
    public void j8_logoutButtonsEndTheSession() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        login(panel);
        assertTrue(panel.tap("button_logout"));
        assertTrue(panel.waitForScreen("LoginActivity", 30));
        // The menu button must also close every account session and leave the terminal idle at the
        // server.
        assertTrue(panel.waitFor(10, () -> StandInDevice.loginUser() == null && panel.server.openAccountSessions().isEmpty()));
        assertTrue(panel.waitFor(10, () -> panel.server.terminalStatus().path("idle").asBoolean()));

        login(panel);
        panel.logoutButton();
        assertTrue(panel.waitForScreen("LoginActivity", 30));
        assertTrue(panel.waitFor(10, () -> StandInDevice.loginUser() == null && !panel.server.terminalStatus().has("userId")));
    }

    /**
     * Logs in by PIN and waits until the device reports the user MyQUser, so each logout starts
     * from a full session.
     */
    private static void login(Panel panel) {
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.waitFor(10, () -> "MyQUser".equals(StandInDevice.loginUser())));
    }
}
