/*
 * Runs Easy Scan for a card user on project Apollo, then waits first for a completed scanner job
 * on StandInDevice and then for a scan submission at the server.
 */
package cz.obranix.embedded.ricoh.device;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J22: Easy Scan from the menu: a scan job on the device, its scanned file submitted to the server for the profile's destinations. */
@RunWith(RobolectricTestRunner.class)
public class EasyScanTest {
    @Test
    public void j22_easyScanSubmitsTheScannedFileToTheServer() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        panel.card("01358086");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("Easy Scan"));
        assertTrue(panel.waitForScreen("ProjectListActivity", 10));
        assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
        assertTrue(panel.waitForScreen("ScanProfileActivity", 10));
        assertTrue(panel.tap("action_ok"));
        assertTrue(panel.waitFor(20, () -> StandInDevice.jobs().stream().anyMatch(j -> j.type.equals("scanner") && j.status.equals("completed"))));
        assertTrue(panel.waitFor(20, () -> !panel.server.submittedScans().isEmpty()));
        // The first submission must be 2: followed by scan-, one or more digits, -1, a dot and
        // word characters, as in 2: scan-123-1.pdf; the whole list is the failure message.
        assertTrue(panel.server.submittedScans().toString(), panel.server.submittedScans().get(0).matches("2: scan-\\d+-1\\.\\w+"));
    }
}
