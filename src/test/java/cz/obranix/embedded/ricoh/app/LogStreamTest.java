/*
 * Connects to the log stream port once the login screen is up and reads lines until one mentions
 * an application state transition. It then checks that this line carries a timestamp made of eight
 * digits, a space and hh:mm:ss.mmm.
 */
package cz.obranix.embedded.ricoh.app;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J50: the log stream service sends a TCP client on port 55109 the terminal's timestamped log lines. */
@RunWith(RobolectricTestRunner.class)
public class LogStreamTest {
    @Test
    public void j50_streamsTheLogToATcpClient() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitForScreen("LoginActivity", 90));
        try (Socket client = new Socket("127.0.0.1", 55109)) {
            // The 60-second timeout bounds each readLine, so a silent stream fails the test with
            // an exception instead of hanging it.
            client.setSoTimeout(60_000);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            String line;
            // A null line means the stream closed before the wanted line arrived, and the
            // assertion below then fails.
            do line = in.readLine(); while (line != null && !line.contains("Application state transition"));
            assertTrue(line != null && line.matches(".*\\d{8} \\d\\d:\\d\\d:\\d\\d\\.\\d{3}.*"));
        }
    }
}
