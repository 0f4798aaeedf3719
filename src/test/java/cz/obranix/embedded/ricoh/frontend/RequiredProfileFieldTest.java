/*
 * Logs in by card and starts Easy Scan on a project, then clears a custom field on the scan
 * profile before confirming.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J26's rule: a required profile field left empty stops the scan with a message naming it. */
@RunWith(RobolectricTestRunner.class)
public class RequiredProfileFieldTest {
    @Test
    public void emptiedRequiredFieldBlocksTheScan() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        panel.card("01358086");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("Easy Scan"));
        assertTrue(panel.waitForScreen("ProjectListActivity", 10));
        assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
        assertTrue(panel.waitForScreen("ScanProfileActivity", 10));
        // The field emptied here is the one the expected message names, File name.
        assertTrue(panel.waitFor(10, () -> panel.tap("custom_fields")) && panel.type("value", ""));
        assertTrue(panel.tap("action_ok"));
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.screen().contains("Fill in the field File name.")));
        // The refusal must stop everything before anything is sent: no job at the device and no
        // scan at the server.
        assertTrue(StandInDevice.jobs().isEmpty() && panel.server.submittedScans().isEmpty());
    }
}
