package cz.obranix.embedded.core.devicelink;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;
import standin.peer.PeerTerminal;

/**
 * J48: alice's job held on the follow queue of another terminal (the peer stand-in at 127.0.0.2) is listed in her My Jobs here:
 * the app's JOBS_GET goes out through the device's UDP service, the peer answers over the device link (TCP 10030).
 * Its release can't run on one machine: JOBS_PRINT goes to the peer's 10030, which the app itself holds on all addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFollowMeTest {
    @Test
    public void j48_listsAFollowJobOfTheOtherTerminal() throws Exception {
        Panel panel = Panel.start();
        int follow = PeerTerminal.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_pin") != null));
        try (Socket s = new Socket(PeerTerminal.ADDRESS, follow)) {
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
    }
}
