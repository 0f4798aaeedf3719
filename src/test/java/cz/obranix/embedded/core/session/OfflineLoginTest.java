/*
 * Checks PIN login while offline. An online login with PIN 1234 stores the user, logout returns to
 * the PIN field, and stopping the server then puts the terminal into offline login mode, where the
 * same PIN opens a reduced menu. The steps must run in this order, since the offline attempt
 * relies on the user that the earlier online login stored.
 */
package cz.obranix.embedded.core.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J5: a user who logged in online logs in with the same PIN while the server is unreachable and gets the offline menu. */
@RunWith(RobolectricTestRunner.class)
public class OfflineLoginTest {
    @Test
    public void j5_offlineLoginWithACachedPin() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        assertTrue(panel.type("entry_pin", "1234"));
        assertTrue(panel.tap("login_ok"));
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.screen().contains("Easy Copy"));
        assertTrue(panel.tap("button_logout"));
        // Waiting for the device's login user to clear makes sure logout has finished before the
        // server is stopped.
        assertTrue(panel.waitFor(30, () -> panel.find("entry_pin") != null && StandInDevice.loginUser() == null));

        panel.server.stop();
        assertTrue(panel.waitFor(60, () -> PropManager.getInstance().isOfflineLoginActive() && panel.find("entry_pin") != null));
        assertTrue(panel.type("entry_pin", "1234"));
        assertTrue(panel.tap("login_ok"));
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.waitFor(10, () -> "MyQUser".equals(StandInDevice.loginUser())));
        String menu = panel.screen();
        // Easy Copy shows in the online menu but must be absent offline, while My jobs and the
        // user's full name still show.
        assertTrue(menu, menu.contains("username: Alice Archer") && menu.contains("My jobs") && !menu.contains("Easy Copy"));
        assertTrue(LoginSessionsManager.getInstance().getGuiSession().isOfflineSession());
    }
}
