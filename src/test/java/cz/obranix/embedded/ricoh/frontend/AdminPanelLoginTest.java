/*
 * Enters admin mode from the login screen by tapping the logo and typing PIN 1087, then taps the
 * admin menu's Administrator login item. Success is read in two places: StandInDevice's logged-in
 * user becomes admin, and Panel's othersStarted holds an intent with the home category.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J39: the admin menu's administrator login logs the device's administrator in and opens the device's launcher. */
@RunWith(RobolectricTestRunner.class)
public class AdminPanelLoginTest {
    @Test
    public void j39_logsTheAdministratorIntoTheNativePanel() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitForScreen("LoginActivity", 90));
        panel.tap("img_logo");
        panel.type("entry_pin", "1087");
        panel.tap("login_ok");
        assertTrue(panel.waitForScreen("AdminMenuActivity", 10));
        panel.tap("Administrator login");
        assertTrue(panel.waitFor(10, () -> "admin".equals(StandInDevice.loginUser())));
        assertTrue(panel.othersStarted.stream().anyMatch(i -> i.hasCategory(Intent.CATEGORY_HOME)));
    }
}
