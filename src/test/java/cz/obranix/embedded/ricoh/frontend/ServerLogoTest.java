package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J49: the company logo the server's configuration names is downloaded at the panel's logo size and shown on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ServerLogoTest {
    @Test
    public void j49_showsTheServersLogoOnTheLoginScreen() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.screen(), panel.waitForScreen("LoginActivity", 60));
        assertTrue(panel.waitFor(30, () -> panel.server.logosSent() > 0));
        assertTrue(panel.waitFor(30, () -> panel.find("img_logo") instanceof ImageView
                && ((ImageView) panel.find("img_logo")).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) panel.find("img_logo")).getDrawable()).getBitmap().getWidth() == 410));
    }
}
