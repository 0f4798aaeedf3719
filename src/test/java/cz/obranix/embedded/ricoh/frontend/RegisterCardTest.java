/*
 * Logs in by PIN, opens Register card from the More submenu and presents a card number at the
 * reader. It then checks the server's card list and the message the register screen left.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cz.obranix.embedded.ricoh.app.R;
import cz.obranix.embedded.ricoh.host.Panel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: the menu's Register card action takes the next card held to the reader and registers it at the server for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class RegisterCardTest {
    @Test
    public void j9_registersACardForTheLoggedInUser() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        assertTrue(panel.type("entry_pin", "1234"));
        assertTrue(panel.tap("login_ok"));
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("More"));
        assertTrue(panel.waitFor(10, () -> panel.tap("Register card")));
        assertTrue(panel.waitForScreen("RegisterCardActivity", 30));
        // The register activity is kept here because it closes back to the menu; its status text
        // is read from it afterwards.
        Activity register = panel.activity();
        panel.card("04440001");
        assertTrue(panel.waitFor(30, () -> panel.server.cards("alice").contains("04440001")));
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertEquals("The card was registered.", ((TextView) register.findViewById(R.id.status_msg)).getText().toString());
        // The new card comes after the one alice already had, 01358086, which is the card
        // RequiredProfileFieldTest logs in with.
        assertEquals(List.of("01358086", "04440001"), panel.server.cards("alice"));
    }
}
