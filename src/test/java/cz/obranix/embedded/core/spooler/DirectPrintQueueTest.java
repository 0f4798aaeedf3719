package cz.obranix.embedded.core.spooler;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J43: a job sent to the direct queue (RAW port 10010) by a known user is printed on the device at once and paid at the server. */
@RunWith(RobolectricTestRunner.class)
public class DirectPrintQueueTest {
    /** A print client sends a one-page PJL job to the terminal's spooler port; false while the port is closed. */
    static boolean send(int port, String user, String name) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            OutputStream out = s.getOutputStream();
            out.write(("\u001b%-12345X@PJL JOB NAME=\"" + name + "\"\r\n@PJL SET USERNAME=\"" + user + "\"\r\n@PJL ENTER LANGUAGE=PCL\r\n"
                    + name + " page 1\f\u001b%-12345X@PJL EOJ\r\n\u001b%-12345X").getBytes(StandardCharsets.ISO_8859_1));
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Test
    public void j43_printsADirectQueueJobOnTheDevice() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitForScreen("LoginActivity", 60));
        assertTrue(panel.waitFor(30, () -> send(Spooler.RAW_DIRECT_PORT, "alice", "direct.txt")));
        assertTrue(panel.waitFor(30, () -> StandInDevice.printed.stream().anyMatch(n -> n.contains("direct.txt"))));
        assertTrue(panel.waitForScreen("LoginActivity", 1));
        // Paid at the server by the data file's price list: 0.10 a mono print page.
        assertTrue(panel.waitFor(60, () -> Math.abs(panel.server.account("credit-alice").path("balance").asDouble() - 4.9) < 0.001));
    }
}
