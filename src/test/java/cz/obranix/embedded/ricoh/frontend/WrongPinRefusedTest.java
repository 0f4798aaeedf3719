package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** Rule under J2: a PIN the server does not know is refused; the panel says so and is back at the login screen with no session at the server or the device. */
@RunWith(RobolectricTestRunner.class)
public class WrongPinRefusedTest {
    @Test
    public void j2_wrongPinIsRefused() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_pin") != null));
        panel.type("entry_pin", "9999");
        panel.tap("login_ok");
        assertTrue(panel.waitFor(30, () -> panel.screen().contains("status_msg: Login failed")));
        assertTrue(panel.waitFor(30, () -> "LoginActivity".equals(panel.activity().getClass().getSimpleName()) && panel.find("entry_pin") != null));
        assertNull(LoginSessionsManager.getInstance().getGuiSession());
        assertNull(StandInDevice.loginUser());
        assertTrue(panel.server.logins().isEmpty());
        assertTrue(panel.server.openAccountSessions().isEmpty());
    }
}
