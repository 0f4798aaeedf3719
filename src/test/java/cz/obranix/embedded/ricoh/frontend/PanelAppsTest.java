/*
 * Opens two device apps from the More submenu, each after a project is picked. It checks the
 * intents the panel started to confirm that the copy app and then the launcher came up.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J34: the menu opens the device's own copy app, and unlocks the panel to its launcher, with the user's permissions set at the device. */
@RunWith(RobolectricTestRunner.class)
public class PanelAppsTest {
    @Test
    public void j34_opensTheDevicesCopyAppWithTheUsersPermissions() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("More") && panel.tap("Panel copy"));
        assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
        assertTrue(panel.waitFor(10, () -> started(panel, "jp.co.velralio.advop.smartcopy")));
        // Once the copy app is up, the device must hold the user's permissions for full-colour
        // large copies and for scanning.
        assertTrue(StandInDevice.permissions().isCopyFullColorLarge() && StandInDevice.permissions().getScan());

        assertTrue(panel.waitForScreen("MenuActivity", 10) && panel.tap("Unlock panel"));
        assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
        assertTrue(panel.waitFor(10, () -> started(panel, "com.android.launcher")));
    }

    /**
     * Scans every intent the panel has started for one aimed at the given package, so the order of
     * the starts does not matter.
     */
    private static boolean started(Panel panel, String appPackage) {
        for (Intent intent : panel.othersStarted) if (appPackage.equals(intent.getComponent().getPackageName())) return true;
        return false;
    }
}
