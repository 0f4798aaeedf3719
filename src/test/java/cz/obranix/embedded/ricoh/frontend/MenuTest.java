/*
 * Logs in and reads the top menu, then opens the More submenu and returns with Back.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: the menu is built from the user's terminal actions, with the account's credit; a submenu opens and Back returns. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void j10_menuShowsTheUsersActionsAndSubmenus() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        String top = panel.screen();
        // The header joins the user's name and account with a bullet, and the credit caption shows
        // 5.00.
        assertTrue(top, top.contains("username: Alice Archer • Alice's credit") && top.contains("caption: Credit: 5.00"));
        // extra_text: 2 is the ready-job count; PrintAllTest sees it fall to 0 once both jobs
        // print.
        assertTrue(top, top.contains("title: My Jobs") && top.contains("title: More") && top.contains("extra_text: 2"));
        assertTrue(panel.tap("More"));
        assertTrue(panel.waitFor(5, () -> panel.find("Recharge credit") != null && panel.find("username").toString() != null));
        // Inside the submenu the header shows the submenu's name, More, in place of the user.
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.screen().contains("username: More") && panel.screen().contains("title: Register card")));
        assertTrue(panel.tap("action_back"));
        assertTrue(panel.waitFor(5, () -> panel.find("My Jobs") != null));
    }
}
