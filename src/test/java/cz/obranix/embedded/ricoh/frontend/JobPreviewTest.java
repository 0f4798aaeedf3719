/*
 * Opens report.pdf (job 12 at the server) in the preview, turns a page and prints it on a project.
 * It then opens poster.pdf (job 13), toggles its favourite flag and finally deletes it. Each step
 * is checked at the server as well as on screen.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16: a job selected in My Jobs opens in the preview with its pages from the server; print, favourite and delete from the preview reach the server. */
@RunWith(RobolectricTestRunner.class)
public class JobPreviewTest {
    @Test
    public void j16_previewTurnsPagesPrintsFavouritesAndDeletes() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("My Jobs"));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") != null));
        assertTrue(panel.tap("report.pdf"));
        assertTrue(panel.tap("action_preview"));
        assertTrue(panel.waitForScreen("JobPreviewActivity", 20));
        assertTrue(panel.waitFor(20, () -> panel.screen().contains("job_name: report.pdf") && panel.screen().contains("page_counter: 1 / 3")));
        assertTrue(panel.tap("action_next_page"));
        // The page turn must both move the counter and reach the server, which logs a preview
        // entry beginning with 12/2/.
        assertTrue(panel.waitFor(20, () -> panel.screen().contains("page_counter: 2 / 3") && panel.server.previews().stream().anyMatch(p -> p.startsWith("12/2/"))));
        assertTrue(panel.tap("action_print"));
        assertTrue(panel.waitFor(20, () -> panel.find("Borealis") != null));
        assertTrue(panel.tap("Borealis"));
        assertTrue(panel.tap("select_project"));
        assertTrue(panel.waitFor(30, () -> "history".equals(panel.server.jobState(12))));
        // After the print the preview closes back to My Jobs, where report.pdf is no longer listed
        // as ready.
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") == null && panel.find("joblist_tab_ready") != null));
        assertTrue(panel.tap("poster.pdf"));
        assertTrue(panel.tap("action_preview"));
        assertTrue(panel.waitForScreen("JobPreviewActivity", 20));
        assertTrue(panel.tap("action_fav"));
        assertTrue(panel.tap("action_back"));
        // poster.pdf is listed under the favourite tab in JobListTest, so one tap on action_fav
        // turns the flag off. The wait also needs My Jobs back with action_preview shown.
        assertTrue(panel.waitFor(20, () -> !panel.server.job(13).path("favorite").asBoolean() && panel.find("action_preview") != null));
        assertTrue(panel.tap("action_preview"));
        assertTrue(panel.waitForScreen("JobPreviewActivity", 20));
        assertTrue(panel.tap("action_delete"));
        assertTrue(panel.tap("yes"));
        // Deleting from the preview removes job 13 from the server entirely, so the lookup returns
        // null.
        assertTrue(panel.waitFor(20, () -> panel.server.job(13) == null));
    }
}
