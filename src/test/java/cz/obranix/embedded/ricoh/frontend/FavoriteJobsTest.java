/*
 * Selects report.pdf in My Jobs for a PIN user, taps the favourite action and polls the server's
 * job 12 until its favorite flag reads true.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: a job selected in My Jobs is marked as favourite at the server. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {
    @Test
    public void j15_marksTheSelectedJobAsFavourite() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("My Jobs"));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") != null));
        assertTrue(panel.tap("report.pdf"));
        assertTrue(panel.tap("action_fav"));
        // Jackson's path gives a missing node, not null, when favorite is absent, and asBoolean
        // reads that as false, so the poll keeps waiting.
        assertTrue(panel.waitFor(20, () -> panel.server.job(12).path("favorite").asBoolean()));
    }
}
