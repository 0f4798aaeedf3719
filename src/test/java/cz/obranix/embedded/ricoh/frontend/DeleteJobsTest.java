package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: a job selected in My Jobs and deleted after the prompt goes from the server and from the list, and from the selection. */
@RunWith(RobolectricTestRunner.class)
public class DeleteJobsTest {
    @Test
    public void j14_deletesTheSelectedJob() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("My Jobs"));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") != null));
        assertTrue(panel.tap("report.pdf"));
        assertTrue(panel.tap("action_delete"));
        assertTrue(panel.waitFor(10, () -> panel.find("Yes") != null));
        assertTrue(panel.tap("Yes"));
        assertTrue(panel.waitFor(20, () -> panel.server.job(12) == null));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") == null && panel.find("poster.pdf") != null));
        assertTrue(panel.waitFor(20, () -> panel.find("joblist_selected_text") == null && panel.find("joblist_tab_ready") != null));
    }
}
