/*
 * Tracks the terminal's login sessions: at most one GUI session plus any number of other sessions,
 * all held in one active list, with the logic to start, reuse and finish them and events sent to
 * registered listeners. startGuiSession and startDirectPrintSession run under sessionStartLock and
 * reuse an existing session of the same user id instead of creating a second one. List changes and
 * event firing happen under Terminal.appLock. Sessions are ended through tryFinishSession, which
 * is reached on GUI logout, when the server link goes offline, and from a daemon thread that drops
 * expired pending jobs once a minute. start registers the listeners and launches that thread, stop
 * undoes each step, and subclasses supply makeSession.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.AsyncTaskQueue;
import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.event.Subject;
import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.job.JobRecordsManager;
import cz.obranix.embedded.core.net.dto.JobRecordDTO;
import cz.obranix.embedded.core.net.dto.user.Account;
import cz.obranix.embedded.core.net.dto.user.Delegate;
import cz.obranix.embedded.core.net.dto.user.UserInfo;
import cz.obranix.embedded.core.net.packagelink.PackageLink;
import cz.obranix.embedded.core.net.serverlink.ServerJobManager;
import cz.obranix.embedded.core.net.serverlink.ServerLink;
import cz.obranix.embedded.core.session.job.JobRecord;
import cz.obranix.embedded.core.spooler.printqueue.PrintQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses only build sessions through makeSession; all bookkeeping of the active list and the
 * GUI binding lives here.
 */
public abstract class LoginSessionsManager implements CoreModule {

    /**
     * Process-wide manager set through setInstance; it stays null until the first call.
     */
    public static LoginSessionsManager instance = null;
    
    /**
     * Every started and not yet finished session, the GUI one included; read and changed under
     * Terminal.appLock, while callers iterate over the copy from getAllActiveSessions.
     */
    private final List<KLoginSession> activeSessions = new ArrayList<KLoginSession>();

    // GUI or other session subject
    private final LoginSessionSubject sessionSubject = new LoginSessionSubject();

    /**
     * This and the next three fields are created in start and cleared in stop, so stop removes
     * exactly what start registered.
     */
    private LoginSessionListener sessionListener;

    private GuiStateListener guiStateListener;

    private ServerStateListener serverStateListener;

    private PendingJobsChecker pendingJobsChecker;

    /**
     * The session bound to the GUI, or null; volatile so isGuiSessionStarted can read it without a
     * lock, while every write here happens under Terminal.appLock.
     */
    private volatile KLoginSession guiSession;

    /**
     * Held by startGuiSession, startDirectPrintSession and tryFinishSession; the methods here that
     * take both locks acquire this one first, then Terminal.appLock.
     */
    public final Object sessionStartLock = new Object();

    /**
     * Reacts only to edges of the logged-in flag: entering a logged-in state wakes the device,
     * leaving one finishes the GUI session, and moves between two logged-in or two logged-out
     * states do nothing.
     */
    public class GuiStateListener extends GuiState.GuiStateListenerBase {

        @Override
        public void stateChanged(int oldState, int newState) {
            if (!GuiState.isUserLoggedIn(oldState) && GuiState.isUserLoggedIn(newState)) {
                Device.getInstance().wakeUp();
            } else if (GuiState.isUserLoggedIn(oldState) && !GuiState.isUserLoggedIn(newState)) {
                tryFinishGuiSession();
            }
        }
    }

    public class ServerStateListener extends ServerLink.ServerStateListenerBase {

        @Override
        public void stateChanged(boolean online) {

            // Only a drop to offline matters; finishing is pushed onto the async queue, so the
            // server link's callback does not wait on sessionStartLock.
            if (online) {
                return;
            }

            AsyncTaskQueue.getInstance().runAsync(new AsyncTaskQueue.AsyncRunnable() {

                @Override
                public void payload() {
                    tryFinishOpenSessions();
                }
            });
        }
    }

    /**
     * Decides whether a direct print may reuse an existing session. A session with no account
     * reference matches only a user info with no accounts; one with a reference matches only when
     * the first account has the same reference. Example: session reference A against accounts [A,
     * B] gives true, against [B, A] gives false. Null on either side gives false.
     */
    private boolean accountsEqual(UserInfo userInfo, LoginSession session) {
        if (userInfo == null || session == null) {
            return false;
        }
        Account[] userInfoAccounts = userInfo.getAccounts();
        if (Utils.isNullOrEmpty(session.getAccountSessionHandler().getAccount().getReference())) {
            return userInfoAccounts == null || userInfoAccounts.length == 0;
        } else {
            return userInfoAccounts != null && userInfoAccounts.length > 0
                    && session.getAccountSessionHandler().getAccount().getReference().equals(userInfoAccounts[0].getReference());
        }
    }

    /**
     * Sends four kinds of events to LoginSessionListenerBase listeners: each invoke method sets
     * evtType and session, then calls the inherited invokeEvent, which ends up in invoke.
     */
    public static class LoginSessionSubject extends Subject {

        /**
         * Private codes for evtType; only the invoke methods below set it.
         */
        private static final int EVENT_SESSION_STARTED = 1;

        private static final int EVENT_GUI_SESSION_LOGIN = 2;

        private static final int EVENT_GUI_SESSION_LOGOUT = 3;

        private static final int EVENT_SESSION_ENDED = 4;

        /**
         * Written by each invoke method right before invokeEvent; evtType and session together
         * describe the event being dispatched.
         */
        public int evtType;

        public LoginSession session;

        @Override
        public int invoke(Object listener) {
            // A listener of any other type would throw ClassCastException here, which is why
            // addSessionListener accepts only LoginSessionListenerBase.
            LoginSessionListenerBase l = ((LoginSessionListenerBase) listener);

            // An evtType matching no case calls nothing; the return value is 0 for every event.
            switch (evtType) {
                case EVENT_SESSION_STARTED:
                    l.sessionStarted(session);
                    break;
                case EVENT_SESSION_ENDED:
                    l.sessionEnded(session);
                    break;
                case EVENT_GUI_SESSION_LOGIN:
                    l.guiSessionLogin(session);
                    break;
                case EVENT_GUI_SESSION_LOGOUT:
                    l.guiSessionLogout(session);
                    break;
            }

            return 0;
        }

        /**
         * Synchronized so another thread cannot overwrite session and evtType between setting them
         * and invokeEvent running.
         */
        public synchronized void invokeGuiLoginEvent(LoginSession session) {

            if (Logger.isDebug()) {
                Logger.debug("Invoking the Session Login event, session ID " + session.getId() + " user '"
                        + session.getUserInfo().getUser().getUsername() + "'.");
            }

            this.session = session;
            evtType = EVENT_GUI_SESSION_LOGIN;
            invokeEvent();
        }

        public synchronized void invokeGuiLogoutEvent(LoginSession session) {

            if (Logger.isDebug()) {
                Logger.debug("Invoking the Session Logout event, session ID " + session.getId() + " user '"
                        + session.getUserInfo().getUser().getUsername() + "'.");
            }

            this.session = session;
            evtType = EVENT_GUI_SESSION_LOGOUT;
            invokeEvent();
        }

        public synchronized void invokeSessionStartedEvent(LoginSession session) {
            if (Logger.isDebug()) {
                Logger.debug("Invoking the Session Started event, session ID " + session.getId() + " user '"
                        + session.getUserInfo().getUser().getUsername() + "'.");
            }
            this.session = session;
            evtType = EVENT_SESSION_STARTED;
            invokeEvent();
        }

        public synchronized void invokeSessionEndedEvent(LoginSession session) {
            if (Logger.isDebug()) {
                Logger.debug("Invoking the Session Ended event, session ID " + session.getId() + " user '"
                        + session.getUserInfo().getUser().getUsername() + "'.");
            }
            this.session = session;
            evtType = EVENT_SESSION_ENDED;
            invokeEvent();
        }
    }

    // =========================================================

    public static abstract class LoginSessionListenerBase {

        public void guiSessionLogin(LoginSession loginSession) {
        }

        public void guiSessionLogout(LoginSession loginSession) {
        }

        public void sessionStarted(LoginSession loginSession) {
        }

        public void sessionEnded(LoginSession loginSession) {
        }
    }

    /**
     * Registered by start; on GUI logout it stops sending the session's jobs unless the
     * keep-printing-after-logout property is set.
     */
    public static class LoginSessionListener extends LoginSessionListenerBase {

        @Override
        public void guiSessionLogout(LoginSession loginSession) {
            if (!PropManager.getInstance().isKeepPrintingAfterLogout()) {
                JobRecordsManager.getInstance().stopSendingJobs(loginSession);
            }
        }
    }

    /**
     * Factory hook for subclasses: directPrint is true for direct-print sessions and false for GUI
     * ones, and the caller runs init on the result before using it.
     */
    public abstract KLoginSession makeSession(UserInfo userInfo, boolean directPrint, Delegate[] delegates, boolean preparePrint);

    /**
     * Turns an existing background session of the same user into the GUI session. It rejects a
     * finished session, a user id mismatch or a direct-print session with error code 129, then
     * under Terminal.appLock moves the GUI to job selection, stores the new user info,
     * reinitialises the session and fires the GUI login event. The session is already in
     * activeSessions, so no started event is fired.
     */
    private void resurrectGuiSession(KLoginSession session, UserInfo userInfo) throws LoginException, IOException {

        if (session.isFinished()) {
            throw new LoginException("Background GUI session restart failed due to internal error, session already finished.",
                    129);
        }

        int userId = userInfo.getUser().getId();

        if (session.getUserInfo().getUser().getId() != userId) {
            throw new LoginException("Background GUI session restart failed due to inconsistent session user id '"
                    + userId + "' vs '" + session.getUserInfo().getUser().getId() + "'.", 129);
        }

        if (session.isDirectPrint()) {
            throw new LoginException("Background GUI session restart failed due to the background session being marked as a direct print session.",
                    129);
        }

        synchronized (Terminal.appLock) {

            // If the GUI state does not allow job selection, the method throws before anything
            // about the session has changed.
            if (!GuiState.setIfValid(GuiState.JOB_SELECTION)) {
                throw new LoginException("GUI session can't be started, wrong GUI state transition " + GuiState.getAsString()
                        + " -> " + GuiState.getAsString(GuiState.JOB_SELECTION) + ".");
            }

            Logger.info("Restarting background GUI session ID " + session.getId() + " for user '"
                    + session.getUserInfo().getUser().getUsername() + "'.");

            session.setUserInfo(userInfo);

            session.reInit();

            guiSession = session;

            sessionSubject.invokeGuiLoginEvent(session);
        }

        // Job topic subscription and the status report happen after Terminal.appLock is released.
        ServerLink.getInstance().subscribeJobTopics(session);
        PackageLink.getInstance().sendTerminalStatus();
    }

    /**
     * Returns true when a GUI session is now bound and false when the GUI state refused the
     * change; throws if a GUI session is already bound or userInfo is null.
     */
    public boolean startGuiSession(UserInfo userInfo, Delegate[] delegates, boolean preparePrint)
            throws LoginException, IOException {

        synchronized (sessionStartLock) {

            if (guiSession != null) {
                throw new LoginException("GUI session already started.");
            }
            if (userInfo == null) {
                throw new LoginException("No session info object provided.");
            }

            // A background session of the same user is reused as the GUI session.
            KLoginSession sessionEqualByUserId = getSessionByUserId(userInfo.getUser().getId());

            if (sessionEqualByUserId != null) {
                resurrectGuiSession(sessionEqualByUserId, userInfo);

                return true;
            }

            // The locale is switched only for a freshly made session, not for a reused one.
            Language.getInstance().setLocale(userInfo.getLocale().getLang());

            KLoginSession newSession = makeSession(userInfo, false, delegates, preparePrint);

            Logger.info("Starting new GUI session ID " + newSession.getId() + " for user '"
                    + newSession.getUserInfo().getUser().getUsername() + "'.");

            // From init onward, every path that does not bind the session must close it, which the
            // finally block below guarantees.
            newSession.init();

            boolean started = false;

            try {

                ServerLink.getInstance().subscribeJobTopics(newSession);

                synchronized (Terminal.appLock) {

                    // A session still waiting for the user to pick an account goes to account
                    // selection; any other goes straight to job selection.
                    if (!GuiState.setIfValid(newSession.isWaitingForAccountSelection()
                            ? GuiState.ACCOUNT_SELECTION : GuiState.JOB_SELECTION)) {

                        Logger.error("Wrong GUI state " + GuiState.getAsString()
                                + ", session start aborted.");

                        // Returning here leaves started false, so the finally block still closes
                        // the unused session.
                        return false;
                    }

                    guiSession = newSession;
                    activeSessions.add(newSession);

                    // Started fires before GUI login, so listeners see the session as active
                    // before it becomes the GUI session.
                    sessionSubject.invokeSessionStartedEvent(newSession);
                    sessionSubject.invokeGuiLoginEvent(newSession);

                    started = true;
                }

            } finally {
                // Covers both the false return and any exception thrown after init, for example
                // from subscribeJobTopics.
                if (!started) {
                    // in case the GUI session was not used
                    newSession.close();
                }
            }

            PackageLink.getInstance().sendTerminalStatus();

            return true;
        }
    }

    /**
     * Returns the session a direct print should run under: a new direct-print session when the
     * user has none, or the user's existing session when its account matches. Throws when the GUI
     * belongs to another user's session or when the user's session uses a different account.
     */
    public KLoginSession startDirectPrintSession(UserInfo userInfo, boolean preparePrint) throws IOException, LoginException {

        KLoginSession newSession;

        synchronized (sessionStartLock) {

            // Single GUI/Direct Print:
            final KLoginSession sessionEqualsByUserId = getSessionByUserId(userInfo.getUser().getId());

            // Example: GUI session of user 7 and a request for user 9; the session found for 9 is
            // null or another session, neither equals the GUI session, so it throws. A request for
            // user 7 finds the GUI session itself and goes on.
            if (guiSession != null) {
                if (!guiSession.equals(sessionEqualsByUserId)) {
                    throw new LoginException("A GUI session for a different user is in progress.");
                }
            }

            if (sessionEqualsByUserId == null) {

                // Direct-print sessions get an empty delegate array and never touch the GUI state.
                newSession = makeSession(userInfo, true, new Delegate[0], preparePrint);

                Logger.info("Starting new direct print session ID "
                        + newSession.getId() + " for user '" + newSession.getUserInfo().getUser().getUsername() + "'.");

                newSession.init();

                synchronized (Terminal.appLock) {
                    activeSessions.add(newSession);
                    sessionSubject.invokeSessionStartedEvent(newSession);
                }

                PackageLink.getInstance().sendTerminalStatus();
            } else {
                // Reuse adds no list entry and fires no event, since the session already counts as
                // active.
                if (accountsEqual(userInfo, sessionEqualsByUserId)) {
                    newSession = sessionEqualsByUserId;
                    String accRef = sessionEqualsByUserId.getAccountSessionHandler().getAccount().getReference();
                    Logger.finer("Reusing existing session ID " + sessionEqualsByUserId.getId()
                            + ", account " + (accRef == null ? "none" : ("'" + accRef + "'"))
                            + ", user '"
                            + sessionEqualsByUserId.getUserInfo().getUser().getUsername() + "' for the direct print.");

                } else {
                    throw new LoginException("A session with a different account is in progress for user '"
                            + sessionEqualsByUserId.getUserInfo().getUser().getUsername() + "'.");
                }
            }
        }

        return newSession;
    }

    /**
     * Detaches the GUI session under Terminal.appLock, fires the logout event and clears project
     * and server job data at once, then on the async queue unsubscribes, reports status and tries
     * to finish the session. Clearing guiSession first makes a repeated call do nothing. The
     * detached session stays active when tryFinishSession declines to finish it.
     */
    public void tryFinishGuiSession() {

        synchronized (Terminal.appLock) {

            if (guiSession == null) {
                // No need to repeat the action.
                return;
            }

            final KLoginSession session = guiSession;
            guiSession = null;

            sessionSubject.invokeGuiLogoutEvent(session);

            ProjectsManager.getInstance().clear();
            ServerJobManager.getInstance().clear();

            // Running this on the async queue avoids taking sessionStartLock inside
            // tryFinishSession while Terminal.appLock is held, the reverse of the order
            // startGuiSession uses.
            AsyncTaskQueue.getInstance().runAsync(new AsyncTaskQueue.AsyncRunnable() {
                @Override
                public void payload() {
                    ServerLink.getInstance().unsubscribe();
                    PackageLink.getInstance().sendTerminalStatus();
                    tryFinishSession(session);
                }
            });
        }
    }

    /**
     * Works on a snapshot, so sessions removed or added during the loop do not disturb the
     * iteration.
     */
    public void tryFinishOpenSessions() {

        for (KLoginSession session : getAllActiveSessions()) {
            tryFinishSession(session);
        }
    }

    /**
     * Finishes a session only when nothing keeps it alive: each check below returns silently, so a
     * GUI, pinned, printing session, or one with pending jobs or active job records, stays active
     * until a later call. When all checks pass, the session is marked finished, removed and
     * announced under Terminal.appLock, then closed after that lock is released.
     */
    public void tryFinishSession(LoginSession loginSession) {

        if (loginSession == null) {
            return;
        }

        synchronized (sessionStartLock) {

            if (loginSession.isGuiSession()) {
                return;
            }

            if (loginSession.isPinned()) {
                return;
            }

            if (loginSession.hasPendingJobs()) {
                return;
            }

            if (PrintQueue.getInstance().isSessionPrinting(loginSession.getId())) {
                return;
            }

            if (JobRecordsManager.getInstance().hasSessionActiveJobs(loginSession.getId())) {
                return;
            }

            Logger.info("Finishing session ID " + loginSession.getId()
                    + " for user '" + loginSession.getUserInfo().getUser().getUsername() + "'.");

            loginSession.markFinished();

            synchronized (Terminal.appLock) {
                activeSessions.remove(loginSession);
                sessionSubject.invokeSessionEndedEvent(loginSession);
            }

            loginSession.close();
        }
    }

    public KLoginSession getGuiSession() {

        synchronized (Terminal.appLock) {
            return guiSession;
        }
    }

    /**
     * Reads the volatile field without a lock; the answer may already be outdated when the caller
     * acts on it.
     */
    public boolean isGuiSessionStarted() {
        return guiSession != null;
    }

    /**
     * 0 means no GUI session; getSession treats ids of 0 or below as absent, so the two agree.
     */
    public long getGuiSessionId() {

        synchronized (Terminal.appLock) {
            return guiSession != null ? guiSession.getId() : 0;
        }
    }

    /**
     * Returns the active session of the passed id, or null if there is none.
     */
    public LoginSession getSession(long id) {

        if (id <= 0) {
            return null;
        }

        synchronized (Terminal.appLock) {
            for (KLoginSession s : activeSessions) {
                if (s.getId() == id) {
                    return s;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first active session whose pending jobs include jobId, or null when none does.
     */
    public KLoginSession getSessionByJobId(String jobId) {

        for (KLoginSession session : getAllActiveSessions()) {
            if (session.hasPendingJob(jobId)) {
                return session;
            }
        }

        return null;
    }

    /**
     * Returns the first session whose user id matches; the start methods here reuse or refuse
     * rather than add a second session for the same user.
     */
    public KLoginSession getSessionByUserId(int userId) {

        synchronized (Terminal.appLock) {

            for (KLoginSession session : activeSessions) {

                if (session.getUserInfo().getUser().getId() == userId) {
                    return session;
                }
            }
        }

        return null;
    }

    /**
     * Copy taken under Terminal.appLock, so callers can iterate and call into sessions without
     * holding the lock.
     */
    public KLoginSession[] getAllActiveSessions() {

        synchronized (Terminal.appLock) {
            KLoginSession[] res = new KLoginSession[activeSessions.size()];
            return activeSessions.toArray(res);
        }
    }

    public List<String> getAllPendingJobIds() {

        List<String> result = new ArrayList<String>();
        for (KLoginSession session : getAllActiveSessions()) {
            result.addAll(session.getPendingJobIds());
        }

        return result;
    }

    /**
     * Combines unexpired pending jobs of all sessions, each reported as running with its session's
     * user id, with the active job records. Example: a session of user 42 holding one pending job
     * started ten minutes ago yields a record with user id "42" and status "running"; a job more
     * than an hour old is skipped.
     */
    public JobRecordDTO[] getAllJobRecords() {

        List<JobRecordDTO> result = new ArrayList<JobRecordDTO>();

        for (LoginSession session : getAllActiveSessions()) {

            for (PendingJob pj : session.getPendingJobs()) {

                if (pj.isExpired()) {
                    continue;
                }

                JobRecordDTO jr = new JobRecordDTO();
                jr.setId(pj.getId());
                jr.setUserId(String.valueOf(session.getUserInfo().getUser().getId()));
                jr.setStartDate(Utils.formatIso8601MsZDateTime(pj.getStartDate()));
                jr.setStatus("running");
                result.add(jr);
            }
        }

        for (JobRecord jijr : JobRecordsManager.getInstance().getActiveJobs()) {

            // Terminated jobs, jobs with user id 0 and host print jobs are left out.
            if (jijr.isTerminated() || jijr.getMyqUserId() == 0 || jijr.isHostPrint()) {
                continue;
            }

            result.add(JobRecordDTO.createFrom(jijr));
        }

        JobRecordDTO[] aresult = result.toArray(new JobRecordDTO[0]);

        return aresult;
    }

    /**
     * Does nothing when no GUI session is bound.
     */
    public void markGuiSessionForUpdate() {
        LoginSession gs = getGuiSession();
        if (gs != null) {
            gs.markForUpdate();
        }
    }

    /**
     * The id alone does not tell which session owns the job, so it is removed from every active
     * session.
     */
    public void removePendingJob(String jobId) {
        Logger.debug("Removing pending job " + jobId);
        for (KLoginSession session : getAllActiveSessions()) {
            session.removePendingJob(jobId);
        }
    }

    /**
     * Removes every id reported by getAllJobRecords from the sessions' pending lists, then tries
     * to finish sessions left without work.
     */
    public void purgePendingJobs() {

        JobRecordDTO[] jobs = getAllJobRecords();

        Logger.debug("Finishing all pending jobs: " + jobs.length);

        for (JobRecordDTO jr : jobs) {
            Logger.debug("Finishing job: " + jr.getId());
            removePendingJob(jr.getId());
        }

        tryFinishOpenSessions();
    }

    public boolean isSessionActive(long sessionId) {
        return getSession(sessionId) != null;
    }

    public void addSessionListener(LoginSessionListenerBase listener) {
        sessionSubject.add(listener);
    }

    public void removeSessionListener(LoginSessionListenerBase listener) {
        sessionSubject.remove(listener);
    }

    /**
     * Daemon thread, so it does not keep the JVM alive; it loops while the application runs and
     * the thread is not interrupted.
     */
    public class PendingJobsChecker extends Thread {

        // In milliseconds.
        private static final long CHECK_INTERVAL = 1000 * 60;

        public PendingJobsChecker() {
            setName("PendingJobsChecker");
            setDaemon(true);
        }

        @Override
        public void run() {
            try {

                // Empty block: it only waits until Terminal.appLock is free before the loop
                // starts.
                synchronized(Terminal.appLock){
                
                }
                Logger.debug("Pending Jobs Checker thread started.");
                
                while (!isInterrupted() && AppState.isRunning()) {

                    // Goes through getInstance, so after setInstance swaps managers the loop works
                    // on the current one.
                    KLoginSession[] sessions = getInstance().getAllActiveSessions();

                    for (int i = 0; sessions != null && i < sessions.length; i++) {

                        PendingJob[] pendingJobs = sessions[i].getPendingJobs();

                        for (int j = 0; pendingJobs != null && j < pendingJobs.length; j++) {
                            // Expired means older than one hour; removing such jobs lets the
                            // following tryFinishOpenSessions end sessions that no longer have
                            // work.
                            if (pendingJobs[j].isExpired()) {
                                sessions[i].removePendingJob(pendingJobs[j].getId());
                            }
                        }
                    }

                    tryFinishOpenSessions();

                    // An interrupt during the sleep ends the loop through the InterruptedException
                    // branch; one arriving between rounds ends it at the loop condition.
                    Thread.sleep(CHECK_INTERVAL);
                }

            } catch (InterruptedException interruption) {
                Logger.debug("Pending Jobs Checker thread interrupted.", interruption);
                // Restores the interrupt flag that throwing InterruptedException cleared.
                Thread.currentThread().interrupt();
            } catch (Exception exception) {
                // Any other exception goes to Terminal.fail instead of ending the thread
                // unnoticed.
                Terminal.getInstance().fail("Uncaught exception in the Pending Jobs Checker thread.", exception);
            } finally {
                Logger.debug("Pending Jobs Checker thread finished.");
            }
        }
    }

    // =========================================================
    // CoreModule interface
    // =========================================================
    public static LoginSessionsManager getInstance() {

        return instance;
    }

    /**
     * Unplugs the previous manager, if any, before storing and plugging the new one; plug and
     * unplug are empty in this class.
     */
    public static void setInstance(LoginSessionsManager instance) {

        if (LoginSessionsManager.instance != null) {
            LoginSessionsManager.instance.unplug();
        }

        LoginSessionsManager.instance = instance;
        LoginSessionsManager.instance.plug();
    }

    @Override
    public void plug() {
    }

    @Override
    public void unplug() {
    }

    /**
     * Registers the logout, GUI-state and server-state listeners and starts the checker thread;
     * stop reverses each of these steps.
     */
    @Override
    public void start() {
        LoginSessionsManager.this.addSessionListener(sessionListener = new LoginSessionListener());
        GuiState.addListener(guiStateListener = new GuiStateListener());
        ServerLink.getInstance().addServerStateListener(serverStateListener = new ServerStateListener());
        // Periodically drops expired pending jobs and finishes idle sessions.
        (pendingJobsChecker = new PendingJobsChecker()).start();

    }

    /**
     * Each step checks for null and clears its field, so it skips parts start never created and a
     * second call does nothing.
     */
    @Override
    public void stop() {
        if (sessionListener != null) {
            LoginSessionsManager.this.removeSessionListener(sessionListener);
            sessionListener = null;
        }

        if (guiStateListener != null) {
            GuiState.removeListener(guiStateListener);
            guiStateListener = null;
        }

        if (serverStateListener != null) {
            ServerLink.getInstance().removeServerStateListener(serverStateListener);
            serverStateListener = null;
        }

        if (pendingJobsChecker != null) {
            // The thread is interrupted but not joined, so it may finish its current round after
            // stop returns.
            pendingJobsChecker.interrupt();
            pendingJobsChecker = null;
        }
    }

    @Override
    public void reconfigure(Properties oldProps, Properties newProps) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void suspend() {

    }

    @Override
    public void restart() {

    }
}
