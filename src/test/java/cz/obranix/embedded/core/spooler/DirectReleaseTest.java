package cz.obranix.embedded.core.spooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J44: the server starts a direct release of a user's job over the TCP link; the terminal releases it and the device prints it. */
@RunWith(RobolectricTestRunner.class)
public class DirectReleaseTest {
    @Test
    public void j44_releasesTheJobsTheServerAsksFor() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitForScreen("LoginActivity", 60));
        assertEquals(0, panel.server.directRelease("alice", 12).path("result").asInt());
        assertTrue(panel.waitFor(30, () -> StandInDevice.printed.contains("report.pdf")));
        assertTrue(panel.waitFor(10, () -> "history".equals(panel.server.jobState(12))));
        assertEquals("ready", panel.server.jobState(13));
    }
}
