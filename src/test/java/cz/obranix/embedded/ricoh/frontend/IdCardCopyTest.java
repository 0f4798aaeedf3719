/*
 * Takes a card user through ID card copy from the More menu and project Apollo to
 * IdCardCopyActivity. OK is tapped for the front side and again once the back side is asked for.
 * The panel must return to the menu and StandInDevice must hold a completed copy job, combined
 * 2in1, from the contact glass.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J25: ID card copy: the front side read from the glass, the panel asks for the back, then one copy of both sides two-in-one. */
@RunWith(RobolectricTestRunner.class)
public class IdCardCopyTest {
    @Test
    public void j25_idCardCopiesFrontThenBack() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        panel.card("01358086");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("More") && panel.waitFor(10, () -> panel.tap("ID card copy")));
        assertTrue(panel.waitForScreen("ProjectListActivity", 10));
        assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
        assertTrue(panel.waitForScreen("IdCardCopyActivity", 10));
        assertTrue(panel.screen(), panel.screen().contains("front side") && panel.tap("action_ok"));
        // Before the second tap, the screen must mention the back side and contain the line
        // action_ok: OK in full.
        assertTrue(panel.screen(), panel.waitFor(20, () -> panel.screen().contains("back side") && panel.screen().contains("action_ok: OK\n")));
        assertTrue(panel.tap("action_ok"));
        assertTrue(panel.waitForScreen("MenuActivity", 20));
        assertTrue(panel.waitFor(20, () -> StandInDevice.jobs().stream().anyMatch(j -> j.type.equals("copy") && j.status.equals("completed")
                && j.setting("combine").equals("2in1") && j.setting("scanDevice").equals("contact_glass"))));
    }
}
