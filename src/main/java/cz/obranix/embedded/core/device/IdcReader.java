/*
 * Handles ID card swipes and keeps the last swiped card for two-factor login. processCard
 * normalises the raw data to upper-case text, then routes it by GUI state: leave admin mode,
 * register the card to the current session, log the user out, or start a login. Most routes raise
 * a CoreEvent, 1 or 32. lastCard is volatile and shared: processCard sets it when two-factor login
 * is enabled, and stop, suspend, restart and reconfigure clear it. Subclasses supply isInitialized
 * and isError, which drive getStatusLine.
 */
package cz.obranix.embedded.core.device;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.gui.GuiSwitchReason;
import cz.obranix.embedded.core.net.serverlink.ServerApi;
import cz.obranix.embedded.core.session.KLoginSession;
import cz.obranix.embedded.core.session.LoginManager;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;

import java.io.IOException;
import java.util.Locale;

public abstract class IdcReader implements CoreModule {
    /**
     * Time in milliseconds after a GUI session starts during which a swipe counts as spurious.
     */
    public static final int MIN_SESSION_TIME = 2000;

    public static IdcReader instance;
    /**
     * Starts as the empty string, but clearLastCard sets it to null. Test it with isCardReady,
     * which treats both values as "no card".
     */
    public volatile String lastCard = "";

    public static IdcReader getInstance() {
        return instance;
    }

    public static void setInstance(IdcReader aInstance) {
        if (null != instance) {
            instance.unplug();
            instance = null;
        }
        instance = aInstance;
        instance.plug();
    }

    /**
     * Returns the card and clears it in one step, so the card is consumed once. Afterwards
     * getLastCard returns null, not the empty string.
     */
    public String clearLastCard() {
        String ret = lastCard;
        lastCard = null;
        return ret;
    }

    public String getLastCard() {
        return lastCard;
    }

    /**
     * Returns an empty message while ID card login is disabled, and also when the reader is
     * initialized and not in error. Error is checked first, so a reader that is both failing and
     * uninitialized shows level 3 with SL_READER_ERROR.
     */
    public Language.Msg getStatusLine() {
        Language.Msg ret = new Language.Msg();
        if (!isActive()) {
            return ret;
        }
        if (isError()) {
            ret.level = 3;
            ret.text = Language.Gui.str("SL_READER_ERROR");
        } else if (!isInitialized()) {
            ret.level = 1;
            ret.text = Language.Gui.str("SL_READER_INIT");
        }

        return ret;
    }

    public boolean isActive() {
        return PropManager.getInstance().isIDCardLoginEnabled();
    }

    public boolean isCardReady() {
        return !Utils.isNullOrEmpty(lastCard);
    }

    /**
     * Reports the external-reader property, not a live check of the connection.
     */
    public boolean isConnected() {
        return PropManager.getInstance().isIDCardReaderExternal();
    }

    /**
     * True only if a GUI session exists and began less than MIN_SESSION_TIME ago. For example, a
     * session started 1500 ms ago gives 1500 < 2000, so the swipe is spurious; at 2000 ms it is
     * not.
     */
    public boolean isSpuriousSwipe() {
        LoginSessionsManager sMgr = LoginSessionsManager.getInstance();
        LoginSession s = sMgr.getGuiSession();
        if (s == null) {
            return false;
        }
        return ((System.currentTimeMillis() - s.getStartTime()) < MIN_SESSION_TIME);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        clearLastCard();
    }

    @Override
    public void suspend() {
        clearLastCard();
    }

    @Override
    public void resume() {
    }

    @Override
    public void restart() {
        clearLastCard();
    }

    /**
     * Wakes the device before any branch runs. A byte[] becomes a hex string and any other object
     * uses toString(). Locale.ENGLISH keeps the upper-casing independent of the default locale.
     */
    public void processCard(Object rawCardData) {
        Device.getInstance().wakeUp();
        String cardData = (rawCardData instanceof byte[]) ? Utils.byteArrayToHexString((byte[]) rawCardData) : rawCardData.toString();
        cardData = cardData.toUpperCase(Locale.ENGLISH);

        if (Terminal.getInstance().isAdminMode()) {        // Special case - if admin dialog is visible, leave admin mode
            Terminal.getInstance().leaveAdminMode();
            CoreEvent.getInstance().invoke(1);
            return;
        } else if (GuiState.is(GuiState.IDC_REGISTRATION)) {
            registerCard(cardData);
            CoreEvent.getInstance().invoke(32);
            return;
        } else if (GuiState.isUserLoggedIn()) {           // User is logged in - so if ID card is swipped AND logout is possible then log out

            // Drops a swipe within MIN_SESSION_TIME of session start, so a repeated read right
            // after login does not log the user out.
            if (isSpuriousSwipe()) {
                Logger.finer("ID card swiped too early after user session start, ignoring.");
                return;
            }

            if (!LoginManager.getInstance().isLogoutAllowed()) {
                Logger.finer("Device logout is currently prohibited, ID card event ignored.");
                return;
            }

            // Event 1 is raised only when logout succeeds. A false result raises nothing.
            if (LoginManager.getInstance().logout()) {
                CoreEvent.getInstance().invoke(1);
            }
            return;
        }

        if (!PropManager.getInstance().isIDCardLoginActive()) {   // ID Card login is not active currently, ignore this card event.
            Logger.finer("ID Card login not active, ID card event ignored.");
            return;
        }
        if (!LoginManager.getInstance().isLoginAllowed()) {
            Logger.finer("Current application state prohibits new login, ID card event ignored.");
            return;
        }
        // Any local session is ended before either login path below runs.
        if (Terminal.getInstance().isLocalSession()) {
            Terminal.getInstance().leaveLocalSession();
        }
        // With two-factor login, the card is only stored in lastCard and event 32 raised, and no
        // session starts here. Otherwise the card alone starts a GUI session.
        if (PropManager.getInstance().isTwoFactorLoginEnabled()) {
            lastCard = cardData;
            CoreEvent.getInstance().invoke(32);
        } else {
            LoginManager.getInstance().startGuiSession(null, null, null, cardData, null);
            CoreEvent.getInstance().invoke(1);
        }
    }

    @Override
    public void plug() {
    }

    @Override
    public void unplug() {
    }

    /**
     * Any configuration change discards a pending card, even if the ID card settings did not
     * change.
     */
    public void reconfigure(Properties oldProps, Properties newProps) {
        clearLastCard();
    }

    public abstract boolean isInitialized();

    public abstract boolean isError();

    /**
     * Sets GuiSwitchReason 90 only when a GUI session exists and the server accepts the card. A
     * missing session, a rejection or an IOException each set 95. Other exceptions are not caught.
     */
    public void registerCard(String cardNumber) {
        KLoginSession loginSession = LoginSessionsManager.getInstance().getGuiSession();
        try {
            if (loginSession != null && ServerApi.getInstance().registerCard(loginSession, cardNumber)) {
                GuiSwitchReason.set(90);
            } else {
                GuiSwitchReason.set(95);
            }
        } catch (IOException e) {
            GuiSwitchReason.set(95);
        }
    }
}
