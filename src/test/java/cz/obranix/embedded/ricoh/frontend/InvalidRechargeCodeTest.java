/*
 * Drives the recharge screen with a code the server rejects, then checks both the panel and the
 * server. After login it reaches the recharge screen through the More submenu, types the code and
 * confirms. It then waits for the refusal message and dismisses it.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rule under J28: a recharge code the server does not know is refused with its message, and the credit stays as it was. */
@RunWith(RobolectricTestRunner.class)
public class InvalidRechargeCodeTest {
    @Test
    public void j28_invalidRechargeCodeIsRefused() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("More"));
        assertTrue(panel.waitFor(10, () -> panel.find("Recharge credit") != null));
        assertTrue(panel.tap("Recharge credit"));
        assertTrue(panel.waitForScreen("CreditRechargeActivity", 20));
        panel.type("code_entry", "CODE-99");
        panel.tap("action_ok");
        assertTrue(panel.waitFor(15, () -> panel.find("Invalid recharge code") != null));
        panel.tap("yes");
        // The dialog must be gone and the credit must still read 5.00, the same figure the server
        // balance is checked against next.
        assertTrue(panel.waitFor(10, () -> !panel.screen().contains("(dialog)") && panel.find("Credit: 5.00") != null));
        assertTrue(panel.activity() instanceof CreditRechargeActivity);
        assertEquals(5.0, panel.server.account("credit-alice").path("balance").asDouble(), 0.001);
    }
}
