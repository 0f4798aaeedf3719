package cz.obranix.embedded.core.net;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J6: the server logs a user in and out over the terminal's TCP link (START_EXTERNAL_LOGIN / START_EXTERNAL_LOGOUT). */
@RunWith(RobolectricTestRunner.class)
public class ExternalLoginTest {
    @Test
    public void j6_serverStartedLoginAndLogout() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitForScreen("LoginActivity", 90));
        serverSide(() -> panel.server.externalLogin("alice"));
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.screen().contains("Alice Archer"));
        assertTrue(LoginSessionsManager.getInstance().getGuiSession() != null);
        assertTrue(panel.waitFor(10, () -> "MyQUser".equals(StandInDevice.loginUser())));
        serverSide(() -> panel.server.externalLogout(1));
        assertTrue(panel.waitForScreen("LoginActivity", 30));
        assertTrue(panel.waitFor(10, () -> StandInDevice.loginUser() == null));
    }

    interface ServerCall { void run() throws Exception; }

    /** The server's command waits for the terminal's reply, and the terminal works on the main thread the test runs on: the server acts from its own thread. */
    private static void serverSide(ServerCall call) {
        new Thread(() -> {
            try {
                call.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
