/*
 * Enters the admin menu from the login screen, starts a reset and watches the GUI state for the
 * restart.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.core.gui.GuiState;
import java.util.concurrent.atomic.AtomicBoolean;
import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J41: the admin menu's reset clears the terminal's jobs and restarts it (offline, then online again); admin mode stays. */
@RunWith(RobolectricTestRunner.class)
public class ResetAppTest {
    @Test
    public void j41_resetsTheApplication() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitForScreen("LoginActivity", 90));
        // Each admin test here taps the logo before the PIN on its way into AdminMenuActivity.
        panel.tap("img_logo");
        panel.type("entry_pin", "1087");
        panel.tap("login_ok");
        assertTrue(panel.waitForScreen("AdminMenuActivity", 10));
        // The listener is added only once the admin menu is up, so offline states during startup
        // are not counted. Any later state that is not online sets the flag.
        AtomicBoolean wentOffline = new AtomicBoolean();
        GuiState.addListener(new GuiState.GuiStateListenerBase() {
            @Override public void stateChanged(int oldState, int newState) {
                if (!GuiState.isOnline(newState)) wentOffline.set(true);
            }
        });
        panel.tap("Reset application");
        assertTrue(panel.waitFor(30, wentOffline::get));
        // After going offline the terminal must come back online, and the admin menu must be
        // showing again within 5 seconds.
        assertTrue(panel.waitFor(90, GuiState::isOnline));
        assertTrue(panel.waitForScreen("AdminMenuActivity", 5));
    }
}
