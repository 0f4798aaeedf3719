package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16: a job selected in My Jobs opens in the preview with its pages from the server. */
@RunWith(RobolectricTestRunner.class)
public class JobPreviewTest {
    @Test
    public void j16_previewShowsTheJobsPages() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_pin") != null));
        panel.type("entry_pin", "1234");
        panel.tap("login_ok");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("My Jobs"));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") != null));
        assertTrue(panel.tap("report.pdf"));
        assertTrue(panel.tap("action_preview"));
        assertTrue(panel.waitForScreen("JobPreviewActivity", 20));
        assertTrue(panel.waitFor(20, () -> panel.screen().contains("job_name: report.pdf") && panel.screen().contains("page_counter: 1 / 3")));
    }
}
