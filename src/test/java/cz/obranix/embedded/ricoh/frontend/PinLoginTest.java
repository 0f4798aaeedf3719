/*
 * Logs in with the keypad alone and checks the result on screen, at the device and at the server.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J2: a PIN typed on the login screen's keypad logs the user in at the server and the device and opens the menu. */
@RunWith(RobolectricTestRunner.class)
public class PinLoginTest {
    @Test
    public void j2_pinLoginOpensTheMenu() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        // Taps 1, 2, 3, 4 and OK one key at a time, entering the same PIN that other tests type
        // into entry_pin.
        for (String key : new String[] {"button_1", "button_2", "button_3", "button_4", "button_ok"}) assertTrue(panel.tap(key));
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.waitFor(10, () -> "MyQUser".equals(StandInDevice.loginUser())));
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.screen().contains("username: Alice Archer")));
        // The server's terminal status must name user 1 as the logged-in user; ProjectListTest
        // sees the same id for this user.
        assertTrue(panel.waitFor(10, () -> panel.server.terminalStatus().path("userId").asInt() == 1));
        // Exactly one account session must be open, for credit-alice.
        assertEquals("[credit-alice]", panel.server.openAccountSessions().toString());
    }
}
