/*
 * Shows the status screen for card registration, with a visible back button that returns to job
 * selection. While the screen is resumed it listens for core events. When an event has flag bit 32
 * set, it refreshes the message and then, after a three-second wait on a background thread,
 * switches the GUI state to job selection. The listener is added in onResume and removed in
 * onPause, so only the visible screen reacts.
 */
package cz.obranix.embedded.ricoh.frontend;

import android.os.Bundle;
import android.view.View;

import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.gui.GuiState;

public class RegisterCardActivity extends StatusActivity {
    
    private CoreEvent.CoreEventListenerBase listener;
    
    /**
     * The message is produced by RegisterCardMessageRunnable on the UI thread; this replaces the
     * parent's default, which reads the message from the intent.
     */
    private void updateTextView() { runOnUiThread(new RegisterCardMessageRunnable(this)); }
    
    @Override
    public void prepareStatusMessage() { updateTextView(); }
    
    public void backButtonPressed(View view) {
        GuiState.setIfValid(GuiState.JOB_SELECTION);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Stops setup when the parent's onCreate has already started finishing the activity.
        if(isFinishing()) return;
        
        binding.buttonBack.setVisibility(View.VISIBLE);
        
        listener = eventType -> {
            if(Utils.isAnyFlagSet(eventType, 32)) {
                updateTextView();
                // The wait runs off the event thread, so event delivery is not blocked while the
                // message stays on screen for three seconds.
                Utils.runAsync(() -> {
                    try { Thread.sleep(3000); }
                    catch(InterruptedException ignore) {}
                    GuiState.setIfValid(GuiState.JOB_SELECTION);
                });
            }
        };
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // remove event listener
        CoreEvent.getInstance().removeEventListener(listener);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // add event listener
        CoreEvent.getInstance().addEventListener(listener);
    }
}
