/*
 * Opens My account from the More menu for a PIN user, replaces the e-mail shown there and saves
 * with OK. After the menu returns, the stored value is read from the server's user record for
 * alice.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: "My account" in the menu shows the user's profile from the server; an edited e-mail is stored there. */
@RunWith(RobolectricTestRunner.class)
public class EditAccountTest {
    @Test
    public void j30_editsTheUsersEmailAtTheServer() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("More"));
        assertTrue(panel.waitFor(10, () -> panel.find("My account") != null));
        assertTrue(panel.tap("My account"));
        assertTrue(panel.waitForScreen("EditAccountActivity", 15));
        assertTrue(panel.waitFor(20, () -> panel.find("alice@example.org") != null));
        assertTrue(panel.type("alice@example.org", "alice@lab.example.org"));
        assertTrue(panel.tap("action_ok"));
        assertTrue(panel.waitForScreen("MenuActivity", 15));
        assertEquals("alice@lab.example.org", panel.server.user("alice").path("email").asText());
    }
}
