/*
 * Sets bob's quota counter to 99 before login, logs bob in with PIN 5678, picks his quota account
 * and copies through Easy Copy under project Apollo. The server's counter reaching 100 shows the
 * copy was paid from the quota. Back in the menu the quota shows as spent and Easy Copy is gone.
 * Logout must then close the account session that the login opened at the server.
 */
package cz.obranix.embedded.ricoh.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.net.packagelink.PackageLink;
import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J29: a quota session opens at the server, pays a device copy with its last free page, then blocks copies, and closes at logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountingSessionTest {
    @Test
    public void j29_quotaSessionPaysACopyThenBlocksAndFinishesAtLogout() throws Exception {
        Panel panel = Panel.start();
        ((com.fasterxml.jackson.databind.node.ObjectNode) panel.server.account("quota-bob").withArray("quotas").get(0)).put("counterValue", 99.0);
        assertTrue(panel.waitFor(60, () -> PackageLink.getInstance().isConnected() && GuiState.isOnline()));
        assertTrue(panel.waitForScreen("LoginActivity", 30));
        panel.type("entry_pin", "5678");
        panel.tap("login_ok");
        assertTrue(panel.waitForScreen("SelectAccountActivity", 30));
        assertTrue(panel.waitFor(5, () -> panel.find("Bob's quota") != null));
        panel.tap("Bob's quota");
        panel.tap("select_account");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        // Exactly one session is open after the account is chosen, and it is quota-bob's.
        assertEquals("[quota-bob]", panel.server.openAccountSessions().toString());
        assertTrue(panel.tap("Easy Copy"));
        assertTrue(panel.waitForScreen("ProjectListActivity", 15));
        assertTrue(panel.waitFor(10, () -> panel.find("Apollo") != null));
        panel.tap("Apollo");
        panel.tap("select_project");
        assertTrue(panel.waitForScreen("ScanProfileActivity", 15));
        panel.tap("action_ok");
        // Comparing with == against 100.0 works because 99.0 plus one page is exact in double
        // arithmetic.
        assertTrue(panel.waitFor(100, () -> panel.server.account("quota-bob").path("quotas").path(0).path("counterValue").asDouble() == 100.0));
        panel.tap("action_back");
        assertTrue(panel.waitForScreen("MenuActivity", 15));
        // The spent quota line and the missing Easy Copy entry show that copying is blocked once
        // the quota is used up.
        assertTrue(panel.waitFor(15, () -> panel.find("Monthly pages • Pages: spent") != null && panel.find("Easy Copy") == null));
        assertTrue(panel.tap("button_logout"));
        assertTrue(panel.waitFor(30, () -> panel.server.openAccountSessions().isEmpty()));
    }
}
