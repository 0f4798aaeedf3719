package cz.obranix.embedded.core.net.serverlink;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J45: a print stream from the server reaches the device's RAW port through the terminal's print link. */
@RunWith(RobolectricTestRunner.class)
public class PrintStreamTest {
    @Test
    public void j45_forwardsTheServersPrintStreamToTheDevice() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitForScreen("LoginActivity", 60));
        panel.server.printStream(12);
        assertTrue(panel.waitFor(20, () -> StandInDevice.printed.contains("report.pdf")));
        assertTrue(panel.waitForScreen("LoginActivity", 1));
    }
}
