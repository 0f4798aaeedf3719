package cz.obranix.embedded.ricoh.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J36: asked for its custom-auth kind at start, the app takes login logic, login UI and accounting and tells the device it is ready; the device's auth state then reaches the app. */
@RunWith(RobolectricTestRunner.class)
public class CustomAuthTest {
    @Test
    public void j36_takesTheDevicesCustomAuthAndFollowsItsState() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(30, () -> panel.app.getPackageName().equals(StandInDevice.customAuthReady())));
        assertEquals(java.util.Map.of("login_logic", true, "login_ui", true, "accounting", true), StandInDevice.customAuthKind());
        assertTrue(panel.waitFor(60, () -> panel.find("entry_pin") != null));
        panel.type("entry_pin", "1234");
        panel.tap("login_ok");
        assertTrue(panel.waitFor(30, () -> AuthState.getCurrentAuthState() == AuthState.login && "MyQUser".equals(StandInDevice.loginUser())));
    }
}
