package cz.obranix.embedded.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J5: while the server is unreachable a cached user logs in with name and password, which the directory the server named accepts in a bind. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePasswordLoginTest {
    @Test
    public void j5_offlinePasswordLoginBindsAtTheDirectory() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        Directory directory = new Directory(panel);
        directory.cacheAliceAndGoOffline();
        directory.login("alice-pw");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.waitFor(10, () -> "MyQUser".equals(StandInDevice.loginUser())));
        assertTrue(panel.waitFor(10, () -> panel.screen().contains("username: Alice Archer")));
        assertTrue(LoginSessionsManager.getInstance().getGuiSession().isOfflineSession());
        assertEquals(List.of("uid=alice,dc=example,dc=org success"), directory.binds);
    }
}
