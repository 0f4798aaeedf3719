/*
 * Sends a job for alice to the hold port, logs in with PIN 1234, finds the job in My Jobs and
 * prints it from there under project Borealis. The check that nothing printed before the release
 * shows the hold queue keeps a job until a user releases it, whereas the direct queue prints at
 * once.
 */
package cz.obranix.embedded.core.spooler;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J42: a job sent to the hold queue (RAW port 10011) is listed in its user's My Jobs and, released there, printed on the device. */
@RunWith(RobolectricTestRunner.class)
public class LocalSpoolingTest {
    @Test
    public void j42_listsAHeldJobInMyJobsAndReleasesIt() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_pin") != null));
        // The spooler port may not be open yet at start, so send is retried until it connects.
        assertTrue(panel.waitFor(30, () -> DirectPrintQueueTest.send(Spooler.RAW_HOLD_PORT, "alice", "held.txt")));
        panel.type("entry_pin", "1234");
        panel.tap("login_ok");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("My Jobs"));
        assertTrue(panel.waitFor(20, () -> panel.find("held.txt") != null));
        assertTrue(StandInDevice.printed.stream().noneMatch(n -> n.contains("held.txt")));
        assertTrue(panel.tap("held.txt"));
        assertTrue(panel.tap("action_print"));
        assertTrue(panel.chooseProject("Borealis"));
        assertTrue(panel.waitFor(30, () -> StandInDevice.printed.stream().anyMatch(n -> n.contains("held.txt"))));
        // After printing, the app returns to the job list, and the released job no longer appears
        // in it.
        assertTrue(panel.waitFor(20, () -> "JobListActivity".equals(panel.activity().getClass().getSimpleName()) && panel.find("held.txt") == null));
    }
}
