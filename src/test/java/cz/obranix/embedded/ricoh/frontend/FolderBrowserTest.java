/*
 * Starts Scan to folder on project Apollo for a PIN user, which must open FolderBrowserActivity.
 * The listing must show Reports but not readme.txt. The test enters Scans and starts the scan,
 * then checks the server's first submission and its form.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: a scan profile with a browsable folder field opens the folder browser; the folder chosen there goes to the server with the scan. */
@RunWith(RobolectricTestRunner.class)
public class FolderBrowserTest {
    @Test
    public void j20_browsesForTheScanTargetFolder() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("Scan to folder"));
        assertTrue(panel.waitForScreen("ProjectListActivity", 10));
        assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
        assertTrue(panel.waitForScreen("FolderBrowserActivity", 20));
        assertTrue(panel.waitFor(20, () -> panel.find("Reports") != null));
        // readme.txt is checked before Scans is tapped, so the check covers only the first
        // listing.
        assertTrue(panel.screen(), panel.find("readme.txt") == null && panel.tap("Scans"));
        assertTrue(panel.waitFor(20, () -> panel.screen().contains("dialog_title: Folder/Scans")));
        assertTrue(panel.tap("start_scan"));
        assertTrue(panel.waitFor(40, () -> !panel.server.submittedScanForms().isEmpty()));
        assertTrue(panel.server.submittedScans().toString(), panel.server.submittedScans().get(0).startsWith("4: "));
        // The whole fields object is compared as text, so any extra field fails; field 1 must hold
        // scans.
        assertEquals("{\"1\":\"scans\"}", panel.server.submittedScanForms().get(0).path("profile").path("fields").toString());
    }
}
