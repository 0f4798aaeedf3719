/*
 * Takes a card user through Easy Copy on project Apollo to the copy profile screen and edits the
 * copies field by several routes before starting the job. The field is typed to 100, replaced by a
 * single 5 key press, typed to 1 and raised twice with plus, so the device's copy job must carry 3
 * copies, collated.
 */
package cz.obranix.embedded.ricoh.device;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J21: Easy Copy from the menu: on the copy profile's screen the copies typed (100, selected and overtyped with 5, then 1) and set with plus, then a copy job of that many copies on the device, counted to the user. */
@RunWith(RobolectricTestRunner.class)
public class EasyCopyTest {
    @Test
    public void j21_easyCopyRunsACopyJobOnTheDevice() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.screen(), panel.waitFor(60, () -> panel.find("entry_name") != null));
        panel.card("01358086");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("Easy Copy"));
        assertTrue(panel.waitForScreen("ProjectListActivity", 10));
        assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
        assertTrue(panel.waitForScreen("ScanProfileActivity", 10));
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.screen().contains("dialog_title: Easy Copy")));
        EditText value = (EditText) panel.find("value");
        assertTrue(panel.screen(), panel.type("value", "100"));
        // With all of 100 selected, the 5 key press replaces the text, and the check for value: 5
        // followed by a newline rules out a longer value such as 1005.
        value.selectAll();
        value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        panel.pump();
        assertTrue(panel.screen(), panel.screen().contains("value: 5\n") && panel.type("value", "1"));
        assertTrue(panel.screen(), panel.tap("plus") && panel.tap("plus"));
        // Worked number: typed 1 plus two taps of plus gives 3, which the screen must show before
        // OK is tapped.
        assertTrue(panel.screen(), panel.waitFor(5, () -> panel.screen().contains("value: 3")) && panel.tap("action_ok"));
        assertTrue(panel.waitFor(20, () -> StandInDevice.jobs().stream().anyMatch(j -> j.type.equals("copy") && j.status.equals("completed"))));
        // Only the first job in StandInDevice's list is read, so the settings check relies on the
        // completed copy being the first job recorded.
        StandInDevice.Job copy = StandInDevice.jobs().iterator().next();
        assertTrue(copy.setting("copies").equals("3") && copy.setting("sheetCollate").equals("collated"));
    }
}
