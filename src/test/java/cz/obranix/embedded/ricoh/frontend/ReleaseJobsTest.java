package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J13: a job selected in My Jobs is released on the project picked for it; the server streams it and the device prints it; once paid, the panel's credit is the server's balance. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseJobsTest {
    @Test
    public void j13_releasesTheSelectedJobOnTheChosenProject() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("My Jobs"));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") != null));
        assertTrue(panel.tap("report.pdf"));
        assertTrue(panel.tap("action_print"));
        assertTrue(panel.chooseProject("Borealis"));
        assertTrue(panel.waitFor(30, () -> "history".equals(panel.server.job(12).path("state").asText())));
        assertEquals(12, panel.server.job(12).path("projectId").asInt());
        assertTrue(panel.waitFor(20, () -> StandInDevice.printed.contains("report.pdf")));
        assertTrue(panel.waitFor(20, () -> "JobListActivity".equals(panel.activity().getClass().getSimpleName()) && panel.find("report.pdf") == null));
        // paid once the device is idle: the credit on the panel is the server's balance
        assertTrue(panel.waitFor(60, () -> panel.server.account("credit-alice").path("balance").asDouble() < 5.0));
        String credit = String.format(java.util.Locale.ROOT, "Credit: %.2f", panel.server.account("credit-alice").path("balance").asDouble());
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.screen().contains(credit)));
    }
}
