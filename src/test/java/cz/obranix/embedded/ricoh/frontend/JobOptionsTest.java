package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J17: the release options of a job selected in My Jobs are listed from the server's dialog with the job's values; a value chosen from an option's list is released with the job, and My Jobs then lists what is left, with nothing selected. */
@RunWith(RobolectricTestRunner.class)
public class JobOptionsTest {
    @Test
    public void j17_releasesTheJobWithTheChosenOption() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("My Jobs"));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") != null));
        assertTrue(panel.tap("report.pdf"));
        assertTrue(panel.tap("action_options"));
        assertTrue(panel.waitForScreen("JobOptionsActivity", 20));
        assertTrue(panel.waitFor(20, () -> panel.find("Duplex") != null));
        assertTrue(panel.screen(), panel.screen().contains("name: Copies\n  value: 1") && panel.screen().contains("value: Black and white")
                && panel.screen().contains("value: Two-sided"));
        assertTrue(panel.tap("Duplex"));
        assertTrue(panel.waitFor(10, () -> panel.find("Two-sided, short edge") != null));
        assertTrue(panel.tap("One-sided"));
        assertTrue(panel.waitFor(10, () -> panel.screen().contains("name: Duplex\n  value: One-sided")));
        assertTrue(panel.tap("action_print"));
        assertTrue(panel.chooseProject("Borealis"));
        assertTrue(panel.waitFor(30, () -> "history".equals(panel.server.job(12).path("state").asText())));
        assertFalse(panel.server.job(12).path("duplex").asBoolean());
        assertTrue(panel.waitFor(20, () -> StandInDevice.printed.contains("report.pdf")));
        // the options screen leaves as confirmed: My Jobs shows its list after the print, with nothing selected
        assertTrue(panel.screen(), panel.waitForScreen("JobListActivity", 20)
                && panel.waitFor(20, () -> panel.find("report.pdf") == null && panel.find("joblist_selected_text") == null));
    }
}
