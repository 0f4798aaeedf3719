/*
 * Runs Easy Print for a PIN user against the server's remote storage: it opens Reports, deletes
 * minutes.pdf after the Yes prompt, then prints budget.pdf through its options screen and project
 * Apollo. The deletion is checked at the server and in the list, the print through
 * StandInDevice.printed, and the panel must end on EasyPrintActivity.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J19: Easy Print browses the server's remote storage, deletes a file, and prints another with its release options on a project. */
@RunWith(RobolectricTestRunner.class)
public class EasyPrintTest {
    @Test
    public void j19_browsesDeletesAndPrintsRemoteFiles() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("Easy Print"));
        assertTrue(panel.waitForScreen("EasyPrintActivity", 20));
        assertTrue(panel.waitFor(20, () -> panel.tap("Reports")));
        assertTrue(panel.waitFor(20, () -> panel.find("minutes.pdf") != null));
        assertTrue(panel.tap("minutes.pdf") && panel.tap("action_delete"));
        assertTrue(panel.waitFor(10, () -> panel.tap("Yes")));
        // Both must hold in the same poll: the server has no file minutes and the list no longer
        // shows minutes.pdf.
        assertTrue(panel.waitFor(20, () -> panel.server.file("minutes") == null && panel.find("minutes.pdf") == null));
        assertTrue(panel.tap("budget.pdf") && panel.tap("action_options"));
        assertTrue(panel.waitForScreen("EasyPrintJobOptionsActivity", 20));
        assertTrue(panel.waitFor(20, () -> panel.find("Two-sided") != null));
        assertTrue(panel.tap("action_print"));
        assertTrue(panel.waitForScreen("ProjectListActivity", 20));
        assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
        assertTrue(panel.waitFor(60, () -> StandInDevice.printed.contains("budget.pdf")));
        // The current activity is read once, right after the print is seen, with no wait.
        assertEquals("EasyPrintActivity", panel.activity().getClass().getSimpleName());
    }
}
