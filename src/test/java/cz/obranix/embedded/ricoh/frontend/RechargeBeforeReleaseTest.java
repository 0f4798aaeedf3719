/*
 * Lowers the account balance before login so that a job cannot be paid for. It then follows the
 * release through the recharge screen and the project pick.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J28: releasing a job that costs more than the credit opens the recharge screen; after a recharge with a code the release goes through. */
@RunWith(RobolectricTestRunner.class)
public class RechargeBeforeReleaseTest {
    @Test
    public void j28_releaseLackingCreditGoesThroughAfterARecharge() throws Exception {
        Panel panel = Panel.start();
        // 0.1 is below the job's cost of 0.30, checked below, and that is what sends print to the
        // recharge screen.
        panel.server.account("credit-alice").put("balance", 0.1);
        assertTrue(panel.logIn("1234"));
        assertTrue(panel.tap("My Jobs"));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") != null));
        assertTrue(panel.tap("report.pdf"));
        assertTrue(panel.waitFor(10, () -> panel.find("Cost: 0.30") != null));
        assertTrue(panel.tap("action_print"));
        assertTrue(panel.waitForScreen("CreditRechargeActivity", 20));
        // Until the recharge, the job must still be ready at the server.
        assertEquals("ready", panel.server.job(12).path("state").asText());
        panel.type("code_entry", "CODE-10");
        panel.tap("action_ok");
        assertTrue(panel.waitFor(15, () -> panel.screen().contains("Credit recharged.")));
        panel.tap("yes");
        assertTrue(panel.chooseProject("Borealis"));
        assertTrue(panel.waitFor(30, () -> "history".equals(panel.server.job(12).path("state").asText())));
        // 10.1 is the starting 0.1 plus the recharge of 10, so the job's cost has not yet been
        // taken when this is read.
        assertEquals(10.1, panel.server.account("credit-alice").path("balance").asDouble(), 0.001);
    }
}
