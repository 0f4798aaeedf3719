package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J35: the app list shows the configured classic copier (a legacy shortcut the device installed); launching it gives the device a new billing label for the user. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    @Test
    public void j35_launchesAConfiguredLegacyAppWithItsBillingCode() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.waitFor(10, () -> "MyQUser".equals(StandInDevice.loginUser())));
        String atLogin = StandInDevice.billing();
        assertTrue(panel.tap("More") && panel.tap("Applications"));
        assertTrue(panel.waitForScreen("AppListActivity", 10) && panel.tap("Copier (Classic)"));
        assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
        assertTrue(panel.waitFor(10, () -> panel.othersStarted.stream().anyMatch(i -> "standin.device.classic".equals(i.getComponent().getPackageName()))));
        assertTrue(panel.waitFor(10, () -> StandInDevice.billing().startsWith("1/") && !StandInDevice.billing().equals(atLogin)));
        assertNotEquals("1/null", StandInDevice.billing());
    }
}
