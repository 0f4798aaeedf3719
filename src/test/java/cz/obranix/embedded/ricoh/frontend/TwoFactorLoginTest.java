package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.net.serverlink.ServerLink;
import cz.obranix.embedded.ricoh.host.Panel;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J2: with two factors required, a card held to the reader opens the PIN form, and card and PIN together log the user in. */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorLoginTest {
    @Test
    public void j2_cardAndPinLoginOpensTheMenu() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        AtomicBoolean backOnline = new AtomicBoolean();
        ServerLink.getInstance().addServerStateListener(new ServerLink.ServerStateListenerBase() {
            @Override public void stateChanged(boolean online) {
                backOnline.set(online);
            }
        });
        // the server requires the card as first factor; its forced provisioning restarts the terminal's package link
        panel.server.config().put("loginIdCardRequired", true);
        panel.server.provision("127.0.0.1", 11108);
        assertTrue(panel.waitFor(60, backOnline::get));
        assertTrue(panel.waitFor(30, () -> PropManager.getInstance().isTwoFactorLoginEnabled() && panel.find("entry_pin") == null));
        panel.card("01358086");
        assertTrue(panel.waitFor(30, () -> panel.find("entry_pin") != null));
        assertTrue(panel.type("entry_pin", "1234"));
        assertTrue(panel.tap("login_ok"));
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.screen(), panel.screen().contains("username: Alice Archer"));
        assertTrue(panel.waitFor(10, () -> "MyQUser".equals(StandInDevice.loginUser())));
        assertEquals(List.of("alice login_info 4"), panel.server.logins());
    }
}
