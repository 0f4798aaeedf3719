/*
 * Holds the single global GUI state as static fields: the state code, a change counter, the last
 * transition time and, through GuiSwitchReason, the reason that goes with it. Writers hold
 * Terminal.appLock. The plain getters read the volatile fields without locking. set validates the
 * move with isValidTransition, stores the new values, and clears any pending card when the state
 * changes. It also updates GuiTarget when the logged-in status flips and restores the default
 * locale after a session. It then calls the registered listeners synchronously and finally wakes
 * every thread waiting on appLock, such as GuiStateGuard and callers of waitChanged. Several
 * predicates classify states by numeric range, so the order of the constants matters.
 */
package cz.obranix.embedded.core.gui;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.IdcReader;
import cz.obranix.embedded.core.event.Subject;

public abstract class GuiState {

    /**
     * The numeric order defines ranges used below. isInit covers 20–39, isOnline covers 40–199,
     * isUserSession covers 60–160, and set compares against IDLE (40) to detect the end of a
     * session.
     */
    public static final int OFFLINE = 10;
    public static final int RESET = 20;
    public static final int INIT = 30;
    public static final int IDLE = 40;
    public static final int AUTHENTICATING = 60;
    public static final int SESSION_DIALOG = 65;
    public static final int IDC_REGISTRATION = 70;
    public static final int PENDING = 75;
    public static final int JOB_SELECTION = 80;
    public static final int ACCOUNT_SELECTION = 85;
    public static final int PRINT_COPY = 100;
    public static final int LOGIN_FAILED = 120;
    public static final int LOGOUT_REQUESTED = 140;
    public static final int LOGOUT_PROHIBITED = 150;
    public static final int ACCOUNTING = 160;
    public static final int BUSY = 200;
    public static final int UNKNOWN = 0;

    public static void abortLogin() {
        abortLogin(GuiSwitchReason.OTHER);
    }

    public static void addListener(GuiStateListenerBase listener) {
        subject.add(listener);
    }

    public static int get() {
        return state;
    }

    public static String getAsString() {
        return getAsString(get());
    }

    public static int getFlag() {
        return flag;
    }

    private static long transitionTime;

    public static long getTransitionTime() {

        synchronized (Terminal.appLock) {
            return transitionTime;
        }
    }

    public static boolean hasStatusPage() {
        return hasStatusPage(get());
    }

    public static boolean is(int state_) {
        return state_ == get();
    }

    public static boolean isErrorScreen() {

        int st = get();
        int sr = GuiSwitchReason.get();

        return GuiState.BUSY == st
                || GuiState.LOGIN_FAILED == st
                || GuiState.OFFLINE == st
                || (GuiState.RESET == st && (GuiSwitchReason.RESET_HTTP_FAILED == sr
                || GuiSwitchReason.RESET_SERVER_FAILED == sr));
    }

    public static boolean isInit() {
        return isInit(get());
    }

    public static boolean isOnline() {
        return isOnline(get());
    }

    public static boolean isUserLoggedIn() {
        return isUserLoggedIn(get());
    }

    public static boolean isUserSession() {
        return isUserSession(get());
    }

    public static boolean isValidTransition(int state_) {
        return isValidTransition(state_, false);
    }

    public static void removeListener(GuiStateListenerBase listener) {
        subject.remove(listener);
    }

    public static void set(int state_) {
        set(state_, GuiSwitchReason.OTHER);
    }

    /**
     * Unlike the two-argument variant, staying in the same state returns false here without
     * touching the reason.
     */
    public static boolean setIfValid(int state_) {

        synchronized (Terminal.appLock) {

            if (GuiState.state == state_) {
                return false;
            }

            return setIfValid(state_, GuiSwitchReason.OTHER);
        }
    }

    public static boolean waitChanged(final int state_, int timeout) throws InterruptedException {

        // The condition compares the captured target with the live state, and appLock is passed as
        // the monitor that set notifies. The result is true when the state left state_, which is
        // how the guard uses it.
        return Utils.eventWait(new Utils.Condition() {

            @Override
            public boolean test() {
                return state_ != GuiState.state;
            }
        }, timeout, Terminal.appLock);
    }

    private static final GuiSubject subject = new GuiSubject();
    private static volatile int state;

    /**
     * Increases on each GUI state change.
     */
    private static volatile int flag;

    public static void abortLogin(int reason) {

        synchronized (Terminal.appLock) {

            // Outside a user session (60–160) this does nothing.
            if (!isUserSession()) {
                return;
            }

            // LOGIN_FAILED is preferred wherever it is a valid target, for example from
            // AUTHENTICATING. From a logged-in state such as JOB_SELECTION it is invalid, so a
            // logout request with the localized message for the reason is used instead.
            if (!GuiState.is(GuiState.LOGIN_FAILED) && isValidTransition(GuiState.LOGIN_FAILED)) {

                GuiState.set(GuiState.LOGIN_FAILED, reason);
                return;
            }

            if (!GuiState.is(GuiState.LOGOUT_REQUESTED) && isValidTransition(GuiState.LOGOUT_REQUESTED)) {

                GuiState.set(GuiState.LOGOUT_REQUESTED, reason);

                // Get message if already available
                Language.Msg msg = Language.getInstance().getMessage(120, reason);
                GuiManager.getInstance().showMessage(msg);
            }
        }
    }

    public static String getAsString(int state) {
        return toString(state);
    }

    public static boolean hasStatusPage(int state) {

        return GuiState.OFFLINE == state
                || GuiState.RESET == state
                || GuiState.INIT == state
                || (GuiState.IDLE == state && !PropManager.getInstance().isKeyboardLoginEnabled())
                || GuiState.AUTHENTICATING == state
                || GuiState.LOGIN_FAILED == state
                || GuiState.PENDING == state
                || GuiState.LOGOUT_REQUESTED == state
                || GuiState.ACCOUNTING == state
                || GuiState.BUSY == state;
    }

    public static boolean isValidTransition(int state, boolean force) {

        // Staying in the current state is always valid, even when forced.
        if (is(state)) {
            return true;
        }

        // Outside the regular application states only BUSY and UNKNOWN may be set
        if (AppState.is(400) || AppState.is(0)) {
            return !force && (BUSY == state || UNKNOWN == state);
        }

        // force mostly narrows what is allowed: forced moves to UNKNOWN, RESET, INIT, OFFLINE,
        // AUTHENTICATING and LOGOUT_REQUESTED are refused. It widens only IDC_REGISTRATION, which
        // may then also be entered from AUTHENTICATING or SESSION_DIALOG. IDLE, ACCOUNTING and
        // BUSY are reachable from anywhere.
        switch (state) {

            case UNKNOWN:
            case RESET:
            case INIT:

                return !force;

            case OFFLINE:

                return !force && !is(LOGOUT_PROHIBITED);

            case IDLE:
            case ACCOUNTING:
            case BUSY:

                return true;

            case AUTHENTICATING:

                return !force && (is(IDLE) || is(SESSION_DIALOG));

            case SESSION_DIALOG:

                return is(IDLE)
                        || is(AUTHENTICATING);

            case IDC_REGISTRATION:

                return is(JOB_SELECTION)
                        || (force && (is(AUTHENTICATING)
                        || is(SESSION_DIALOG)));

            case PENDING:

                return is(AUTHENTICATING)
                        || is(SESSION_DIALOG)
                        || isUserLoggedIn();

            case JOB_SELECTION:
            case PRINT_COPY:

                return isUserLoggedIn()
                        || is(AUTHENTICATING)
                        || is(SESSION_DIALOG)
                        || is(IDLE)
                        || is(ACCOUNT_SELECTION);

            case ACCOUNT_SELECTION:

                return is(AUTHENTICATING)
                        || is(IDLE);

            case LOGIN_FAILED:

                return is(AUTHENTICATING)
                        || is(SESSION_DIALOG)
                        || is(IDLE);

            case LOGOUT_REQUESTED:

                return !force && (isUserLoggedIn()
                        || is(SESSION_DIALOG)
                        || is(LOGOUT_PROHIBITED));

            case LOGOUT_PROHIBITED:

                return is(LOGOUT_REQUESTED)
                        || is(OFFLINE)
                        || is(IDLE);

            default:
                return false;
        }
    }

    public static void set(int state, int reason) {
        set(state, reason, false);
    }

    public static void set(int state, int reason, boolean force) {

        synchronized (Terminal.appLock) {

            Logger.finer("GUI state transition: " + getAsString() + " (" + GuiSwitchReason.get() + ") -> " + toString(state) + " (" + reason + ").");

            // An invalid move reports a failure to the terminal and throws, so the state, reason
            // and listeners are left unchanged.
            if (!isValidTransition(state, force)) {

                Terminal.getInstance().fail("Invalid GUI state transition.");
                throw new MyqException("Invalid GUI state transition.");
            }

            int oldSt = GuiState.state;

            // The state and reason are stored before the listeners run, so get() and
            // GuiSwitchReason.get() already return the new values inside stateChanged.
            GuiState.state = state;
            GuiSwitchReason.set(reason);

            // The counter and timestamp advance on every call, including a re-set of the same
            // state.
            ++GuiState.flag;
            GuiState.transitionTime = System.currentTimeMillis();

            // Clear any pending card
            if (oldSt != state) {
                IdcReader.getInstance().clearLastCard();
            }

            // Login state has changed
            if (GuiState.isUserLoggedIn(oldSt) != GuiState.isUserLoggedIn(state)) {
                GuiTarget.set(2000);
            }

            // Leaving a session restores the default GUI locale. For example, JOB_SELECTION (80)
            // to IDLE (40) resets it, but LOGIN_FAILED (120) to IDLE does not.
            if (GuiState.IDLE < oldSt && state <= GuiState.IDLE && oldSt != GuiState.LOGIN_FAILED) {

                // Back from the GUI session
                if (Logger.isDebug()) {
                    Logger.debug("Setting GUI locale to the default language.");
                }

                Language.getInstance().setLocale(PropManager.getInstance().getGuiLocaleName());
            }

            // src and dst are shared fields of the subject, so they are written and dispatched
            // under its lock to keep each listener's arguments consistent.
            synchronized (GuiState.subject) {
                GuiState.subject.src = oldSt;
                GuiState.subject.dst = state;
                GuiState.subject.invokeEvent();
            }

            // notifyAll comes last, so woken waiters see a transition whose listeners have already
            // run.
            Terminal.appLock.notifyAll();
        }
    }

    public static boolean setIfValid(int state, int reason) {
        return setIfValid(state, reason, false);
    }

    public static boolean setIfValid(int state, int reason, boolean force) {

        synchronized (Terminal.appLock) {

            // When the state is unchanged, only the reason can change. It is updated without
            // listeners, counter or notify, and true is returned only if the reason actually
            // differed.
            if (GuiState.state == state) {

                if (GuiSwitchReason.get() == reason) {
                    return false;
                }

                GuiSwitchReason.set(reason);
                return true;
            }

            boolean ret = isValidTransition(state, force);
            if (ret) {
                set(state, reason, force);
            }

            return ret;
        }
    }

    public static String toString(int state) {

        switch (state) {

            case GuiState.OFFLINE:
                return "OFFLINE";

            case GuiState.RESET:
                return "RESET";

            case GuiState.INIT:
                return "INIT";

            case GuiState.IDLE:
                return "IDLE";

            case GuiState.AUTHENTICATING:
                return "AUTHENTICATING";

            case GuiState.SESSION_DIALOG:
                return "SESSION_DIALOG";

            case GuiState.IDC_REGISTRATION:
                return "IDC_REGISTRATION";

            case GuiState.PENDING:
                return "PENDING";

            case GuiState.JOB_SELECTION:
                return "JOB_SELECTION";

            case GuiState.ACCOUNT_SELECTION:
                return "ACCOUNT_SELECTION";

            case GuiState.PRINT_COPY:
                return "PRINT_COPY";

            case GuiState.LOGIN_FAILED:
                return "LOGIN_FAILED";

            case GuiState.LOGOUT_REQUESTED:
                return "LOGOUT_REQUESTED";

            case GuiState.LOGOUT_PROHIBITED:
                return "LOGOUT_PROHIBITED";

            case GuiState.ACCOUNTING:
                return "ACCOUNTING";

            case GuiState.BUSY:
                return "BUSY";

            // Codes without a named constant are shown as "UNKNOWN".
            default:
                return "UNKNOWN";
        }
    }

    public static boolean isInit(int state) {
        return GuiState.RESET <= state && state < GuiState.IDLE;
    }

    public static boolean isOnline(int state) {
        return GuiState.IDLE <= state && state < GuiState.BUSY;
    }

    public static boolean isUserLoggedIn(int state) {

        // Only these states count as logged in. AUTHENTICATING, SESSION_DIALOG, LOGIN_FAILED and
        // ACCOUNTING fall inside the user-session range but are not included.
        return state == GuiState.ACCOUNT_SELECTION
                || state == GuiState.JOB_SELECTION
                || state == GuiState.IDC_REGISTRATION
                || state == GuiState.PENDING
                || state == GuiState.PRINT_COPY
                || state == GuiState.LOGOUT_REQUESTED
                || state == GuiState.LOGOUT_PROHIBITED;
    }

    public static boolean isUserSession(int state) {
        // Inclusive range 60–160, so it contains LOGIN_FAILED (120) and ACCOUNTING (160) but not
        // IDLE or BUSY.
        return GuiState.AUTHENTICATING <= state && state <= GuiState.ACCOUNTING;
    }

    /**
     * Local administration reached from a screen without login, such as the status page.
     */
    public static class AdminState {

        /**
         * Created eagerly, so getInstance never returns null.
         */
        private static final AdminState instance = new AdminState();

        public static AdminState getInstance() {
            return instance;
        }

        public void unlockAdmin() {
            Terminal.getInstance().enterAdminMode();
        }
    } /* AdminState */

    public static abstract class GuiStateListenerBase {
        public abstract void stateChanged(int oldState, int newState);
    } /* GuiStateListenerBase */

    public static class GuiSubject extends Subject {

        public int src;
        public int dst;

        public GuiSubject() {
        }

        /**
         * Casts each registered listener, so the subject must only ever hold GuiStateListenerBase
         * objects, as addListener ensures. Returning 0 makes the combined dispatch result always
         * 0.
         */
        @Override
        public int invoke(Object listener) {

            ((GuiStateListenerBase) listener).stateChanged(src, dst);

            return 0;
        }
    } /* GuiSubject */
}
