/*
 * Walks through the four tabs of My Jobs for the logged-in user, then deletes both ready jobs and
 * checks that the printed tab still lists its job. Each wait pairs a file expected on the new tab
 * with a file from the previous tab that must be gone. A tab's list therefore has to replace the
 * last one rather than add to it.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: My Jobs lists the user's jobs from the server under the ready, favourite, printed and roaming tabs; a tab opened after an empty one lists its jobs. */
@RunWith(RobolectricTestRunner.class)
public class JobListTest {
    @Test
    public void j12_tabsListTheUsersJobs() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("My Jobs"));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") != null && panel.find("poster.pdf") != null));
        assertFalse(panel.screen().contains("thesis.pdf"));
        assertTrue(panel.tap("joblist_tab_favorite"));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") == null && panel.find("poster.pdf") != null));
        assertTrue(panel.tap("joblist_tab_printed"));
        assertTrue(panel.waitFor(20, () -> panel.find("old-invoice.pdf") != null && panel.find("poster.pdf") == null));
        assertTrue(panel.tap("joblist_tab_roaming"));
        assertTrue(panel.waitFor(20, () -> panel.find("roaming-notes.pdf") != null && panel.find("old-invoice.pdf") == null));
        assertTrue(panel.tap("joblist_tab_ready"));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") != null));
        // Both ready jobs are selected before delete, so the ready tab ends up empty.
        assertTrue(panel.tap("report.pdf") && panel.tap("poster.pdf") && panel.tap("action_delete"));
        assertTrue(panel.waitFor(10, () -> panel.find("Yes") != null) && panel.tap("Yes"));
        // With the ready tab empty, the tabs must still be on screen, so that the next step can
        // open the printed tab after an empty list.
        assertTrue(panel.waitFor(20, () -> panel.find("No jobs") != null && panel.find("joblist_tab_printed") != null));
        assertTrue(panel.tap("joblist_tab_printed"));
        assertTrue(panel.waitFor(20, () -> panel.find("old-invoice.pdf") != null));
    }
}
