package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J37: the admin PIN at the login screen opens the admin menu; its back button leaves admin mode for the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AdminModeTest {
    @Test
    public void j37_entersAndLeavesAdminMode() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitForScreen("LoginActivity", 90));
        panel.tap("img_logo");
        for (char digit : "1087".toCharArray()) panel.tap("button_" + digit);
        panel.tap("login_ok");
        assertTrue(panel.waitForScreen("AdminMenuActivity", 10));
        assertTrue(Terminal.getInstance().isAdminMode());
        panel.tap("header_back");
        assertTrue(panel.waitForScreen("LoginActivity", 60));
        assertFalse(Terminal.getInstance().isAdminMode());
    }
}
