/*
 * Keeps a singleton registry of payment handlers keyed by login session id and persists their
 * account sessions as JSON files under accountSessions/. On start, a daemon loader thread restores
 * stored sessions, rebuilds their handlers and deletes files it could not keep. It then signals
 * initialization, so waitInitialized() callers and Terminal.appLock waiters proceed; once job
 * records are ready, it tries to finish open sessions. A server-state listener repeats that
 * attempt whenever the server becomes active. accountSessionLock guards the map and the file
 * operations.
 */
package cz.obranix.embedded.core.session.payment;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.AsyncTaskQueue;
import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.HddStorage;
import cz.obranix.embedded.core.job.JobRecordsManager;
import cz.obranix.embedded.core.net.dto.user.Account;
import cz.obranix.embedded.core.net.serverlink.ServerLink;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.payment.credit.CreditSessionHandler;
import cz.obranix.embedded.core.session.payment.quota.QuotaSessionHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AccountSessionsManager implements CoreModule {
	public static final String BACKUP_SUFFIX = ".bak";
	private static final String RECORDS_DIR = "accountSessions/";
	private static AccountSessionsManager instance;
	private final Object accountSessionLock = new Object();
	/**
	 * Raw map from a Long login session id to its handler. Every access happens under
	 * accountSessionLock, and only handlers other than NullAccountSessionHandler are put here.
	 */
	private final HashMap accountSessionHandlers = new HashMap();
	private AccountSessionsLoader loader;
	/**
	 * Set to true by signalInitDone() under accountSessionLock; waitInitialized() blocks until
	 * then.
	 */
	private volatile boolean initialized;
	private ServerStateListener serverStateListener;
	public static AccountSessionsManager getInstance() {
		return instance;
	}
	/**
	 * Unplugs the previous instance before replacing it, then plugs the new one. The argument must
	 * not be null, because plug() is called on it.
	 */
	public static void setInstance(final AccountSessionsManager instance) {
		if (AccountSessionsManager.instance != null) {
			AccountSessionsManager.instance.unplug();
		}
		AccountSessionsManager.instance = instance;
		AccountSessionsManager.instance.plug();
	}
	private PropManager getPropManager() {
		return PropManager.getInstance();
	}
	/**
	 * Chooses the handler class from the account type string; a missing account or an unrecognised
	 * type gives a NullAccountSessionHandler. For example, "Quota" parses case-insensitively to
	 * QUOTA and yields a QuotaSessionHandler.
	 */
	private AccountSessionHandler internalCreateAccountSessionHandler(final AccountSession accountSession) {
		final PropManager propManager = getPropManager();
		if (accountSession.getAccount() == null) {
			return new NullAccountSessionHandler(accountSession, propManager);
		}
		final int type = AccountType.parse(accountSession.getAccount().getType());
		switch (type) {
			case AccountType.CREDIT: 
				return new CreditSessionHandler(accountSession, propManager);
			case AccountType.COST_CENTER: 
				return new CostCenterSessionHandler(accountSession, propManager);
			case AccountType.QUOTA: 
				return new QuotaSessionHandler(accountSession, propManager);
			case AccountType.NONE:
			default: 
				return new NullAccountSessionHandler(accountSession, propManager);
		}
	}
	/**
	 * Wakes the waiters on both locks. run() calls it once normally and again in its finally
	 * block; the repeat only sets true and notifies again.
	 */
	private void signalInitDone() {
		synchronized (accountSessionLock) {
			initialized = true;
			accountSessionLock.notifyAll();
		}
		synchronized (Terminal.appLock) {
			Terminal.appLock.notifyAll();
		}
	}
	/**
	 * Removes the stored file, its backup and the session's job record folder. tryDelete is used
	 * because either file may not exist.
	 */
	private void deleteSessionFiles(String accountSessionId) {
		HddStorage.getInstance().tryDelete(RECORDS_DIR + accountSessionId);
		HddStorage.getInstance().tryDelete(RECORDS_DIR + accountSessionId + BACKUP_SUFFIX);
		
		// delete jobrecords
		JobRecordsManager.getInstance().cleanSessionFolder(accountSessionId);
	}
	/**
	 * Allows deletion only once the job record folder for this login session id is empty, so job
	 * records not yet processed are kept.
	 */
	public boolean canDeleteAccountSession(AccountSessionHandler accountSessionHandler) {
		return JobRecordsManager.getInstance().sessionFolderIsEmpty(Long.toString(accountSessionHandler.getLoginSessionId()));
	}
	/**
	 * Offline login, or a user with no accounts, gets a null-account session, and a single account
	 * is picked automatically. With two or more accounts it returns null, so the caller must let
	 * the user choose and then call the two-argument overload.
	 */
	public AccountSession createAccountSession(final LoginSession loginSession) {
		if (getPropManager().isOfflineLoginActive()) {
			Logger.finer("Offline Login Mode is Active. Null account will be created.");
			return createAccountSession(loginSession, null);
		}
		final Account[] account = loginSession.getUserInfo().getAccounts();
		if (account == null || account.length == 0) {
			Logger.finer("No Account was found. Null account will be created.");
			return createAccountSession(loginSession, null);
		} 
		if (account.length == 1) {
			Logger.finer("Unique account was found. It will be auto selected.");
			return createAccountSession(loginSession, account[0]);
		}
		Logger.finer("Account Session will not be created. Selection is needed.");
		return null;
	}
	public AccountSession createAccountSession(final LoginSession loginSession, final Account account) {
		Logger.finer("Creating Account Session: " + (account == null ? null : account.getType()) + " type.");
		final AccountSession accountSession = new AccountSession(loginSession.getId(), loginSession.getUserInfo(), account);
		return accountSession;
	}
	/**
	 * With wait set, blocks until stored sessions are restored; an interrupt re-sets the thread's
	 * flag and continues without waiting. Null-account handlers are returned without registration
	 * or init(). Other handlers are registered and initialized inside one lock. init() calls
	 * saveAccountSession, which takes the same lock again; Java monitors are reentrant, so that
	 * inner call does not block.
	 */
	public AccountSessionHandler createAccountSessionHandler(final AccountSession accountSession, final boolean wait) {
		if (wait) {
			try {
				waitInitialized();
			} catch (final InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
		LoginSessionsManager.getInstance().getSession(accountSession.getLoginSessionId());
		final AccountSessionHandler handler = internalCreateAccountSessionHandler(accountSession);
		if (!(handler instanceof NullAccountSessionHandler)) {
			synchronized (accountSessionLock) { 
				accountSessionHandlers.put(new Long(accountSession.getLoginSessionId()), handler);
				handler.init();
			}
		}
		return handler;
	}
	/**
	 * Unregisters the handler and deletes its files and job record folder in one locked step.
	 */
	public void deleteAccountSession(AccountSessionHandler accountSessionHandler) {
		synchronized (accountSessionLock) {
			long loginSessionId = accountSessionHandler.getAccountSession().getLoginSessionId();
			accountSessionHandlers.remove(new Long(loginSessionId));
			Logger.debug("Deleting account session " + loginSessionId, null, 2);
			deleteSessionFiles(Long.toString(loginSessionId));
		}
	}
	public AccountSessionHandler getAccountSessionHandler(final long loginSessionId) {
		synchronized (accountSessionLock) {
			return (AccountSessionHandler) accountSessionHandlers.get(new Long(loginSessionId));
		}
	}
	public boolean isInitialized() {
		return initialized;
	}
	/**
	 * Writes the account session as UTF-8 JSON. For session 42, an existing accountSessions/42 is
	 * first renamed to accountSessions/42.bak and a new accountSessions/42 is written. If that
	 * write fails or is cut short, the previous state stays in the backup, which
	 * loadAccountSessions falls back to. Errors are logged, not thrown.
	 */
	public void saveAccountSession(AccountSessionHandler accountSessionHandler) {
		synchronized (accountSessionLock) {
			final AccountSession accountSession = accountSessionHandler.getAccountSession();
			final long loginSessionId = accountSession.getLoginSessionId();
			HddStorage hdd = HddStorage.getInstance();
			try {
				Logger.debug("Saving payment account session " + loginSessionId, null, 2);
				final String fileName = RECORDS_DIR + loginSessionId;
				// safely backup previous value if exists
				String fileNameBak = fileName + BACKUP_SUFFIX;
				if (hdd.exists(fileName)) {
					hdd.rename(fileName, fileNameBak);
				}
				OutputStream os = hdd.openWrite(fileName);
				try {
					os.write(JsonConverter.toJson(accountSession).getBytes("UTF-8"));
					os.flush();
				} finally {
					os.close();
				}
			} catch (Exception ex) {
				Logger.error("Error while saving payment account session " + loginSessionId + ".", ex);
			}
		}
	}
	/**
	 * Runs after loading, under the lock, and deletes every stored file whose session has no
	 * handler in memory. This covers files that failed to load and null-account sessions that were
	 * never registered.
	 */
	private void cleanFiles() {
		synchronized (accountSessionLock) {
			try {
				// delete stored files of sessions that are not held in memory
				List<String> dirFiles = Arrays.asList(HddStorage.getInstance().listDir(RECORDS_DIR));
				for (int i = 0; i < dirFiles.size(); i++) {
					String f = dirFiles.get(i);
					if (f.endsWith(BACKUP_SUFFIX)) {
						// Example: "42.bak" becomes "42", so the file and its backup are judged by
						// the same session id.
						f = f.substring(0, f.length() - BACKUP_SUFFIX.length()); 
					}
					try {
						// A non-numeric name throws here, skips the membership check and is
						// deleted. For "abc.bak", the files abc and abc.bak are removed.
						Long sessionId = Long.valueOf(f);
						// if ok, the session exists in memory so we are good
						if (accountSessionHandlers.containsKey(sessionId)) {
							continue;
						}
					} catch (NumberFormatException ex) {
						// do nothing - delete file
					}
					
					// if we are here it means that the session file exists, but the session is not present in the memory 
					deleteSessionFiles(f);
				}
			} catch (IOException ex) {
				Logger.error("Cleaning of account sessions failed.", ex);
			}
		}
	}
	public void setLoader(final AccountSessionsLoader loader) {
		this.loader = loader;
	}
	/**
	 * Starts a new loader thread and registers the server-state listener; stop() interrupts the
	 * loader and unregisters the listener.
	 */
	public void start() {
		loader = new AccountSessionsLoader();
		loader.start();
		serverStateListener = new ServerStateListener();
		ServerLink.getInstance().addServerStateListener(serverStateListener);
	}
	public void stop() {
		if (loader != null) {
			loader.interrupt();
			loader = null;
		}
		if (serverStateListener != null) {
			ServerLink.getInstance().removeServerStateListener(serverStateListener);
			serverStateListener = null;
		}
	}
	/**
	 * Ids of zero or below are ignored. The active-login and active-job checks run before the lock
	 * is taken; the handler must then exist and be initialized. The session is deleted only when
	 * finishPaymentSession returns true and the job record folder is empty. Any exception is
	 * logged and the handler stays registered, so a later call can try again.
	 */
	public void tryFinishAccountSession(long accountSessionId) {
		if (accountSessionId <= 0) {
			return;
		}
		// finish only when the login session is over and it has no active jobs
		if (LoginSessionsManager.getInstance().isSessionActive(accountSessionId) || JobRecordsManager.getInstance().hasSessionActiveJobs(accountSessionId)) { 
			return;
		}
		synchronized (accountSessionLock) {
			final AccountSessionHandler handler = getAccountSessionHandler(accountSessionId);
			if (handler == null || !handler.isInitilized()) {
				Logger.finer("Account session for session " + accountSessionId + " doesnt not exist or has not been initialized.");
				return;
			}
			try {
				if(handler.finishPaymentSession() && canDeleteAccountSession(handler)) {
					deleteAccountSession(handler);
				}
			} catch (Exception ex) {
				Logger.error("Account session " + handler.getLoginSessionId() + " error while trying to finish the payment session " + handler.getPaymentSessionId() + ".", ex);
			}
		}
	}
	/**
	 * Copies the handlers under the lock and finishes them outside it, so removals made by
	 * tryFinishAccountSession do not alter the map while it is being iterated.
	 */
	public void tryFinishOpenSessions() {
		AccountSessionHandler[] ash;
		synchronized (accountSessionLock) {
			ash = (AccountSessionHandler[]) accountSessionHandlers.values().toArray(new AccountSessionHandler[0]);
		}
		for (int i = 0; i < ash.length; i++) {
			tryFinishAccountSession(ash[i].getLoginSessionId());
		}
	}
	/**
	 * Returns once initialized. If the application is no longer running, it throws
	 * InterruptedException even when initialization has already happened.
	 */
	public void waitInitialized() throws InterruptedException {
		synchronized (accountSessionLock) {
			while (!isInitialized() && AppState.isRunning()) {
				accountSessionLock.wait();
			}
			if (!AppState.isRunning()) {
				throw new InterruptedException("Application stopped.");
			}
		}
	}
	/**
	 * Only a change to active triggers work. The finishing attempt runs on AsyncTaskQueue, so the
	 * listener returns at once.
	 */
	public class ServerStateListener extends ServerLink.ServerStateListenerBase {
		public void stateChanged(final boolean active) {
			if (!active) { // If the server is suddenly unavailable I can do nothing.
				return;
			}
			AsyncTaskQueue.getInstance().runAsync(new AsyncTaskQueue.AsyncRunnable() {
				public void payload() {
					tryFinishOpenSessions();
				} 
			});
		}
	}
	
	public class AccountSessionsLoader extends Thread {
		public AccountSessionsLoader() {
			super();
			setName("AccountSessionsLoader");
			setDaemon(true);
		}
		/**
		 * A read or parse failure, or JSON that yields null, deletes the file and returns null.
		 */
		public final AccountSession loadAccountSession(final String fileName) {
			AccountSession accountSession = null;
			try {
				String accountSessionJson = Utils.loadString(fileName);
				accountSession = (AccountSession)JsonConverter.fromJson(accountSessionJson, AccountSession.class);
			} catch (Exception ex) {
				Logger.error("Stored account session '" + fileName + "' corrupted, discarding.", ex);
				accountSession = null;
			}
			if (accountSession == null) { // The record is corrupted, delete it from the storage.
				HddStorage.getInstance().tryDelete(fileName);
			} else {
				if (Logger.isDebug()) {
					Logger.debug("Account session ID " + accountSession.getLoginSessionId() + " loaded from file " + fileName + ".");
				}
			}
			return accountSession;
		}
		/**
		 * Loads each stored session once. With 42 and 42.bak both present, 42.bak is skipped and
		 * 42 is loaded; only if that returns null is 42.bak read. With only 43.bak present, the
		 * name becomes 43, accountSessions/43 is tried first, and then the backup is read.
		 * Null-account sessions are not registered by createAccountSessionHandler.
		 */
		public final void loadAccountSessions() throws IOException {
			Logger.finer("Loading active account sessions from disk.");
			long start = System.currentTimeMillis();
			List<String> dirFiles = Arrays.asList(HddStorage.getInstance().listDir(RECORDS_DIR));
			int sessionsCount = 0;
			for (int i = 0; i < dirFiles.size(); i++) {
				String fileName = dirFiles.get(i);
				if (fileName.endsWith(BACKUP_SUFFIX)) {
					// file ends with .bak
					// but if fileName without .bak also exists, it does not need to be loaded
					fileName = fileName.substring(0, fileName.length() - BACKUP_SUFFIX.length());
					if (dirFiles.contains(fileName)) {
						continue; // just to skip
					} 
				}
				AccountSession accountSession = loadAccountSession(RECORDS_DIR + fileName);
				if (accountSession == null && dirFiles.contains(fileName + BACKUP_SUFFIX)) {
					Logger.debug("Stored account session ID " + fileName + " will be loaded from backup.");
					accountSession = loadAccountSession(RECORDS_DIR + fileName + BACKUP_SUFFIX);
				}
				sessionsCount++;
				if (accountSession != null) {
					AccountSessionsManager.getInstance().createAccountSessionHandler(accountSession, false);
				}
			}
			// Integer division gives whole seconds; for example, 1999 ms is logged as 1.
			long time = (long)((System.currentTimeMillis() - start) / 1000L);
			Logger.finer("Account sessions loader processed " + sessionsCount + " stored records in " + time + " seconds.");
		}
		/**
		 * The empty synchronized block makes the loader wait until the current holder of
		 * Terminal.appLock releases it. Sessions are loaded and unknown files cleaned before
		 * signalling, so waiters see a complete map. Finishing waits for JobRecordsManager because
		 * it checks active jobs and job folders. The finally block signals again so that waiters
		 * are released even when loading fails or is interrupted.
		 */
		public void run() {
			try {
				synchronized (Terminal.appLock) {
					//ignore
				}
				Logger.debug("Payment Sessions Loader thread has started.");
				loadAccountSessions();
				AccountSessionsManager.getInstance().cleanFiles();
				AccountSessionsManager.getInstance().signalInitDone();
				JobRecordsManager.getInstance().waitInitialized();
				AccountSessionsManager.getInstance().tryFinishOpenSessions();
			} catch (InterruptedException ex) {
				Logger.finer("Payment Sessions Loader thread interrupted.", ex);
			} catch (Exception ex) {
				Terminal.getInstance().fail("Uncaught exception in the Payment Sessions Loader thread.", ex);
			} finally {
				AccountSessionsManager.getInstance().signalInitDone();
				Logger.debug("The Payment Sessions Loader thread is terminating.");
			}
		}
	}
	/**
	 * The remaining CoreModule lifecycle hooks do nothing here.
	 */
	public void plug() {
	}
	public void reconfigure(final Properties oldConfig, final Properties newConfig) {
	}
	public void resume() {
	}
	public void suspend() {
	}
	public void unplug() {
	}
	public void restart() {
	}
}
