package cz.obranix.embedded.ricoh.job;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J32: a paper jam the device reports keeps the logout pending on the logout-prohibited screen, which lists it until it is cleared. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {
    @Test
    public void j32_deviceErrorsAreListedForLogout() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.waitFor(10, () -> "MyQUser".equals(StandInDevice.loginUser())));
        StandInDevice.error("copy", "media_jam");
        assertTrue(panel.waitFor(10, () -> DeviceStateHandler.INSTANCE.getMfpIsActive()));
        assertTrue(panel.tap("button_logout"));
        // The confirm dialog may show only after a pump, so the tap on "yes" is retried inside
        // waitFor until it finds the view.
        assertTrue(panel.waitFor(10, () -> panel.tap("yes")));
        assertTrue(panel.waitForScreen("LogoutActivity", 30));
        assertTrue(panel.waitFor(10, () -> panel.find("Paper jam.") != null && panel.find("Copier") != null));
        assertTrue(panel.waitFor(10, () -> StandInDevice.loginUser() == null));

        // A null reason clears the error raised above.
        StandInDevice.error("copy", null);
        assertTrue(panel.waitFor(10, () -> panel.find("Paper jam.") == null));
        assertTrue(panel.tap("button_logout"));
        assertTrue(panel.waitForScreen("LoginActivity", 30));
    }
}
