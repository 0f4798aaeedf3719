/*
 * Stores alice through an online login with the LDAP directory set up, takes the server offline
 * and logs in with a wrong password. The directory's refused bind must become an access-denied
 * login failure that leaves no session. The recorded binds hold only that one refused bind, which
 * also shows the earlier online login made no bind at the directory.
 */
package cz.obranix.embedded.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        directory.cacheAliceAndGoOffline();
        // Holds the GuiSwitchReason read at the moment of the LOGIN_FAILED transition. Its value
        // stays 0 until a failure is seen, and the wait below relies on that.
        AtomicInteger failure = new AtomicInteger();
        GuiState.addListener(new GuiState.GuiStateListenerBase() {
            @Override public void stateChanged(int oldState, int newState) {
                if (newState == GuiState.LOGIN_FAILED) failure.set(GuiSwitchReason.get());
            }
        });
        directory.login("wrong-pw");
        assertTrue(panel.waitFor(30, () -> failure.get() != 0));
        assertEquals(GuiSwitchReason.LOGIN_ACCESS_DENIED, failure.get());
        assertTrue(panel.waitFor(30, () -> GuiState.is(40) && panel.find("entry_name") != null));
        assertNull(LoginSessionsManager.getInstance().getGuiSession());
        assertNull(StandInDevice.loginUser());
        assertEquals(List.of("uid=alice,dc=example,dc=org invalid credentials"), directory.binds);
    }
}
