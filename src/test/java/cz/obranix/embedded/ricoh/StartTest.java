/*
 * Starts the panel and waits until the package link is connected and the GUI reports online. It
 * then checks that the login screen shows its OK button and has no error status view.
 */
package cz.obranix.embedded.ricoh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.net.packagelink.PackageLink;
import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the app boots with the device and the server, is provisioned and shows the login screen online. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void j1_bootsToTheLoginScreenOnline() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> PackageLink.getInstance().isConnected() && GuiState.isOnline()));
        assertTrue(panel.waitForScreen("LoginActivity", 30));
        assertEquals(View.VISIBLE, panel.find("login_ok").getVisibility());
        // find returns null when no view matches, so a null here means no error status is shown.
        assertEquals(null, panel.find("error_status"));
    }
}
