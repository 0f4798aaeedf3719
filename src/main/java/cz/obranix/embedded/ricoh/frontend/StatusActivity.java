/*
 * Shows a status message and a logo bitmap. The message comes from the STATUS_MESSAGE parcelable
 * extra of the current intent, or from the Language default when that extra is absent. Subclasses
 * can replace prepareStatusMessage. onResume rebuilds the message each time, and onNewIntent
 * stores the new intent so that a reused activity shows the latest message. When properties are
 * ready and no GUI session exists, a logo click can unlock admin mode.
 */
package cz.obranix.embedded.ricoh.frontend;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.ResourcesManager;
import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.ricoh.app.BuildConfig;
import cz.obranix.embedded.ricoh.app.databinding.ActivityStatusBinding;
import cz.obranix.embedded.ricoh.core.RicohMsg;
import cz.obranix.embedded.ricoh.core.RicohPropManager;

import java.io.IOException;

public class StatusActivity extends RicohActivity {
    
    public static final String STATUS_MESSAGE = "cz.obranix.embedded.ricoh.status.message";
    
    public ActivityStatusBinding binding;
    
    public RicohMsg msg;
    
    /**
     * Called from onResume, which passes msg straight to updateTextView afterwards; overrides rely
     * on that order.
     */
    public void prepareStatusMessage() {
        msg = getIntent().getParcelableExtra(STATUS_MESSAGE);
        if(msg == null) {
            msg = new RicohMsg(Language.getInstance().getMessage());
        }
        Logger.finer(new StringBuilder("Status: msg=").append(msg.text).toString());
    }
    
    public void initAdminMode() {
        // Checked once in onCreate, so a click listener is attached only if the conditions held at
        // creation time.
        if(RicohPropManager.getInstance().isReady()
                && LoginSessionsManager.getInstance().getGuiSession() == null) {
            binding.imgLogo.setOnClickListener(v -> {
                // admin mode
                boolean isDev = BuildConfig.DEBUG;
                // Long.getLong reads the system property "myq-adminMode". It defaults to 1 in
                // debug builds and 0 otherwise, and only the value 1 unlocks admin mode.
                if(Long.getLong("myq-adminMode", isDev ? 1L : 0L) == 1L) {
                    Log.e("ADMIN UNLOCKED", "ADMIN UNLOCKED");
                    GuiState.AdminState.getInstance().unlockAdmin();
                }
            });
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        binding = ActivityStatusBinding.inflate(getLayoutInflater());
        // Must run after inflate, because it attaches the listener to binding.imgLogo.
        initAdminMode();
        setContentView(binding.getRoot());
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in prepareStatusMessage would still return the intent that
        // first started the activity.
        setIntent(intent);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // update status message
        prepareStatusMessage();
        msg.updateTextView(binding.statusMsg);
        // read LOGO bitmap
        try {
            // Reads the bytes of resource 1 for the logo; if the read fails, the error is logged
            // and the message is still shown.
            byte[] bytes = ResourcesManager.getInstance().read(1);
            setLogoBitmap(binding.imgLogo, bytes);
        } catch(IOException e) {
            Logger.error("Can't read LOGO bitmap", e);
        }
    }
}
