/*
 * Starts Easy Fax on project Apollo for a card user and taps OK without choosing a recipient. The
 * profile screen must then ask for the Recipient field, and StandInDevice must hold no jobs at
 * all.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** Rule under J23: an Easy Fax with no recipient number is refused on the profile screen, and no fax job reaches the device. */
@RunWith(RobolectricTestRunner.class)
public class FaxRecipientRequiredTest {
    @Test
    public void faxWithoutRecipientIsRefused() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        panel.card("01358086");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("Easy Fax"));
        assertTrue(panel.waitForScreen("ProjectListActivity", 10));
        assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
        assertTrue(panel.waitForScreen("ScanProfileActivity", 10));
        assertTrue(panel.tap("action_ok"));
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.screen().contains("Fill in the field Recipient.")));
        // The empty-jobs check runs as soon as the message appears, with no wait, so it covers
        // only the jobs recorded by then; the job list is the failure message.
        assertTrue(StandInDevice.jobs().toString(), StandInDevice.jobs().isEmpty());
    }
}
