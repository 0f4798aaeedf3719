package cz.obranix.embedded.core.net.serverlink;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J47: a job that reaches the server while My Jobs is open is announced over the platform websocket and the list shows it. */
@RunWith(RobolectricTestRunner.class)
public class JobNotificationsTest {
    @Test
    public void j47_jobListNoticeRefreshesMyJobs() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("My Jobs"));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") != null));
        panel.server.receiveJob(1, 16, "minutes.pdf", 2);
        assertTrue(panel.screen(), panel.waitFor(30, () -> panel.find("minutes.pdf") != null));
    }
}
