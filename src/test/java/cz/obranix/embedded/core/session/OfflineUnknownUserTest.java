/*
 * Goes offline with no earlier online login, so no user has been stored. It then enters PIN 5678
 * and expects a refusal: a LOGIN_FAILED state change, a return to the PIN field, no GUI session
 * and no user logged in at the device.
 */
package cz.obranix.embedded.core.session;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.ricoh.host.Panel;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J5 rule: while the server is unreachable only users cached at an earlier online login get in; another user's PIN is refused. */
@RunWith(RobolectricTestRunner.class)
public class OfflineUnknownUserTest {
    @Test
    public void j5_offlineLoginRefusesAnUncachedUser() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        panel.server.stop();
        assertTrue(panel.waitFor(60, () -> PropManager.getInstance().isOfflineLoginActive() && panel.find("entry_pin") != null));
        AtomicBoolean failed = new AtomicBoolean();
        // The listener is registered before the PIN is typed, so the LOGIN_FAILED transition
        // cannot be missed. The AtomicBoolean carries the flag from the listener to the lambda the
        // test waits on.
        GuiState.addListener(new GuiState.GuiStateListenerBase() {
            @Override public void stateChanged(int oldState, int newState) {
                if (newState == GuiState.LOGIN_FAILED) failed.set(true);
            }
        });
        assertTrue(panel.type("entry_pin", "5678"));
        assertTrue(panel.tap("login_ok"));
        assertTrue(panel.waitFor(30, failed::get));
        // After the failure the GUI must reach state 40 with the PIN field shown again.
        assertTrue(panel.waitFor(30, () -> GuiState.is(40) && panel.find("entry_pin") != null));
        // Together with the next check, this shows the refusal left no session behind on the
        // terminal or on the device.
        assertNull(LoginSessionsManager.getInstance().getGuiSession());
        assertNull(StandInDevice.loginUser());
    }
}
