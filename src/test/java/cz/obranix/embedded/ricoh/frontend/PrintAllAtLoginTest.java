package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.net.packagelink.PackageLink;
import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J11: with print-all after login set by the server, the login screen's print-all box (checked) releases every ready job at login. */
@RunWith(RobolectricTestRunner.class)
public class PrintAllAtLoginTest {
    @Test
    public void j11_printAllBoxAtLoginReleasesEveryReadyJob() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_pin") != null));
        assertTrue(panel.waitFor(60, () -> PackageLink.getInstance().isConnected()));
        int subscriptions = panel.server.packageSubscriptions();
        panel.server.config().put("printAllAfterLogin", true).put("projectsEnabled", false);
        panel.server.provision("127.0.0.1", 11108);
        assertTrue(panel.waitFor(90, () -> panel.server.packageSubscriptions() > subscriptions && GuiState.isOnline()
                && PackageLink.getInstance().isConnected() && panel.find("entry_pin") != null && !panel.screen().contains("Offline")));
        assertTrue(panel.screen(), panel.screen().contains("printall_check: Print all jobs after login [checked]"));
        panel.type("entry_pin", "1234");
        panel.tap("login_ok");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.waitFor(30, () -> "history".equals(panel.server.job(12).path("state").asText())
                && "history".equals(panel.server.job(13).path("state").asText())));
        assertTrue(panel.waitFor(20, () -> StandInDevice.printed.contains("report.pdf") && StandInDevice.printed.contains("poster.pdf")));
    }
}
