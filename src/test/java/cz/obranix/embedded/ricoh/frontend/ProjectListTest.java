/*
 * Selects report.pdf (job 12) in My Jobs and asks to print it, then works the project list that
 * comes up before the release.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: the project list before a release is filtered by the server, a project marked favourite there is saved, and the selected one goes with the release. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListTest {
    @Test
    public void j18_filtersFavouritesAndSelectsTheProjectOfTheRelease() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("My Jobs"));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") != null));
        assertTrue(panel.tap("report.pdf"));
        assertTrue(panel.tap("action_print"));
        assertTrue(panel.waitForScreen("ProjectListActivity", 20));
        assertTrue(panel.waitFor(10, () -> panel.find("Borealis") != null));
        // Typing alone is followed by the done action on the field. The wait then needs Cassini
        // left on its own, with Apollo and Borealis filtered out.
        assertTrue(panel.type("project_filter", "cas"));
        assertTrue(panel.done("project_filter"));
        assertTrue(panel.waitFor(20, () -> panel.find("Cassini") != null && panel.find("Apollo") == null && panel.find("Borealis") == null));
        // The favourite mark is set while Cassini is the only project listed, and before it is
        // selected.
        assertTrue(panel.tap("project_favorite"));
        assertTrue(panel.tap("Cassini"));
        assertTrue(panel.tap("select_project"));
        assertTrue(panel.waitFor(30, () -> "history".equals(panel.server.jobState(12))));
        // Cassini has id 13 at the server, whereas Borealis in ReleaseJobsTest gives 12.
        assertEquals(13, panel.server.job(12).path("projectId").asInt());
        // favoriteOf holds user ids; [1] is the logged-in user, the id PinLoginTest sees in the
        // terminal status.
        assertTrue(panel.waitFor(20, () -> panel.server.project(13).path("favoriteOf").toString().equals("[1]")));
    }
}
