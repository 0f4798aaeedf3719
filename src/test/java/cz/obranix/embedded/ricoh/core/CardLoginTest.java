/*
 * Drives a card login through Panel and checks it in three places: the menu's user line, the user
 * StandInDevice reports as logged in, and the userId in the server's terminal status.
 */
package cz.obranix.embedded.ricoh.core;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J3: a card held to the device's reader logs its owner in and opens the menu. */
@RunWith(RobolectricTestRunner.class)
public class CardLoginTest {
    @Test
    public void j3_cardAtTheReaderOpensTheMenu() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        panel.card("01358086");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        // The screen dump is the failure message, so a mismatch shows what the menu displayed
        // instead.
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.screen().contains("username: Alice Archer")));
        assertTrue(panel.waitFor(10, () -> "MyQUser".equals(StandInDevice.loginUser())));
        assertTrue(panel.waitFor(10, () -> panel.server.terminalStatus().path("userId").asInt() == 1));
    }
}
