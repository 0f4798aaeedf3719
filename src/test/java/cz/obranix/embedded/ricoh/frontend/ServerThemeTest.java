package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import cz.obranix.embedded.core.ThemesManager;
import cz.obranix.embedded.core.device.HddStorage;
import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J49: the server's login QR code shows on the login screen in place of the keypad, and its theme colours the menu's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ServerThemeTest {
    @Test
    public void j49_showsTheServersQrCodeAndTheme() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.screen(), panel.waitForScreen("LoginActivity", 60));
        assertTrue(panel.waitFor(30, () -> panel.server.qrCodesSent() > 0 && panel.find("qr_keypad_check") != null));
        // The QR image must be absent before the tap, so the next check proves the tap itself
        // brought it in place of the keypad.
        assertTrue(panel.find("qr_code") == null && panel.tap("qr_keypad_check"));
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.find("qr_code") instanceof ImageView
                && ((ImageView) panel.find("qr_code")).getDrawable() != null && panel.find("numeric_keypad") == null));
        // The theme has to be on storage before the login, because the menu's colour is checked
        // only once the menu opens.
        assertTrue(panel.waitFor(30, () -> exists(ThemesManager.THEMES_PATH + "/" + ThemesManager.SPRITE_FILE_NAME)));
        // A second tap on the toggle turns the keypad back, so entry_pin can be found again.
        assertTrue(panel.tap("qr_keypad_check"));
        panel.type("entry_pin", "1234");
        panel.tap("login_ok");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        // "My Jobs" is found by its text, not by an id.
        assertEquals(Color.parseColor("#FFCC00"), ((TextView) panel.find("My Jobs")).getCurrentTextColor());
    }

    /**
     * An IOException from storage counts as "not there yet", so waitFor keeps polling until its
     * time runs out instead of failing at once.
     */
    private static boolean exists(String path) {
        try {
            return HddStorage.getInstance().exists(path);
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
