package cz.obranix.embedded.core.log;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J50: the terminal's log lines, logged while it is online, of INFO and above reach the server, and lines below INFO don't. */
@RunWith(RobolectricTestRunner.class)
public class ServerLogTest {
    @Test
    public void j50_sendsTheTerminalsLogLinesToTheServer() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        for (String key : new String[] {"button_1", "button_2", "button_3", "button_4", "button_ok"}) assertTrue(panel.tap(key));
        assertTrue(panel.waitFor(30, () -> panel.server.terminalLog().contains("INFO User 'alice' authenticated.")));
        assertTrue(panel.server.terminalLog().stream().noneMatch(line -> line.startsWith("FINE") || line.startsWith("DEBUG")));
    }
}
