package cz.obranix.embedded.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.gui.GuiSwitchReason;
import cz.obranix.embedded.ricoh.host.Panel;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J5 rule: while the server is unreachable a cached user's wrong password, which the directory refuses in the bind, is refused (access denied). */
@RunWith(RobolectricTestRunner.class)
public class OfflineWrongPasswordTest {
    @Test
    public void j5_offlineLoginRefusesAPasswordTheDirectoryRejects() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        Directory directory = new Directory(panel);
        assertTrue(panel.type("entry_name", "alice"));
        assertTrue(panel.type("entry_pin", "alice-pw"));
        assertTrue(panel.tap("login_ok"));
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("button_logout"));
        assertTrue(panel.waitFor(30, () -> panel.find("entry_name") != null && StandInDevice.loginUser() == null));

        panel.server.stop();
        assertTrue(panel.waitFor(60, () -> PropManager.getInstance().isOfflineLoginActive() && PropManager.getInstance().isPasswdLoginActive()
                && panel.find("entry_name") != null));
        AtomicInteger failure = new AtomicInteger();
        GuiState.addListener(new GuiState.GuiStateListenerBase() {
            @Override public void stateChanged(int oldState, int newState) {
                if (newState == GuiState.LOGIN_FAILED) failure.set(GuiSwitchReason.get());
            }
        });
        assertTrue(panel.type("entry_name", "alice"));
        assertTrue(panel.type("entry_pin", "wrong-pw"));
        assertTrue(panel.tap("login_ok"));
        assertTrue(panel.waitFor(30, () -> failure.get() != 0));
        assertEquals(GuiSwitchReason.LOGIN_ACCESS_DENIED, failure.get());
        assertTrue(panel.waitFor(30, () -> GuiState.is(40) && panel.find("entry_name") != null));
        assertNull(LoginSessionsManager.getInstance().getGuiSession());
        assertNull(StandInDevice.loginUser());
        assertEquals(List.of("uid=alice,dc=example,dc=org invalid credentials"), directory.binds);
    }
}
