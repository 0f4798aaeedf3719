/*
 * Base class for the GUI module, held in a static singleton that setInstance swaps by unplugging
 * the old manager and plugging the new one. start launches the GuiStateGuard daemon thread, which
 * drives the timed GuiState transitions (offline message, init, authentication and login-failure
 * timeouts) while holding Terminal.appLock. start also registers a LoginStateListener that starts
 * an IdleLogoutTimer on each login transition and interrupts it on logout. Subclasses supply
 * idle-time measurement, text sanitizing and message display. The pending login-failure message is
 * read and written only under appLock.
 */
package cz.obranix.embedded.core.gui;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.session.LoginManager;
import cz.obranix.embedded.core.session.job.PrintJob;

/**
 * Abstract GUI layer manager. Concrete managers control the GUI and show
 * messages to users.
 */
public abstract class GuiManager implements CoreModule {

    public static final int AUTHENTICATION_TIMEOUT = 30 * 1000; // 30 seconds
    public static final int INIT_TIMEOUT = 10 * 60 * 1000; // 10 min.
    public static final int MESSAGE_TIMEOUT = 3 * 1000; // 3 seconds
    public static GuiManager instance;

    public static GuiManager getInstance() {
        return instance;
    }

    /**
     * guiManager must be non-null, because plug is called on it right after it becomes the
     * instance.
     */
    public static void setInstance(GuiManager guiManager) {

        if (instance != null) {
            instance.unplug();
        }

        instance = guiManager;
        instance.plug();
    }

    private GuiStateGuard guiStateGuard;
    private IdleLogoutTimer idleLogoutTimer;
    private Language.Msg loginFailedMsg;
    private GuiState.GuiStateListenerBase stateListenerBase;

    /**
     * Gets called by the idle logout timer thread when GUI idle timeout is reached.
     */
    public boolean doIdleLogout() {

        Logger.info("Idle logout timer reached. Logging out user.");

        // The event fires only when logout reports success. The method still returns true either
        // way, so the timer loop ends after one attempt.
        if (LoginManager.getInstance().logout()) {
            CoreEvent.getInstance().invoke(1);
        }

        return true;
    }

    public String getJobDisplayName(PrintJob job, int maxLen, String loggedUser) {

        StringBuffer dn = new StringBuffer();

        // The owner prefix is added only for jobs not owned by loggedUser and only when the owner
        // name is non-empty.
        if (!job.isOwnedBy(loggedUser)) {

            String owner = job.getOwnerName();

            if (!Utils.isNullOrEmpty(owner)) {

                // A maxLen of 0 or less means no length limit. Otherwise an owner longer than half
                // of maxLen is shortened with n = maxLen / 4. For example, maxLen 40 and a
                // 25-character owner give n = 10.
                if (0 < maxLen && maxLen / 2 < owner.length()) {

                    dn.append('('); // Add owner name
                    int n = maxLen / 4;
                    dn.append(Utils.truncate(owner, n));
                    dn.append(Utils.truncatePath(owner, n));
                    dn.append(") ");
                } else {

                    dn.append('('); // Add owner name
                    dn.append(owner);
                    dn.append(") ");
                }
            }
        }

        if (0 < maxLen) {

            int len = job.getName().length();
            // The document name gets the room left after the prefix. With maxLen 40, a
            // 13-character prefix such as "(abcdefghij) " and a 50-character name, 40 < 63, so n =
            // (40 - 13) / 2 = 13.
            if (maxLen < dn.length() + len) {

                // Add truncated doc name
                int n = (maxLen - dn.length()) / 2;
                dn.append(Utils.truncate(job.getName(), n));
                dn.append(Utils.truncatePath(job.getName(), n));
            } else {
                dn.append(job.getName());
            }
        } else {
            dn.append(job.getName());
        }

        return dn.toString();
    }

    public Language.Msg getLoginFailedMsg() {

        synchronized (Terminal.appLock) {

            // The message is returned only while it is set and not already shown. In every other
            // case the caller gets null.
            if (loginFailedMsg != null && !loginFailedMsg.isVisible()) {
                return loginFailedMsg;
            }

            return null;
        }
    }

    /**
     * @param text Text to be sanitized.
     * @return The public UI text.
     */
    public String sanitize(String text) {

        // Null or empty text comes back unchanged and is never passed to the abstract StringBuffer
        // variant.
        if (Utils.isNullOrEmpty(text)) {
            return text;
        }

        return sanitize(new StringBuffer(text)).toString();
    }

    public void setLoginFailedMsg(Language.Msg failedMsg) {

        synchronized (Terminal.appLock) {
            loginFailedMsg = failedMsg;
        }
    }

    /**
     * Shows a message in the GUI.
     */
    public void showMessage(Language.Msg guiMsg) {
        showMessage(guiMsg, 0);
    }

    @Override
    public void start() {

        // Run the main thread guarding GUI states
        guiStateGuard = new GuiStateGuard();
        // The thread is a daemon so it never keeps the JVM alive. Its run first enters appLock, so
        // if start is called while appLock is held, the guard waits until the caller releases it.
        guiStateGuard.setName("GuiStateGuard");
        guiStateGuard.setDaemon(true);
        guiStateGuard.start();

        // The listener is kept in a field so stop can unregister the same instance.
        GuiState.addListener(stateListenerBase = new LoginStateListener());
    }

    @Override
    public void stop() {

        if (guiStateGuard != null) {
            // Interrupting ends the guard whether it is waiting on appLock or in a timed wait,
            // through its InterruptedException handler.
            guiStateGuard.interrupt();
            guiStateGuard = null;
        }

        GuiState.removeListener(stateListenerBase);
    }

    /**
     * @param text Warning text to be displayed in the GUI.
     * @param sanitize If true, the text is sanitized first.
     */
    public void setLoginFailedMsg(String text, boolean sanitize) {

        synchronized (Terminal.appLock) {

            // An empty or null text clears the pending message instead of storing an empty one.
            if (Utils.isNullOrEmpty(text)) {
                loginFailedMsg = null;
                return;
            }

            if (sanitize) {
                text = sanitize(text);
            }

            loginFailedMsg = new Language.Msg(text, 3);
        }
    }

    /**
     * @return GUI idle time in milliseconds.
     */
    public abstract long getIdleTime();

    /**
     * @see cz.obranix.embedded.core.CoreModule#plug()
     */
    @Override
    public void plug() {
    }

    /**
     * @see cz.obranix.embedded.core.CoreModule#reconfigure(cz.obranix.embedded.core.Properties, cz.obranix.embedded.core.Properties)
     */
    @Override
    public void reconfigure(Properties oldProp, Properties newProp) {
    }

    public abstract void resetIdleTimer();

    @Override
    public void restart() {
    }

    @Override
    public void resume() {
    }

    /**
     * Implementations have to check the maximal screen field size.
     *
     * @param text Text to be sanitized.
     * @return The sanitized user UI text.
     */
    public abstract StringBuffer sanitize(StringBuffer text);

    public abstract void showMessage(Language.Msg guiMsg, long guiMsgTimeout);

    @Override
    public void suspend() {
    }

    @Override
    public void unplug() {
    }

    public class IdleLogoutTimer extends Thread {

        public IdleLogoutTimer() {
        }

        @Override
        public void run() {

            try {
                // The empty block only waits for appLock. The timer is started from
                // LoginStateListener inside GuiState.set, which holds appLock, so the loop begins
                // after that transition completes.
                synchronized (Terminal.appLock) {
                    // Wait until the starting thread releases the lock
                }

                Logger.debug("Idle logout timer thread has started.");

                // Initial reset
                resetIdleTimer();

                while (AppState.isRunning() && !isInterrupted()) {

                    // The remaining time is the configured timeout in seconds minus the GUI idle
                    // time in milliseconds. For example, a 60 s timeout and 45000 ms idle give a
                    // 15000 ms sleep, after which the idle time is measured again because user
                    // activity may have reset it.
                    int delay = (int) (PropManager.getInstance().getGuiIdleTimeout() * 1000 - GuiManager.getInstance().getIdleTime());

                    if (0 < delay) {

                        // Will be interrupted
                        Thread.sleep(delay);
                        continue;
                    }

                    // Logout happens only once the idle time has reached the timeout, that is,
                    // when delay is 0 or negative.
                    if (doIdleLogout()) {
                        break;
                    }
                }
            } catch (InterruptedException ex) {
                Logger.finer("Idle logout timer thread interrupted.");
            } catch (Exception ex) {
                // Any other exception is escalated to the terminal instead of only ending the
                // thread.
                Terminal.getInstance().fail("Unhandled exception in Idle logout timer thread.", ex);
            } finally {
                Logger.debug("The Idle logout timer thread is terminating.");
            }
        }

        @Override
        public void start() {

            setName("IdleLogoutTimer");
            setDaemon(true);

            super.start();
        }
    }

    public class LoginStateListener extends GuiState.GuiStateListenerBase {

        public LoginStateListener() {
        }

        @Override
        public void stateChanged(int oldState, int newState) {

            // The timer starts only on a not-logged-in to logged-in transition, and only if idle
            // logout is enabled in the properties.
            if (!GuiState.isUserLoggedIn(oldState) && GuiState.isUserLoggedIn(newState)
                    && PropManager.getInstance().isIdleLogoutEnabled()) {

                // Login state transition -> run the idle logout timer
                idleLogoutTimer = new IdleLogoutTimer();
                idleLogoutTimer.start();

            } else if (GuiState.isUserLoggedIn(oldState) && !GuiState.isUserLoggedIn(newState) && idleLogoutTimer != null) {

                // Logout state transition -> interrupt the idle timer
                idleLogoutTimer.interrupt();
                idleLogoutTimer = null;
            }
        }
    }

    public class GuiStateGuard extends Thread {

        public GuiStateGuard() {
        }

        @Override
        public void run() {

            try {
                synchronized (Terminal.appLock) {
                    // Wait until the starting thread releases the lock
                }

                Logger.debug("State Guard thread has started.");

                // Each pass reads the current state and acts on it while holding appLock. Every
                // appLock.wait releases the lock until GuiState.set calls notifyAll, and then the
                // loop evaluates the new state.
                while (!interrupted() && AppState.isRunning()) {

                    // Atomically query (and update) GuiState and wait
                    // for an appLock.
                    synchronized (Terminal.appLock) {

                        switch (GuiState.get()) {

                            case GuiState.RESET:

                                // With a server name configured, RESET just waits for another
                                // state. Without one it falls through and is handled exactly like
                                // OFFLINE.
                                if (PropManager.getInstance().isServerNameSet()) {

                                    // Wait internally for another state to be set
                                    Terminal.appLock.wait();
                                    break;
                                }

                                // Continue as in the OFFLINE state
                            case GuiState.OFFLINE: {

                                boolean evt = false;

                                // Any reason other than OTHER or RESET_SERVER_OFFLINE first gets a
                                // 3 s message display. If the state changes during that time, the
                                // loop re-evaluates the new state. If not, the reason is reset to
                                // OTHER so the next pass skips this wait.
                                if (!GuiSwitchReason.is(GuiSwitchReason.OTHER)
                                        && !GuiSwitchReason.is(GuiSwitchReason.RESET_SERVER_OFFLINE)) {

                                    if (GuiState.waitChanged(GuiState.OFFLINE, MESSAGE_TIMEOUT)) {
                                        break;
                                    }

                                    GuiSwitchReason.set(GuiSwitchReason.OTHER);
                                    evt = true;
                                }

                                // When offline login is active, the guard moves straight to IDLE
                                // so users can still log in.
                                if (PropManager.getInstance().isOfflineLoginActive()) {

                                    GuiState.set(GuiState.IDLE);
                                    evt = true;
                                }

                                // Listeners are notified only if this pass changed the reason or
                                // the state.
                                if (evt) {
                                    CoreEvent.getInstance().invoke(1);
                                }

                                // Wait internally for another state to be set
                                Terminal.appLock.wait();
                                break;
                            }

                            case GuiState.INIT:

                                // If the server sends nothing within 10 minutes, the failure is
                                // logged and an event fires. The state stays INIT, so the next
                                // pass starts another 10-minute wait.
                                if (!GuiState.waitChanged(GuiState.INIT, INIT_TIMEOUT)) {

                                    Logger.severe("Server hasn't provided the startup info block.");

                                    CoreEvent.getInstance().invoke(1);
                                }

                                break;

                            case GuiState.AUTHENTICATING:

                                // Thirty seconds without a server answer turn the login into
                                // LOGIN_FAILED with RESET_SERVER_FAILED.
                                if (!GuiState.waitChanged(GuiState.AUTHENTICATING, AUTHENTICATION_TIMEOUT)) {

                                    Logger.severe("Server hasn't responded to the authentication request.");

                                    GuiState.set(GuiState.LOGIN_FAILED, GuiSwitchReason.RESET_SERVER_FAILED);

                                    CoreEvent.getInstance().invoke(1);
                                }

                                break;

                            case GuiState.LOGIN_FAILED:

                                // Show the failure for a while, then return to IDLE
                                if (GuiState.waitChanged(GuiState.LOGIN_FAILED, MESSAGE_TIMEOUT)) {
                                    break;
                                }

                                // Runs only if the state did not change during the wait.
                                GuiState.set(GuiState.IDLE);
                                CoreEvent.getInstance().invoke(1);

                                break;

                            case GuiState.IDLE:

                                // An offline terminal without offline login leaves IDLE for
                                // OFFLINE. It uses RESET_SERVER_OFFLINE as the reason, so the
                                // OFFLINE branch skips its 3 s message wait.
                                if (Terminal.getInstance().isOffline() && !PropManager.getInstance().isOfflineLoginActive()) {

                                    GuiState.set(GuiState.OFFLINE, GuiSwitchReason.RESET_SERVER_OFFLINE);

                                    CoreEvent.getInstance().invoke(1);
                                    break;
                                }

                                // Wait internally for another state to be set
                                Terminal.appLock.wait();
                                break;

                            // All other states, such as JOB_SELECTION or BUSY, are driven
                            // elsewhere, so the guard only waits for the next change.
                            default:

                                // Wait internally for another state to be set
                                Terminal.appLock.wait();
                                break;
                        }
                    }
                }
            } catch (InterruptedException ex) {
                Logger.finer("State Guard thread interrupted.");
            } catch (Exception ex) {
                Terminal.getInstance().fail("Uncaught exception in the State Guard thread.", ex);
            } finally {
                Logger.debug("The State Guard thread is terminating.");
            }
        }
    }
}
