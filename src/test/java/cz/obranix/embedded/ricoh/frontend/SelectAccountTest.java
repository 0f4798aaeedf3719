/*
 * Logs in by PIN as a user with several accounts, picks one on the account screen and checks the
 * header and the server's open sessions.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: a user with several accounts picks one after login; its payment session opens and the menu follows. */
@RunWith(RobolectricTestRunner.class)
public class SelectAccountTest {
    @Test
    public void j7_selectedAccountOpensTheMenu() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        assertTrue(panel.type("entry_pin", "5678"));
        assertTrue(panel.tap("login_ok"));
        assertTrue(panel.waitForScreen("SelectAccountActivity", 30));
        // The wait lets the account list fill before the tap.
        assertTrue(panel.waitFor(5, () -> panel.find("Bob's quota") != null));
        assertTrue(panel.tap("Bob's quota"));
        assertTrue(panel.tap("select_account"));
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.screen().contains("Bob Baker • Bob's quota")));
        // Only the chosen account's session, quota-bob, is open; none is opened for the others.
        assertEquals("[quota-bob]", panel.server.openAccountSessions().toString());
    }
}
