/*
 * Drives the device login screen and keeps it in step with configuration. On resume it registers a
 * core-event listener and a resource listener; each re-reads the QR code and logo resources,
 * refreshes cached login settings and rebuilds the views on the UI thread. The layout is chosen
 * from the PIN, password, two-factor, guest and card-waiting settings: card-only, PIN with
 * on-screen keypad, name plus password, or the second step after a card. User and guest logins are
 * handed to Terminal on the async queue, while admin mode reuses the PIN field and checks it
 * against the configured admin PIN. An idle timer, restarted by typing and interaction, clears the
 * last card on timeout; listeners and the timer are removed again in onPause.
 */
package cz.obranix.embedded.ricoh.frontend;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import cz.obranix.embedded.core.AsyncTaskQueue;
import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.ResourcesManager;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.IdcReader;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.ricoh.app.R;
import cz.obranix.embedded.ricoh.app.databinding.ActivityLoginBinding;
import cz.obranix.embedded.ricoh.core.RicohGuiManager;
import cz.obranix.embedded.ricoh.core.RicohIdcReader;
import cz.obranix.embedded.ricoh.core.RicohLanguage;
import cz.obranix.embedded.ricoh.core.RicohMsg;
import cz.obranix.embedded.ricoh.core.RicohPropManager;
import cz.obranix.embedded.ricoh.core.RicohResourcesManager;
import cz.obranix.embedded.ricoh.core.RicohThemesManager;

import java.io.IOException;

/**
 * Login activity to handle login on embedded devices.
 */
public class LoginActivity extends RicohActivity {
    /**
     * intent extra identifier to access preset admin_mode.
     */
    public static final String ADMIN_MODE = "ADMIN_MODE";

    /**
     * Keep Theme Id.
     */
    private static String themeId = null;
    /**
     * CoreEventListener.
     */
    private CoreEvent.CoreEventListenerBase eventListener;
    /**
     * ResourceListener.
     */
    private RicohResourcesManager.ResourceListener resourceListener;
    /**
     * Keep information if pin login is enabled.
     */
    private boolean isPin;
    /**
     * Keep information if password login is active.
     */
    private boolean isPass;
    /**
     * Keep information if it is two factor login.
     */
    private boolean isTwoFactor;
    /**
     * Keep information whether there is card waiting.
     */
    private boolean cardWaiting;
    /**
     * Keep information if guest login is enabled.
     */
    private boolean isGuest;
    /**
     * Keep information if print all after login
     * is enabled.
     */
    private boolean isPrintAll;
    /**
     * Show QR code instead of keypad.
     */
    private boolean showQrCode;
    /**
     * Idle timer.
     */
    private final IdleTimer idleTimer = new IdleTimer(this, () -> {
        // Runs only when the idle timer expires. Dropping adminEntry first makes the following
        // refresh show the normal login screen rather than the admin PIN entry.
        Logger.debug("Time is up; resetting login screen");
        adminEntry = false;
        clearLastCard(null);
    });
    /**
     * During regular login, it not set.
     * Switches after call to admin login screen.
     */
    private boolean adminEntry;
    /**
     * Warning text to be shown on warning of attended licences.
     */
    private String licenseWarning;
    /**
     * Warning text to be shown on warning of license special edition.
     */
    private String licenseEdition;

    /**
     * Inflated in onCreate; every other method reads it, so none of them may run before onCreate.
     */
    private ActivityLoginBinding binding;

    /**
     * UI Configuration changed.
     */
    private void configurationChanged() {
        // Resource index 0 is used as the QR code and index 1 as the logo. Both are read on the
        // calling thread, which may be a listener thread, and only the property refresh and view
        // update are posted to the UI thread. If either read throws, nothing on screen changes and
        // only the error is logged.
        try {
            byte[] qr = ResourcesManager.getInstance().read(0);
            byte[] logo = ResourcesManager.getInstance().read(1);
            runOnUiThread(() -> {
                updateProperties();
                updateUi(qr, logo);
            });
        } catch (IOException e) {
            Logger.error("Error reading data for qrCode or logo", e);
        }
    }

    /**
     * Has the theme changed?
     */
    private void hasThemeChanged() {
        // themeId is static, so it persists across instances of this activity. Any theme id change
        // is stored, but only a switch between white and non-white theme restarts the app from
        // InitActivity.
        String receivedThemeId = PropManager.getInstance().getThemeId();
        if (!Utils.compare(themeId, receivedThemeId)) {
            themeId = receivedThemeId;
            if (isWhiteTheme() != RicohThemesManager.getInstance().isWhiteTheme()) {
                setWhiteTheme(RicohThemesManager.getInstance().isWhiteTheme());
                themeFlavorHasChanged();
            }
        }
    }

    /**
     * Login admin.
     * @param pin Admin pin.
     */
    private void loginAdmin(String pin) {
        // On success the error text is cleared and Terminal enters admin mode; on failure the
        // error line is shown and the PIN field is emptied for a new attempt. pin must be
        // non-null.
        if (pin.equals(PropManager.getInstance().getAdminPin())) {
            binding.errorStatus.setText("");
            Terminal.getInstance().enterAdminMode();
        } else {
            RicohMsg msg = new RicohMsg(Language.Gui.str("MSG_LOGIN_FAILED"), 3, null);
            binding.statusWrapper.setVisibility(View.VISIBLE);
            binding.errorStatus.setVisibility(View.VISIBLE);
            msg.updateTextView(binding.errorStatus);
            binding.entryPin.setText("");
        }
    }

    /**
     * Set form according to current settings.
     * @param pin Is pin enabled.
     * @param pass Is password enabled.
     */
    private void setForm(boolean pin, boolean pass) {
        // Four cases: password with two-factor hides the name and lets the PIN field open the
        // keyboard; PIN only hides the name and blocks the keyboard; neither gives the card-only
        // screen; password without two-factor changes nothing and keeps the layout updateUi set
        // up.
        if (pass && isTwoFactor) {
            binding.entryName.setVisibility(View.GONE);
            binding.entryPin.setOnTouchListener(null);
        } else if (!pass) {
            binding.entryName.setVisibility(View.GONE);
            if (pin) {
                // Consuming every touch keeps the system keyboard closed, so digits reach the
                // field only through the numeric keypad and typeNumKey.
                binding.entryPin.setOnTouchListener((v, e) -> {
                    // Do not open keyboard!
                    return true;
                });
            } else {
                // Neither PIN nor password login: show only the card login hint and QR code
                binding.entryPin.setOnTouchListener(null);
                binding.entryPin.setVisibility(View.GONE);
                binding.loginOk.setVisibility(View.GONE);
                binding.numericKeypad.setVisibility(View.GONE);
                binding.qrKeypadCheck.setVisibility(View.GONE);
                binding.statusWrapper.setVisibility(View.GONE);
                binding.textCardLogin.setVisibility(View.VISIBLE);
                binding.qrCode.setVisibility(View.VISIBLE);
                binding.movePrintAllDown.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the hidden view, so toggling between keypad
     * and QR code does not shift the rest of the layout.
     */
    private void switchQrCodeKeypad(boolean showQrCode) {
        binding.numericKeypad.setVisibility(showQrCode ? View.INVISIBLE : View.VISIBLE);
        binding.qrCode.setVisibility(showQrCode ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Theme change detected and flavor has changed. Therefore, we need to restart from InitActivity.
     */
    private void themeFlavorHasChanged() {
        // finishAffinity closes this task's activities before InitActivity starts, so no activity
        // built with the old theme flavor stays on the back stack.
        finishAffinity();
        startActivity(new Intent(getBaseContext(), InitActivity.class));
    }

    private void updateProperties() {
        // These cached values are read by updateUi, so configurationChanged runs this method
        // first. showQrCode is true only when the default login method is exactly "qrcode"; a null
        // value gives false.
        isPin = PropManager.getInstance().isPinLoginEnabled();
        isPass = PropManager.getInstance().isPasswdLoginActive();
        isTwoFactor = PropManager.getInstance().isTwoFactorLoginEnabled();
        cardWaiting = IdcReader.getInstance().isCardReady();
        isGuest = PropManager.getInstance().isGuestLoginActive();
        isPrintAll = PropManager.getInstance().isPrintAllAfterLoginEnabled();
        showQrCode = "qrcode".equals(PropManager.getInstance().getLoginMethodDefault());
        licenseWarning = PropManager.getInstance().getLicenseWarning();
        licenseEdition = PropManager.getInstance().getLicenseSpecialEdition();
        // Called last because it may finish this activity and restart the app.
        hasThemeChanged();
    }

    /**
     * Update the UI.
     * @param qr QR code.
     * @param logo Logo.
     */
    private void updateUi(byte[] qr, byte[] logo) {
        // Every refresh first resets the views to the full login layout and then narrows it, so
        // the result never depends on whether the admin or card-only screen was shown before.
        // setForm has to come after these defaults.
        binding.imgLogo.setVisibility(View.VISIBLE);
        binding.loginOk.setText(Language.Gui.str("BTN_OK"));
        binding.loginOk.setVisibility(View.VISIBLE);
        binding.entryName.setHint(Language.Gui.str("LBL_USER_NAME"));
        binding.entryPin.setVisibility(View.VISIBLE);

        binding.entryName.setText("");
        binding.entryPin.setText("");
        binding.entryName.setCustomSelectionActionModeCallback(new NoCopyPasteMenu());
        binding.entryPin.setCustomSelectionActionModeCallback(new NoCopyPasteMenu());
        binding.entryName.setVisibility(View.VISIBLE);
        binding.statusWrapper.setVisibility(View.VISIBLE);
        binding.errorStatus.setVisibility(View.VISIBLE);
        binding.loginStatus.setVisibility(View.VISIBLE);
        binding.loginStatus.setText(Language.getInstance().getUserLoginHint(GuiState.get()).text);
        binding.textCardLogin.setVisibility(View.GONE);
        binding.entryPin.setHint(Language.getInstance().getLoginPasswdHint());
        binding.numericKeypad.setVisibility(View.VISIBLE);
        binding.qrCode.setVisibility(View.GONE);

        binding.qrKeypadCheck.setVisibility(View.VISIBLE);
        // The toggle always starts checked here; the saved QR/keypad choice is applied further
        // down only when the toggle stays usable.
        binding.qrKeypadCheck.setChecked(true);
        binding.buttonBack.setVisibility(View.GONE);
        binding.printallCheck.setText(Language.Gui.str("LBL_PRINT_ALL_AFTER_LOGIN"));
        binding.printallCheck.setTextOn(Language.Gui.str("LBL_PRINT_ALL_AFTER_LOGIN"));
        binding.printallCheck.setTextOff(Language.Gui.str("LBL_PRINT_ALL_AFTER_LOGIN"));
        // Writing the checked state through printAllJobsChecked makes each refresh switch
        // print-all-after-login back on in the properties, not only on screen.
        binding.printallCheck.setChecked(true);
        printAllJobsChecked(binding.printallCheck);
        binding.movePrintAllDown.setVisibility(View.GONE);

        // Set license warning
        if(Utils.isNullOrEmpty(licenseWarning)) {
            binding.licenseWarning.setVisibility(View.GONE);
        } else {
            binding.licenseWarning.setText(licenseWarning);
            binding.licenseWarning.setVisibility(View.VISIBLE);
        }

        // Set license special edition warning
        if(Utils.isNullOrEmpty(licenseEdition)) {
            binding.licenseEdition.setVisibility(View.GONE);
        } else {
            binding.licenseEdition.setText(licenseEdition);
            binding.licenseEdition.setVisibility(View.VISIBLE);
        }

        // The message always goes to the card-login hint; the error line shows it only when it is
        // an error and is hidden otherwise.
        RicohMsg msg = new RicohMsg(Language.getInstance().getMessage());
        msg.updateTextView(binding.textCardLogin);
        if (msg.isError()) {
            msg.updateTextView(binding.errorStatus);
        } else {
            binding.errorStatus.setVisibility(View.GONE);
        }

        // Example: with two-factor on and no card waiting, setForm(false, false) gives the
        // card-only screen; once a card is waiting, the back button appears, the toggle hides and
        // the PIN and password settings decide the form for the second step.
        if (!isTwoFactor || cardWaiting) {
            if (isTwoFactor) {
                binding.buttonBack.setVisibility(View.VISIBLE);
                binding.qrKeypadCheck.setVisibility(View.GONE);
            }
            setForm(isPin, isPass);
        } else {
            setForm(false, false);
        }
        binding.entryPin.requestFocus();
        binding.entryName.requestFocus();
        binding.loginHeaderGuest.setText(Language.Gui.str("LBL_GUEST_LOGIN"));
        // The guest header is hidden only in the second two-factor step, while print-all appears
        // only when enabled and the first factor is not pending.
        binding.loginHeaderGuest.setVisibility(isGuest && !(isTwoFactor && cardWaiting) ? View.VISIBLE : View.GONE);
        binding.printallCheck.setVisibility(isPrintAll  && (!isTwoFactor || cardWaiting) ? View.VISIBLE : View.GONE);

        setLogoBitmap(binding.imgLogo, logo);

        Bitmap bitmap = BitmapFactory.decodeByteArray(qr, 0, qr.length);
        Resources res = getResources();
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bitmap);
        // Round the corners of the QR code
        float cornerRadius = getResources().getDimension(R.dimen.round_button_radius);
        drawable.setCornerRadius(cornerRadius);

        binding.qrCode.setImageDrawable(drawable);

        // An empty QR resource hides the toggle. Otherwise the saved default is applied only
        // without two-factor and with PIN or password login; in the other cases setForm has
        // already set the visibility of the keypad and the QR code.
        if(qr.length == 0) {
            binding.qrKeypadCheck.setVisibility(View.GONE);
        } else if (!isTwoFactor && (isPass || isPin)) {
            switchQrCodeKeypad(showQrCode);
            binding.qrKeypadCheck.setChecked(showQrCode);
        }
        // onResume calls configurationChanged on the UI thread, where runOnUiThread runs this
        // method at once, so this reset happens before onResume reads ADMIN_MODE. Any later event
        // or resource refresh drops the admin screen again.
        adminEntry = false;
        RicohLanguage.getInstance().setPanelLanguage(true);
    }

    /**
     * Handle admin action.
     * @param view View object.
     */
    public void adminLogin(View view) {
        // A typed PIN makes this button submit the admin PIN. With an empty field it switches to
        // admin PIN entry only when no card is waiting; with a card waiting nothing happens.
        String pin = binding.entryPin.getText().toString();
        // If pin was entered, try to log in.
        if (!pin.isEmpty()) {
            loginAdmin(pin);
            return;
        }
        // If no card is inserted, allow admin entry.
        if (!cardWaiting) {
            adminEntry = true;
            binding.entryName.setVisibility(View.GONE);
            binding.printallCheck.setVisibility(View.GONE);
            binding.qrKeypadCheck.setVisibility(View.GONE);
            binding.numericKeypad.setVisibility(View.VISIBLE);
            binding.qrCode.setVisibility(View.GONE);
            binding.entryPin.setVisibility(View.VISIBLE);
            binding.entryPin.setHint(Language.Gui.str("LBL_ADMIN_PIN"));
            binding.loginStatus.setVisibility(View.GONE);
            binding.textCardLogin.setVisibility(View.GONE);
            binding.movePrintAllDown.setVisibility(View.GONE);
            binding.loginHeader.setVisibility(View.VISIBLE);
            binding.buttonBack.setVisibility(View.VISIBLE);
            binding.loginOk.setVisibility(View.VISIBLE);
            binding.loginHeaderGuest.setVisibility(View.GONE);
        }
    }

    /**
     * Clear last card.
     * @param view View object.
     */
    public void clearLastCard(View view) {
        // After the card is cleared, core event 1 is raised and the GUI is refreshed, so the
        // screen returns to its state before the card. Used by the back button and the idle
        // timeout.
        RicohIdcReader.getInstance().clearLastCard();
        CoreEvent.getInstance().invoke(1);
        RicohGuiManager.getInstance().refreshUI();
    }

    /**
     * Long click on del button.
     * @param view View object.
     * @return always telling, that the long click was proceeded.
     */
    public boolean clearPinOnLongClick(View view) {
        binding.entryPin.setText("");
        return true;
    }

    /**
     * Login guest.
     * @param view View object.
     */
    public void loginGuest(View view) {
        // Runs on the async queue so the UI thread is not blocked while Terminal logs in the
        // guest.
        AsyncTaskQueue.getInstance().runAsync(()-> {
            Terminal.getInstance().loginGuestUser();
        });
    }

    /**
     * Login user.
     * @param view View object.
     */
    public void loginUser(View view) {
        // The idle check stops first so a timeout cannot clear the card while the login is in
        // progress. In admin entry the same button submits the admin PIN instead.
        idleTimer.removeIdleCheck();
        if (adminEntry) {
            loginAdmin(binding.entryPin.getText().toString());
            return;
        }
        // Name, PIN and card id are read on the UI thread before the async task, which gets only
        // their copies. The card id comes from clearLastCard, the same call the timeout and the
        // back button use.
        String username = binding.entryName.getText().toString();
        String pin = binding.entryPin.getText().toString();
        String cardId = RicohIdcReader.getInstance().clearLastCard();
        AsyncTaskQueue.getInstance().runAsync(()-> {
            Terminal.getInstance().loginUser(username, pin, cardId);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityLoginBinding.inflate(getLayoutInflater());

        // Every core event reloads resources and rebuilds the screen. When flag 32 is among the
        // event flags and two-factor login is on, the idle timer also restarts.
        eventListener = eventFlags -> {
            configurationChanged();
            if (Utils.isAnyFlagSet(eventFlags, 32)) {
                if (isTwoFactor) {
                    idleTimer.restartIdleCheck();
                }
            }
        };
        resourceListener = (res, id) -> configurationChanged();
        // A long press on delete empties the whole PIN, while a short press goes through
        // typeNumKey and deletes one character.
        binding.buttonDel.setOnLongClickListener(this::clearPinOnLongClick);
        // Typing in either field starts the idle check, so text left unfinished is reset on
        // timeout.
        binding.entryName.addTextChangedListener(idleTimer.getStartIdleCheckInEditText());
        binding.entryPin.addTextChangedListener(idleTimer.getStartIdleCheckInEditText());
        setContentView(binding.getRoot());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes exactly what onResume adds, so a paused screen gets no refreshes and the next
        // resume does not register the listeners twice.
        CoreEvent.getInstance().removeEventListener(eventListener);
        RicohResourcesManager.getInstance().removeResourceListener(resourceListener);
        idleTimer.removeIdleCheck();
    }

    @Override
    public void onResume() {
        super.onResume();
        CoreEvent.getInstance().addEventListener(eventListener);
        RicohResourcesManager.getInstance().addResourceListener(resourceListener);
        configurationChanged();
        // Saves the current print-all state to the properties on every resume.
        printAllJobsChecked(binding.printallCheck);
        // Read on every resume, so while this intent carries ADMIN_MODE true, each return to the
        // screen reopens admin PIN entry.
        adminEntry = getIntent().getBooleanExtra(ADMIN_MODE, false);
        if (adminEntry) {
            adminLogin(null);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key on the screen postpones the timeout.
        idleTimer.restartIdleCheck();
    }

    /**
     * Print all after login checked.
     * @param view View object.
     */
    public void printAllJobsChecked(View view) {
        // view must be a CompoundButton; updateUi and onResume pass printallCheck.
        RicohPropManager.getInstance().setPrintAllAfterLoginChecked(((CompoundButton) view).isChecked());
    }

    public void typeNumKey(View view) {
        final int dispatchCode;
        // Button text must start with a digit. Example: text "7" gives 7 + KEYCODE_0 (7) = 14,
        // which is KEYCODE_7. Empty text would throw, and a non-digit first character gives the
        // wrong key code.
        if (view.getId() == R.id.button_del) {
            dispatchCode = KeyEvent.KEYCODE_DEL;
        } else if (view.getId() == R.id.button_ok) {
            loginUser(view);
            return;
        } else {
            // Map the digit on the button to its key code
            dispatchCode = ((Button)view).getText().charAt(0) - '0' + KeyEvent.KEYCODE_0;
        }
        // A down and an up event act like a hardware key press, so the field inserts or deletes
        // the character even when its touches are blocked.
        binding.entryPin.dispatchKeyEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, dispatchCode, 0));
        binding.entryPin.dispatchKeyEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, dispatchCode, 0));
        idleTimer.restartIdleCheck();
    }

    public void switchQrCodeKeypad(View view) {
        CheckBox qrKeypadCheck = (CheckBox)view;
        // Checked shows the QR code and makes the keypad invisible; unchecked does the opposite.
        switchQrCodeKeypad(qrKeypadCheck.isChecked());
    }
}
