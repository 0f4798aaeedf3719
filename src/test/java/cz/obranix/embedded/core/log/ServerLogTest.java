package cz.obranix.embedded.core.log;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J50: the terminal's log lines of INFO and above reach the server, and lines below INFO don't. */
@RunWith(RobolectricTestRunner.class)
public class ServerLogTest {
    @Test
    public void j50_sendsTheTerminalsLogLinesToTheServer() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitForScreen("LoginActivity", 60));
        assertTrue(panel.waitFor(20, () -> panel.server.terminalLog().contains("INFO Server link going online.")));
        assertTrue(panel.server.terminalLog().stream().noneMatch(line -> line.startsWith("FINE") || line.startsWith("DEBUG")));
    }
}
