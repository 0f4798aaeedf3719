/*
 * Enters the admin menu, edits the settings list in place and confirms it twice. The first confirm
 * uses a port that must be refused. The second uses a new address and port that must be saved and
 * then used.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.ricoh.app.R;
import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J38: the admin menu refuses port 70000 (nothing saved), then saves a new server address and port; the terminal restarts on them (no server there: offline). */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressTest {
    @Test
    public void j38_setsTheServerAddressAndPort() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitForScreen("LoginActivity", 90));
        panel.tap("img_logo");
        panel.type("entry_pin", "1087");
        panel.tap("login_ok");
        assertTrue(panel.waitForScreen("AdminMenuActivity", 10));
        // Row 0 of the admin list holds the server address and row 1 the port, as the edits below
        // show; each row's value field is set directly.
        ListView list = (ListView) panel.find("admin_menu_list");
        // The port is read first so the test can show that the refused save leaves it unchanged.
        int port = PropManager.getInstance().getServerPort();
        ((EditText) ((ViewGroup) list.getChildAt(1)).findViewById(R.id.value)).setText("70000");
        // 70000 is above the highest TCP port, 65535, so the whole save is refused.
        panel.tap("confirm_properties");
        String refused = panel.screen();
        assertTrue(refused, refused.contains("The settings could not be saved."));
        assertEquals(port, PropManager.getInstance().getServerPort());
        panel.tap("OK");
        ((EditText) ((ViewGroup) list.getChildAt(0)).findViewById(R.id.value)).setText("127.0.0.2");
        ((EditText) ((ViewGroup) list.getChildAt(1)).findViewById(R.id.value)).setText("4443");
        // Both rows are rewritten before this confirm, since the port row still held 70000.
        panel.tap("confirm_properties");
        assertTrue(panel.screen().contains("Settings saved."));
        panel.tap("OK");
        boolean offline = panel.waitFor(60, () -> panel.find("login_status") != null
                && ((TextView) panel.find("login_status")).getText().toString().startsWith("Offline mode"));
        // what the panel shows instead, should it not come back offline
        assertTrue("GUI state " + GuiState.get() + "\n" + panel.screen(), offline);
        // The saved values are read back from the properties after the restart.
        assertEquals("127.0.0.2", PropManager.getInstance().getServerName());
        assertEquals(4443, PropManager.getInstance().getServerPort());
    }
}
