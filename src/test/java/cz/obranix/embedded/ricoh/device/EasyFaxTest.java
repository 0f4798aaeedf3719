/*
 * Runs Easy Fax for a card user on project Apollo, opens the phone book field in CodeBookActivity,
 * adds the Warehouse entry and returns to the profile screen. It then checks that the entry's
 * number fills valueEdit and that the device completes a fax job whose destinationSetting carries
 * that number.
 */
package cz.obranix.embedded.ricoh.device;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J23: Easy Fax from the menu: the recipient picked from the server's phone book in the code book, then a fax job to that number on the device. */
@RunWith(RobolectricTestRunner.class)
public class EasyFaxTest {
    @Test
    public void j23_easyFaxSendsToThePhoneBookNumber() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        panel.card("01358086");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("Easy Fax"));
        assertTrue(panel.waitForScreen("ProjectListActivity", 10));
        assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
        assertTrue(panel.waitForScreen("ScanProfileActivity", 10));
        assertTrue(panel.tap("Phone book"));
        assertTrue(panel.waitForScreen("CodeBookActivity", 10));
        assertTrue(panel.tap("Add item"));
        // Tapping Warehouse is retried through waitFor until tap reports success, with the screen
        // dump as the failure message.
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.tap("Warehouse")));
        assertTrue(panel.tap("select_project") && panel.tap("select_project"));
        assertTrue(panel.waitForScreen("ScanProfileActivity", 10));
        assertTrue(panel.screen(), "+420444555666".contentEquals(((TextView) panel.find("valueEdit")).getText()));
        assertTrue(panel.tap("action_ok"));
        // The number is matched as a JSON fragment inside destinationSetting, so it must appear
        // under the faxNumber key exactly as written, plus sign included.
        assertTrue(panel.waitFor(20, () -> StandInDevice.jobs().stream().anyMatch(j -> j.type.equals("fax") && j.status.equals("completed")
                && j.setting("destinationSetting").contains("\"faxNumber\":\"+420444555666\""))));
    }
}
