/*
 * Sets the server account credit-alice to a zero balance and then logs in by PIN, which must bring
 * up the low-credit prompt. The test accepts it, enters code CODE-10, confirms the following
 * dialog and expects the menu to show Credit: 10.00 and the server account to hold a balance of
 * 10.0.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.net.packagelink.PackageLink;
import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J28: a user out of credit is offered a recharge at login, recharges with a code and is back in the menu with the new credit. */
@RunWith(RobolectricTestRunner.class)
public class CreditRechargeTest {
    @Test
    public void j28_rechargesCreditWithACodeFromTheLowCreditPrompt() throws Exception {
        Panel panel = Panel.start();
        // The balance is zeroed right after start, so it is already zero when the PIN is typed.
        panel.server.account("credit-alice").put("balance", 0.0);
        assertTrue(panel.waitFor(60, () -> PackageLink.getInstance().isConnected() && GuiState.isOnline()));
        assertTrue(panel.waitForScreen("LoginActivity", 30));
        panel.type("entry_pin", "1234");
        panel.tap("login_ok");
        assertTrue(panel.waitFor(30, () -> panel.find("Not enough credit. Recharge now?") != null));
        panel.tap("yes");
        assertTrue(panel.waitForScreen("CreditRechargeActivity", 10));
        panel.type("code_entry", "CODE-10");
        panel.tap("action_ok");
        // The confirmation is recognised by the (dialog) marker in the screen dump together with a
        // yes view.
        assertTrue(panel.waitFor(15, () -> panel.screen().contains("(dialog)") && panel.find("yes") != null));
        panel.tap("yes");
        assertTrue(panel.waitForScreen("MenuActivity", 10));
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.find("Credit: 10.00") != null));
        assertEquals(10.0, panel.server.account("credit-alice").path("balance").asDouble(), 0.001);
    }
}
