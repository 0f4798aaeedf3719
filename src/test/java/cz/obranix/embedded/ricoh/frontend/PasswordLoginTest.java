package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J2: a user name and password typed on the login screen log the user in at the server and the device and open the menu. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    @Test
    public void j2_userNameAndPasswordLoginOpensTheMenu() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        assertTrue(panel.type("entry_name", "alice"));
        assertTrue(panel.type("entry_pin", "alice-pw"));
        assertTrue(panel.tap("login_ok"));
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.screen(), panel.screen().contains("username: Alice Archer"));
        assertTrue(panel.waitFor(10, () -> "MyQUser".equals(StandInDevice.loginUser())));
        assertEquals(List.of("alice login_info 3"), panel.server.logins());
    }
}
