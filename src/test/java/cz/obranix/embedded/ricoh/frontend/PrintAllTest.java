/*
 * Logs in, starts Print All from the top menu and picks a project, then checks the server, the
 * device and the panel's figures.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J11: Print All in the menu shows the ready jobs' count and cost and releases them all; the device prints them. */
@RunWith(RobolectricTestRunner.class)
public class PrintAllTest {
    @Test
    public void j11_printAllReleasesEveryReadyJob() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        // The Print All title carries 0.40, the total cost of the two ready jobs.
        assertTrue(panel.waitFor(10, () -> panel.screen().contains("title: 0.40 Print All") && panel.screen().contains("extra_text: 2")));
        assertTrue(panel.tap("topmenu_button0"));
        assertTrue(panel.chooseProject("Borealis"));
        assertTrue(panel.waitFor(30, () -> "history".equals(panel.server.job(12).path("state").asText())
                && "history".equals(panel.server.job(13).path("state").asText())));
        assertTrue(panel.waitFor(20, () -> StandInDevice.printed.contains("report.pdf") && StandInDevice.printed.contains("poster.pdf")));
        // With both jobs printed, the ready count falls to 0 and the credit to 5.00 − 0.40 = 4.60.
        assertTrue(panel.waitFor(20, () -> panel.screen().contains("extra_text: 0") && panel.screen().contains("Credit: 4.60")));
    }
}
