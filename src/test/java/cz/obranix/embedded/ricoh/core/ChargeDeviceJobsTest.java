/*
 * Logs in by PIN, runs Easy Copy on project Apollo and then reads the first statistics record the
 * server received for that copy.
 */
package cz.obranix.embedded.ricoh.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.net.packagelink.PackageLink;
import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J31: an Easy Copy counted by the device becomes a job record whose statistics reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ChargeDeviceJobsTest {
    @Test
    public void j31_chargesADeviceCopyJobToTheServer() throws Exception {
        Panel panel = Panel.start();
        // Before the PIN is typed, PackageLink must report a connection and GuiState must report
        // online; the card tests wait only for the entry_name view.
        assertTrue(panel.waitFor(60, () -> PackageLink.getInstance().isConnected() && GuiState.isOnline()));
        assertTrue(panel.waitForScreen("LoginActivity", 30));
        panel.type("entry_pin", "1234");
        panel.tap("login_ok");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        panel.tap("Easy Copy");
        assertTrue(panel.waitForScreen("ProjectListActivity", 15));
        assertTrue(panel.waitFor(10, () -> panel.find("Apollo") != null));
        assertTrue(panel.tap("Apollo"));
        assertTrue(panel.tap("select_project"));
        assertTrue(panel.waitForScreen("ScanProfileActivity", 15));
        assertTrue(panel.tap("action_ok"));
        // Polls until the server holds at least one statistics record, so get(0) below never reads
        // an empty list.
        assertTrue(panel.waitFor(100, () -> !panel.server.statistics().isEmpty()));
        // Only the first record is inspected: it must name myqUserId 1 as the user and list a COPY
        // entry among its jobs.
        assertEquals("1", panel.server.statistics().get(0).path("user").path("myqUserId").asText());
        assertTrue(panel.server.statistics().get(0).path("jobs").toString().contains("COPY"));
    }
}
