package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: the guest header logs the server's guest user in; with no guest screen set the menu opens. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
    @Test
    public void j4_guestLoginOpensTheMenu() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        assertTrue(panel.tap("login_header_guest"));
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.screen().contains("username: Guest")));
        assertTrue(panel.waitFor(10, () -> panel.server.terminalStatus().path("userId").asInt() == 3));
    }
}
