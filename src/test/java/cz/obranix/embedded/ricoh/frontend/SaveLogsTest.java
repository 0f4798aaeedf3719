/*
 * Enters the admin menu with the keypad and announces a temporary directory as inserted media. It
 * exports the log onto that directory, then opens the log viewer.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.DeviceBroadcasts;

/** J40: in the admin menu, a USB drive put into the panel offers "Store logs to USB", which writes the terminal's log onto it; "View logs" shows the log. */
@RunWith(RobolectricTestRunner.class)
public class SaveLogsTest {
    @Test
    public void j40_savesTheLogsToAUsbDriveAndShowsThem() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitForScreen("LoginActivity", 90));
        panel.tap("img_logo");
        // Taps the digits one key at a time as button_1, button_0 and so on.
        for (char digit : "1087".toCharArray()) panel.tap("button_" + digit);
        panel.tap("login_ok");
        assertTrue(panel.waitForScreen("AdminMenuActivity", 10));
        // Before any media arrives, the menu asks for a drive instead of offering the export.
        assertTrue(panel.find("Insert a USB drive or SD card.") != null);
        File usb = Files.createTempDirectory("usb").toFile();
        // The directory's path is announced to the panel as the media location, so the export
        // writes into it.
        DeviceBroadcasts.media(1, usb.getPath());
        assertTrue(panel.waitFor(10, () -> panel.find("Store logs to USB") != null));
        panel.tap("Store logs to USB");
        assertTrue(panel.screen(), panel.waitFor(30, () -> panel.find("Logs exported") != null));
        File[] logs = usb.listFiles((dir, name) -> name.endsWith(".log"));
        // Exactly one non-empty .log file must have been written to the directory.
        assertTrue(logs.length == 1 && logs[0].length() > 0);
        panel.tap("View logs");
        assertTrue(panel.waitForScreen("LogViewerActivity", 10));
        // The viewer must show the log, including the line that records the export just made.
        assertTrue(panel.waitFor(30, () -> panel.find("log") instanceof TextView && ((TextView) panel.find("log")).getText().toString().contains("Log export finished.")));
    }
}
