package cz.obranix.embedded.core.devicelink;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.core.spooler.Spooler;
import cz.obranix.embedded.ricoh.host.Panel;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;
import standin.peer.PeerTerminal;

/**
 * J48: alice's job held on the follow queue of another terminal (the peer stand-in, in a network namespace of its own) is listed
 * in her My Jobs here: the app's JOBS_GET goes out through the device's UDP service, the peer answers over the device link (TCP 10030).
 * Released there, the JOBS_PRINT makes the peer send the job to this device's RAW port.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFollowMeTest {
    @Test
    public void j48_printsAFollowJobOfTheOtherTerminal() throws Exception {
        PeerTerminal.start();
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_pin") != null));
        try (Socket s = new Socket(PeerTerminal.ADDRESS, Spooler.RAW_FOLLOW_PORT)) {
            s.getOutputStream().write(("\u001b%-12345X@PJL JOB NAME=\"follow.txt\"\r\n@PJL SET USERNAME=\"alice\"\r\n@PJL ENTER LANGUAGE=PCL\r\n"
                + "follow.txt page 1\f\u001b%-12345X@PJL EOJ\r\n\u001b%-12345X").getBytes(StandardCharsets.ISO_8859_1));
        }
        panel.type("entry_pin", "1234");
        panel.tap("login_ok");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("My Jobs"));
        assertTrue(panel.waitFor(30, () -> panel.find("follow.txt") != null));
        assertTrue(PeerTerminal.jobs.values().stream().allMatch(j -> j.getPrintedTime() == 0));
        assertTrue(StandInDevice.printed.stream().noneMatch(n -> n.contains("follow.txt")));
        assertTrue(panel.tap("follow.txt"));
        assertTrue(panel.tap("action_print"));
        assertTrue(panel.chooseProject("Borealis"));
        assertTrue(panel.waitFor(30, () -> StandInDevice.printed.stream().anyMatch(n -> n.contains("follow.txt"))));
        assertTrue(PeerTerminal.jobs.values().stream().allMatch(j -> j.getPrintedTime() != 0));
        assertTrue(panel.waitFor(20, () -> "JobListActivity".equals(panel.activity().getClass().getSimpleName()) && panel.find("follow.txt") == null));
    }
}
