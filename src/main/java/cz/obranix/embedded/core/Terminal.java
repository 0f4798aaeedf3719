/*
 * Drives the lifecycle of the terminal's core modules. start, restart, reconfigure, suspend,
 * resume and stop each walk a fixed list of singletons while holding the global appLock, move
 * AppState between numeric states, and wake waiters on that lock when they finish. Alongside the
 * lifecycle, the class keeps the disabled, local administration and local user session flags and
 * builds the HTTP service proxies used to reach the server. It also turns fatal errors into a fail
 * state shown on the status line. One subclass instance is installed through setInstance and
 * reached through getInstance.
 */
package cz.obranix.embedded.core;

import cz.obranix.embedded.core.cipher.Ciph;
import cz.obranix.embedded.core.cipher.CiphV2;
import cz.obranix.embedded.core.device.Authentication;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.device.HddStorage;
import cz.obranix.embedded.core.device.HddStorageSecure;
import cz.obranix.embedded.core.device.IdcReader;
import cz.obranix.embedded.core.device.Skin;
import cz.obranix.embedded.core.device.UsbStorage;
import cz.obranix.embedded.core.devicelink.DeviceLink;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.gui.GuiManager;
import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.job.JobRecordsManager;
import cz.obranix.embedded.core.net.UdpTermLink;
import cz.obranix.embedded.core.net.http.HttpAPIFactory;
import cz.obranix.embedded.core.net.http.HttpResponse;
import cz.obranix.embedded.core.net.http.RequestInterceptor;
import cz.obranix.embedded.core.net.http.ResponseInterceptor;
import cz.obranix.embedded.core.net.packagelink.PackageLink;
import cz.obranix.embedded.core.net.serverlink.PrinterLink;
import cz.obranix.embedded.core.net.serverlink.ServerApi;
import cz.obranix.embedded.core.net.serverlink.ServerJobManager;
import cz.obranix.embedded.core.net.serverlink.ServerLink;
import cz.obranix.embedded.core.net.serverlink.service.IHttpPackageService;
import cz.obranix.embedded.core.net.serverlink.service.IMyQApplicationService;
import cz.obranix.embedded.core.net.serverlink.service.IMyQGlobalService;
import cz.obranix.embedded.core.net.serverlink.service.MyQApplicationLogFilter;
import cz.obranix.embedded.core.net.ssl.SSL;
import cz.obranix.embedded.core.session.Accounting;
import cz.obranix.embedded.core.session.LoginManager;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.ProjectsManager;
import cz.obranix.embedded.core.session.ScanProfilesManager;
import cz.obranix.embedded.core.session.payment.AccountSessionsManager;
import cz.obranix.embedded.core.spooler.DirectPrintManager;
import cz.obranix.embedded.core.spooler.JobSender;
import cz.obranix.embedded.core.spooler.LocalJobManager;
import cz.obranix.embedded.core.spooler.RemoteJobManager;
import cz.obranix.embedded.core.spooler.Spooler;
import cz.obranix.embedded.core.spooler.printqueue.PrintQueue;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

/**
 * Abstract so that subclasses can supply the platform hooks isDebugBuild, plug and unplug; the
 * base class keeps a single static instance.
 */
abstract public class Terminal implements CoreModule {


	/**
	 * Replaced by setInstance and null until its first call, so getInstance returns null before
	 * then.
	 */
	private static Terminal	instance;

	public static final String REQ_SUPPORT_DATE = "2016-12-02";

	/**
	 * Each lifecycle method holds this lock for its whole run and calls notifyAll at the end, so
	 * threads waiting on it can recheck AppState.
	 */
	public static final Object	appLock							= new Object();											/* global lock for whole application state */


	/**
	 * Returns false by default; when a subclass returns true, start raises the log level as
	 * commented there.
	 */
	public boolean isDebugBuild() {
		return false;
	}

	/**
	 * Captured when the instance is constructed, not when start runs; secondsFromStart measures
	 * from this moment.
	 */
	private final long startTime = System.currentTimeMillis();

	/**
	 * Volatile so that reads outside appLock see the latest value, as in the getters and in
	 * GuiStateListener, which writes localSessionPending without the lock.
	 */
	private volatile boolean	disabled;
	private volatile boolean	adminMode;
	/**
	 * Set to true by start, restart, suspend and a user login, and cleared by enterLocalSession or
	 * by GUI state 120; isLocalSessionPending combines it with further checks.
	 */
	private volatile boolean	localSessionPending;
	private volatile boolean	localSession;
	/**
	 * Holds the fail message plus the first caller frame outside fail; getStatusLine shows it
	 * while AppState is 400.
	 */
	private volatile String		failMessage;

	/**
	 * Built by generateHttpServices during start and reconfigure; stop sets the four application
	 * and global proxies back to null but leaves the package service in place.
	 */
	private IMyQApplicationService	myqApplicationService;
	private IMyQApplicationService	securedMyqApplicationService;
	private IMyQGlobalService		myqGlobalService;
	private IMyQGlobalService		securedMyqGlobalService;
	private IHttpPackageService		httpPackageService;
	private GuiStateListener		guiStateListener;

	/**
	 * Called by fail after logging and before the fail state is set.
	 */
	public abstract static class FailListener {
		public abstract void failedCallback();
	}

	/**
	 * At most one listener; setFailListener replaces it, and null turns the callback off.
	 */
	private FailListener failListener;



	/* *************************************************************************
	 *
	 * Core module interface.
	 *
	 * *************************************************************************/


	@Override
	public void start() {
		// Runs only from state 0 or 50; in any other state it returns at once, so calling start on
		// a running terminal does nothing.
		synchronized (appLock) {
			if ( !AppState.is( 0 ) && !AppState.is( 50 ) ) {
				return;
			}

			// State 50 holds until all modules below have started and the state becomes 100.
			AppState.set( 50 );
			GuiState.set( GuiState.OFFLINE );

			/* logger must start very early because of logging */
			Logger.getInstance().start();

			HddStorage.getInstance().start();
			HddStorageSecure.getInstance().start();
			// PropManager must be started before getLogLevel and isPermanentlyDisabled are read
			// from it below.
			PropManager.getInstance().start();
			int logLevel = PropManager.getInstance().getLogLevel();

			/* in debug builds, a configured level of 0 or 30 is replaced by 10 */
			if ( isDebugBuild() ) {
				Logger.info( "Debug build detected." );
				// For example, a configured level of 20 stays 20, while 30 becomes 10.
				if ( 0 == logLevel || 30 == logLevel ) {
					logLevel = 10;
				}
			}

			Logger.getInstance().setLevel( logLevel );

			// The flag is read directly instead of through setDisabled, so start never queues
			// restartAsync.
			disabled = PropManager.getInstance().isPermanentlyDisabled();

			// These calls run in this exact order, so moving a module changes which other modules
			// have already started when its own start runs.
			Ciph.getInstance().start();
			CiphV2.getInstance().start();
			AsyncTaskQueue.getInstance().start();
			Device.getInstance().start();
			Language.getInstance().start();
			Accounting.getInstance().start();
			AppListManager.getInstance().start();
			Authentication.getInstance().start();
			DeviceLink.getInstance().start();
			CoreEvent.getInstance().start();
			GuiManager.getInstance().start();
			IdcReader.getInstance().start();
			LocalJobManager.getInstance().start();
			LoginManager.getInstance().start();
			PrinterLink.getInstance().start();
			PrintQueue.getInstance().start();
			ProblemList.getInstance().start();
			ScanProfilesManager.getInstance().start();
			ServerJobManager.getInstance().start();
			RemoteJobManager.getInstance().start();
			ResourcesManager.getInstance().start();
			ThemesManager.getInstance().start();
			UdpTermLink.getInstance().start();
			ServerLink.getInstance().start();
			LoginSessionsManager.getInstance().start();
			Skin.getInstance().start();
			Spooler.getInstance().start();
			JobSender.getInstance().start();
			SSL.getInstance().start();
			UsbStorage.getInstance().start();
			PackageLink.getInstance().start();
			JobRecordsManager.getInstance().start();

			// Runs after ServerLink and PropManager have started, because the service URLs come
			// from ServerLink.getServerUrl and PropManager.getPackageUrl.
			generateHttpServices();

			localSessionPending = true;

			// The listener is added once per start and removed in stop, so a stop followed by a
			// start does not register it twice.
			guiStateListener = new GuiStateListener();
			GuiState.addListener( guiStateListener );

			// State 100 is set before notifyAll so that woken waiters see it; the modules started
			// below begin while the state already reads 100.
			AppState.set( 100 );
			appLock.notifyAll();

			CoreEvent.getInstance().invoke( 1 );

			DirectPrintManager.getInstance().start();
			AccountSessionsManager.getInstance().start();

			ProjectsManager.getInstance().start();

			Logger.info( "Terminal initialization completed." );
			Logger.getInstance().logSystemInfo();
		}
	}

	@Override
	public void restart() {
		synchronized (appLock) {
			/* permanent fail */
			if ( AppState.is( 400 ) ) {
				GuiState.set( GuiState.BUSY, 200, false );
				return;
			}

			else if ( AppState.is( 0 ) ) {
				GuiState.set( GuiState.BUSY, 205, false );
				return;
			}

			Logger.info( "Restarting the terminal." );
			// Unlike start, restart leaves AppState untouched, so the terminal keeps its current
			// state while the modules restart.
			localSessionPending = true;
			// The GUI stays OFFLINE after the restart unless the server is online or offline login
			// is active, in which case it goes to IDLE below.
			GuiState.set( GuiState.OFFLINE );
			HddStorage.getInstance().restart();
			HddStorageSecure.getInstance().restart();
			PropManager.getInstance().restart();
			Ciph.getInstance().restart();
			CiphV2.getInstance().restart();
			Device.getInstance().restart();
			Language.getInstance().restart();
			Logger.getInstance().restart();
			Accounting.getInstance().restart();
			AppListManager.getInstance().restart();
			Authentication.getInstance().restart();
			DeviceLink.getInstance().restart();
			CoreEvent.getInstance().restart();
			GuiManager.getInstance().restart();
			IdcReader.getInstance().restart();
			LocalJobManager.getInstance().restart();
			LoginManager.getInstance().restart();
			PrinterLink.getInstance().restart();
			PrintQueue.getInstance().restart();
			ProblemList.getInstance().restart();
			RemoteJobManager.getInstance().restart();
			ScanProfilesManager.getInstance().restart();
			ServerJobManager.getInstance().restart();
			UdpTermLink.getInstance().restart();
			ServerLink.getInstance().restart();
			PackageLink.getInstance().restart();
			LoginSessionsManager.getInstance().restart();
			Skin.getInstance().restart();
			Spooler.getInstance().restart();
			JobSender.getInstance().restart();
			SSL.getInstance().restart();
			UsbStorage.getInstance().restart();

			DirectPrintManager.getInstance().restart();
			AccountSessionsManager.getInstance().restart();

			if ( !isOffline() || PropManager.getInstance().isOfflineLoginActive() ) {
				GuiState.set( GuiState.IDLE );
			}

			appLock.notifyAll();
		}
	}

	@Override
	public void reconfigure(Properties oldProps, Properties newProps) {
		synchronized (appLock) {
			// If the disabled flag changes, setDisabled queues an asynchronous restart and the
			// rest of reconfigure is skipped, so the modules are restarted instead of
			// reconfigured.
			if ( setDisabled( newProps.isCFSet( 1 ) ) ) {
				return;
			}

			// Storage and properties are reconfigured first, in the same order as in start.
			HddStorage.getInstance().reconfigure( oldProps, newProps );
			HddStorageSecure.getInstance().reconfigure( oldProps, newProps );

			PropManager.getInstance().reconfigure( oldProps, newProps );

			Ciph.getInstance().reconfigure( oldProps, newProps );
			CiphV2.getInstance().reconfigure( oldProps, newProps );
			AsyncTaskQueue.getInstance().reconfigure( oldProps, newProps );
			Device.getInstance().reconfigure( oldProps, newProps );
			Language.getInstance().reconfigure( oldProps, newProps );
			Logger.getInstance().reconfigure( oldProps, newProps );
			Accounting.getInstance().reconfigure( oldProps, newProps );
			AppListManager.getInstance().reconfigure( oldProps, newProps );
			Authentication.getInstance().reconfigure( oldProps, newProps );
			DeviceLink.getInstance().reconfigure( oldProps, newProps );
			CoreEvent.getInstance().reconfigure( oldProps, newProps );
			GuiManager.getInstance().reconfigure( oldProps, newProps );
			IdcReader.getInstance().reconfigure( oldProps, newProps );
			LocalJobManager.getInstance().reconfigure( oldProps, newProps );
			LoginManager.getInstance().reconfigure( oldProps, newProps );
			PrinterLink.getInstance().reconfigure( oldProps, newProps );
			PrintQueue.getInstance().reconfigure( oldProps, newProps );
			ProblemList.getInstance().reconfigure( oldProps, newProps );
			RemoteJobManager.getInstance().reconfigure( oldProps, newProps );
			ScanProfilesManager.getInstance().reconfigure( oldProps, newProps );
			ServerJobManager.getInstance().reconfigure( oldProps, newProps );
			UdpTermLink.getInstance().reconfigure( oldProps, newProps );
			ServerLink.getInstance().reconfigure( oldProps, newProps );
			PackageLink.getInstance().reconfigure( oldProps, newProps );

			// Called after ServerLink and PackageLink have taken the new properties, so the
			// proxies are rebuilt from the URLs they report after the change.
			generateHttpServices();

			LoginSessionsManager.getInstance().reconfigure( oldProps, newProps );
			Skin.getInstance().reconfigure( oldProps, newProps );
			Spooler.getInstance().reconfigure( oldProps, newProps );
			JobSender.getInstance().reconfigure( oldProps, newProps );
			SSL.getInstance().reconfigure( oldProps, newProps );
			UsbStorage.getInstance().reconfigure( oldProps, newProps );
			ResourcesManager.getInstance().reconfigure( oldProps, newProps );
			ThemesManager.getInstance().reconfigure( oldProps, newProps );
			JobRecordsManager.getInstance().reconfigure( oldProps, newProps );

			DirectPrintManager.getInstance().reconfigure( oldProps, newProps );
			AccountSessionsManager.getInstance().reconfigure( oldProps, newProps );

			appLock.notifyAll();
		}
	}

	/**
	 * Reconfigures the terminal asynchronously
	 */
	public void reconfigureAsync(final Properties oldProps, final Properties newProps) {
		// Returns before reconfiguration happens; callers must not expect the new settings to be
		// applied when this returns.
		AsyncTaskQueue.getInstance().runAsync( new AsyncTaskQueue.AsyncRunnable() {
			@Override
			public void payload() {
				Terminal.this.reconfigure( oldProps, newProps );
			}
		} );
	}

	@Override
	public void stop() {
		synchronized (appLock) {
			Logger.info( "Stopping the terminal." );

			// Removed first, so GUI state changes made while stopping no longer touch
			// localSessionPending.
			if ( null != guiStateListener ) {
				GuiState.removeListener( guiStateListener );
				guiStateListener = null;
			}

			// State 0 lets start run again later and makes restart refuse.
			AppState.set( 0 );
			GuiState.set( GuiState.UNKNOWN );
			DirectPrintManager.getInstance().stop();
			Accounting.getInstance().stop();
			AppListManager.getInstance().stop();
			Authentication.getInstance().stop();
			DeviceLink.getInstance().stop();
			CoreEvent.getInstance().stop();
			GuiManager.getInstance().stop();
			IdcReader.getInstance().stop();
			LocalJobManager.getInstance().stop();
			LoginManager.getInstance().stop();
			PrinterLink.getInstance().stop();
			PrintQueue.getInstance().stop();
			ProblemList.getInstance().stop();
			RemoteJobManager.getInstance().stop();
			ScanProfilesManager.getInstance().stop();
			ServerJobManager.getInstance().stop();
			ServerLink.getInstance().stop();
			UdpTermLink.getInstance().stop();
			LoginSessionsManager.getInstance().stop();
			Skin.getInstance().stop();
			JobSender.getInstance().stop();
			Spooler.getInstance().stop();
			SSL.getInstance().stop();
			UsbStorage.getInstance().stop();
			JobRecordsManager.getInstance().stop();
			PackageLink.getInstance().stop();
			AccountSessionsManager.getInstance().stop();

			// These base services stop last, roughly the reverse of the start order, so they stay
			// available while the other modules stop.
			Language.getInstance().stop();
			Device.getInstance().stop();
			AsyncTaskQueue.getInstance().stop();
			Logger.getInstance().stop();
			Ciph.getInstance().stop();
			CiphV2.getInstance().stop();
			PropManager.getInstance().stop();
			HddStorageSecure.getInstance().stop();
			HddStorage.getInstance().stop();

			appLock.notifyAll();

			// Cleared after the modules stop; until start runs again, the getters for these four
			// return null.
			myqGlobalService = null;
			securedMyqGlobalService = null;
			myqApplicationService = null;
			securedMyqApplicationService = null;
		}
	}

	@Override
	public void suspend() {
		synchronized (appLock) {
			// Ignored unless AppState reports running; a second suspend while already in state 200
			// only logs a warning.
			if ( !AppState.isRunning() ) {
				return;
			}

			if ( AppState.is( 200 ) ) {
				Logger.warning( "Already sleeping, suspended callback ignored." );
				return;
			}

			Logger.info( "Entering suspend." );

			// The user is logged out and admin mode is left before the modules suspend; if admin
			// mode was active, leaveAdminMode also queues an asynchronous restart, which runs only
			// after this lock is released.
			LoginManager.getInstance().logout();
			AppState.set( 200 );
			leaveAdminMode();
			// Marks a local session as pending again, so one can be offered after resume.
			localSessionPending = true;
			Accounting.getInstance().suspend();
			AppListManager.getInstance().suspend();
			Authentication.getInstance().suspend();
			DeviceLink.getInstance().suspend();
			CoreEvent.getInstance().suspend();
			GuiManager.getInstance().suspend();
			IdcReader.getInstance().suspend();
			LocalJobManager.getInstance().suspend();
			LoginManager.getInstance().suspend();
			PrinterLink.getInstance().suspend();
			PrintQueue.getInstance().suspend();
			ProblemList.getInstance().suspend();
			RemoteJobManager.getInstance().suspend();
			ScanProfilesManager.getInstance().suspend();
			ServerJobManager.getInstance().suspend();
			ServerLink.getInstance().suspend();
			UdpTermLink.getInstance().suspend();
			LoginSessionsManager.getInstance().suspend();
			Skin.getInstance().suspend();
			JobSender.getInstance().suspend();
			Spooler.getInstance().suspend();
			SSL.getInstance().suspend();
			UsbStorage.getInstance().suspend();
			JobRecordsManager.getInstance().suspend();
			PackageLink.getInstance().suspend();
			DirectPrintManager.getInstance().suspend();
			AccountSessionsManager.getInstance().suspend();

			Language.getInstance().suspend();
			Device.getInstance().suspend();
			AsyncTaskQueue.getInstance().suspend();
			Logger.getInstance().suspend();
			Ciph.getInstance().suspend();
			CiphV2.getInstance().suspend();
			PropManager.getInstance().suspend();
			HddStorageSecure.getInstance().suspend();
			HddStorage.getInstance().suspend();

			appLock.notifyAll();
		}
	}

	@Override
	public void resume() {
		synchronized (appLock) {
			// Only a running terminal in state 200 resumes; the state returns to 100 before any
			// module resumes.
			if ( !AppState.isRunning() ) {
				return;
			}

			if ( !AppState.is( 200 ) ) {
				Logger.warning( "Already woken up, resume callback ignored." );
				return;
			}

			AppState.set( 100 );

			Logger.info( "Leaving suspend." );
			// Storage, properties, ciphers and the logger resume first, as in start, so they are
			// ready for the modules that follow.
			HddStorage.getInstance().resume();
			HddStorageSecure.getInstance().resume();
			PropManager.getInstance().resume();
			Ciph.getInstance().resume();
			CiphV2.getInstance().resume();
			Logger.getInstance().resume();
			AsyncTaskQueue.getInstance().resume();
			Device.getInstance().resume();
			Language.getInstance().resume();
			Accounting.getInstance().resume();
			AppListManager.getInstance().resume();
			Authentication.getInstance().resume();
			DeviceLink.getInstance().resume();
			CoreEvent.getInstance().resume();
			GuiManager.getInstance().resume();
			IdcReader.getInstance().resume();
			LocalJobManager.getInstance().resume();
			LoginManager.getInstance().resume();
			PrinterLink.getInstance().resume();
			PrintQueue.getInstance().resume();
			ProblemList.getInstance().resume();
			RemoteJobManager.getInstance().resume();
			ScanProfilesManager.getInstance().resume();
			ServerJobManager.getInstance().resume();
			// SSL resumes here, before the network links, unlike its later position in start and
			// restart.
			SSL.getInstance().resume();
			UdpTermLink.getInstance().resume();
			ServerLink.getInstance().resume();
			LoginSessionsManager.getInstance().resume();
			Skin.getInstance().resume();
			Spooler.getInstance().resume();
			JobSender.getInstance().resume();
			UsbStorage.getInstance().resume();
			DirectPrintManager.getInstance().resume();
			AccountSessionsManager.getInstance().resume();

			appLock.notifyAll();
		}
	}

	/**
	 * Empty hooks that setInstance calls on the outgoing and incoming instance; subclasses may
	 * override them.
	 */
	@Override
	public void plug() {
	}

	@Override
	public void unplug() {
	}



	/* *************************************************************************
	 *
	 * Methods.
	 *
	 * *************************************************************************/


	public int secondsFromStart() {
		// Whole seconds since construction, truncated; for example, 5999 ms gives 5. The int
		// result wraps only after about 68 years.
		return (int)( ( System.currentTimeMillis() - startTime ) / 1000 );
	}

	public static Terminal getInstance() {
		return instance;
	}

	public static void setInstance(Terminal t) {
		// The previous instance is unplugged before the new one is plugged in; t must not be null,
		// because plug is called on it.
		if ( instance != null ) {
			instance.unplug();
		}

		instance = t;
		instance.plug();
	}

	public static IHttpPackageService createHttpService() {
		// Uses the package URL from PropManager, so PropManager must already be started.
		return (IHttpPackageService)HttpAPIFactory.createHttpService( IHttpPackageService.class, PropManager.getInstance().getPackageUrl(), null );
	}


	/**
	 * The no-argument form uses the plain URL (secured false), whereas the no-argument global
	 * service form below uses the secured URL.
	 */
	public static IMyQApplicationService createMyQAppService() {
		return createMyQAppService(false);
	}
	public static IMyQApplicationService createMyQAppService(boolean secured) {
		// One object serves as both request and response interceptor: it adds headers before each
		// request and retries once after a 401.
		MyQAppInterceptor interceptor = new MyQAppInterceptor();
		return (IMyQApplicationService)HttpAPIFactory.createHttpService( IMyQApplicationService.class, ServerLink.getInstance().getServerUrl( secured ), new MyQApplicationLogFilter(), interceptor, interceptor );
	}

	public static IMyQGlobalService createMyQGlobalService() {
		return createMyQGlobalService(true);
	}
	public static IMyQGlobalService createMyQGlobalService(boolean secured) {
		return (IMyQGlobalService)HttpAPIFactory.createHttpService( IMyQGlobalService.class, ServerLink.getInstance().getServerUrl( secured ), null );
	}

	/**
	 * Called under appLock from start and reconfigure; all five proxies are replaced together, so
	 * the plain and secured pairs are built from the same ServerLink settings.
	 */
	private void generateHttpServices() {
		myqApplicationService = Terminal.createMyQAppService();
		securedMyqApplicationService = Terminal.createMyQAppService( true );
		myqGlobalService = Terminal.createMyQGlobalService();
		securedMyqGlobalService = Terminal.createMyQGlobalService( true );
		httpPackageService = Terminal.createHttpService();
	}


	/**
	 * Returns true only when the flag actually changed and disable or enable queued a restart. For
	 * example, with disabled false, setDisabled(true) calls disable and returns true, while
	 * setDisabled(false) does nothing and returns false.
	 */
	public boolean setDisabled(boolean disabled) {
		if ( disabled != this.disabled ) {
			if ( disabled ) {
				disable();
			} else {
				enable();
			}
		} else {
			return false;
		}

		return true;
	}


	public boolean isDisabled() {
		return disabled;
	}

	public boolean isAdminMode() {
		return adminMode;
	}

	public boolean isLocalSession() {
		return localSession;
	}

	public void disable() {
		Logger.info( "Disabling the terminal." );
		// The flag is set under appLock, but the restart is queued only after the lock is
		// released; restart takes the lock itself when it runs.
		synchronized (Terminal.appLock) {
			disabled = true;
		}

		restartAsync();
	}

	public void enable() {
		Logger.info( "Enabling the terminal." );
		synchronized (Terminal.appLock) {
			disabled = false;
		}

		restartAsync();
	}

	/**
	 * Ask for local admin session
	 *
	 * @return true when admin mode was entered, false when it was already active
	 */
	public boolean enterAdminMode() {
		synchronized (Terminal.appLock) {
			if ( adminMode ) {
				return false;
			}

			Logger.info( "Entering local administration." );
			// Entering admin mode only sets this flag; while it is set, isLocalSessionAllowed
			// returns false.
			adminMode = true;
		}

		return true;
	}

	public boolean isLocalSessionAllowed() {
		synchronized (Terminal.appLock) {
			// All four conditions must hold: not in admin mode, not disabled,
			// PropManager.isNoLoginOpsV2Enabled true, and no user session reported by GuiState.
			return !isAdminMode() && !isDisabled() && PropManager.getInstance().isNoLoginOpsV2Enabled() && !GuiState.isUserSession();
		}
	}

	public boolean enterLocalSession() throws InterruptedException {
		synchronized (Terminal.appLock) {
			// An active local session returns true without checking again whether it is still
			// allowed.
			if ( localSession ) {
				return true;
			}

			// The check result is stored, so a refused attempt leaves localSession false.
			localSession = isLocalSessionAllowed();

			if ( !localSession ) {
				return false;
			}

			// Entering clears the pending flag, so isLocalSessionPending reports false until a
			// restart, a suspend or a user login sets it again.
			localSessionPending = false;

			Logger.info( "Entering local user session." );
			return true;
		}
	}

	/**
	 * Logs a user in from the login screen with whatever was entered: user name, PIN or
	 * password, and the card of a two-factor login. Any may be empty.
	 */
	public boolean loginUser(String user, String pin, String cardId) {
		// CoreEvent.invoke(1) runs whether or not the session started; the result from
		// LoginManager is returned unchanged.
		boolean started = LoginManager.getInstance().startGuiSession(user, null, pin, cardId, null);
		CoreEvent.getInstance().invoke( 1 );
		return started;
	}

	public boolean loginGuestUser() {
		// Same as loginUser, but starts a guest session without credentials.
		boolean started = LoginManager.getInstance().startGuestGuiSession();
		CoreEvent.getInstance().invoke( 1 );
		return started;
	}

	/**
	 * Leaves local administration and restarts the terminal
	 */
	public boolean leaveAdminMode() {
		synchronized (Terminal.appLock) {
			// Only an actual exit from admin mode queues the restart; when admin mode is not
			// active, this returns false and nothing is restarted.
			if ( !adminMode ) {
				return false;
			}

			Logger.info( "Leaving local administration." );
			adminMode = false;
		}

		restartAsync();

		return true;
	}

	/**
	 * Force local user session end
	 */
	public void leaveLocalSession() {
		synchronized (Terminal.appLock) {
			if ( !localSession ) {
				return;
			}

			// Only clears this flag; localSessionPending is not set again here.
			localSession = false;
		}

		Logger.info( "Local user session ended." );
	}

	/**
	 * Restarts the terminal asynchronously
	 */
	public void restartAsync() {
		// Returns before the restart runs; restart takes appLock itself when the queued task
		// executes.
		AsyncTaskQueue.getInstance().runAsync( new AsyncTaskQueue.AsyncRunnable() {
			@Override
			public void payload() {
				restart();
			}
		} );
	}

	/**
	 * Returns true if local session is pending.
	 */
	public boolean isLocalSessionPending() {
		synchronized (Terminal.appLock) {
			// For example, right after start in state 100, with starting to panel set and a local
			// session allowed, this is true until enterLocalSession or GUI state 120 clears the
			// flag; in state 200 it is false whatever the flag says.
			return localSessionPending
					&& AppState.is( 100 )
					&& PropManager.getInstance().isStartingToPanel()
					&& isLocalSessionAllowed();
		}
	}

	/**
	 * Fatal error handler
	 *
	 * @param msg
	 *        human readable error description
	 */
	public void fail(String msg) {
		fail( msg, 200 );
	}

	public void fail(String msg, int guiFailState) {
		fail( msg, guiFailState, null );
	}

	public void fail(String msg, Throwable t) {
		fail( msg, 200, t );
	}

	/**
	 * Fatal error handler
	 *
	 * @param msg
	 *        human readable error description
	 * @param guiFailState
	 *        fail state code
	 * @param t
	 *        optional exception with stack trace (and message), use null when not relevant
	 */
	public void fail(String msg, final int guiFailState, Throwable t) {
		if ( msg == null || msg.length() <= 0 ) {
			msg = "Fatal error.";
		}
		failMessage = msg;

		StackTraceElement[] traces = ( null == t ) ? ( new Exception() ).fillInStackTrace().getStackTrace() : t.getStackTrace();
		if ( traces != null ) {
			for ( int i = 1; i < traces.length; i++ ) {
				StackTraceElement trace = traces[i];

				if ( !"fail".equals( trace.getMethodName() ) ) {
					// A negative line number, as in frames without line information, is left out.
					failMessage += "\n" + trace.getClassName() + "." + trace.getMethodName() + ( ( trace.getLineNumber() >= 0 ) ? " line " + trace.getLineNumber() : "" );
					break;
				}
			}
		}

		// Logging errors are swallowed so that fail always goes on to the listener and the state
		// change.
		try {
			Logger.severe( msg, t );
			Logger.getInstance().flush();
		} catch (Exception ignore) {/* ignored */}

		// The listener runs outside appLock and before AppState becomes 400.
		if ( null != failListener ) {
			failListener.failedCallback();
		}

		// State 400 makes restart refuse and makes getStatusLine show the fail message; only stop
		// resets the state to 0, after which start can run again.
		synchronized (Terminal.appLock) {
			AppState.set( 400 );
			GuiState.set( GuiState.BUSY, guiFailState, false );
			CoreEvent.getInstance().invoke( 1 );
		}
	}

	public String getFailMessage() {
		return failMessage;
	}

	public Language.Msg getStatusLine() {
		return getStatusLine( GuiState.get() );
	}

	public Language.Msg getStatusLine(int guiState) {
		// When no case below matches, the Msg is returned unchanged, for example outside the fail
		// state with offline login inactive and GUI state IDLE.
		Language.Msg status = new Language.Msg();

		/* make status line depending on internal state */
		if ( AppState.is( 400 ) ) {
			String message = getFailMessage();
			// An empty fail message leaves the status line blank even in the fail state.
			if ( null != message && message.length() > 0 ) {
				status.level = 3;
				status.text = GuiManager.getInstance().sanitize( message );
			}
		} else {

			/* otherwise adjust status line according to type of user state */
			boolean offlineLogin = PropManager.getInstance().isOfflineLoginActive() && ( guiState == GuiState.IDLE || guiState == GuiState.AUTHENTICATING || guiState == GuiState.LOGIN_FAILED );
			if ( offlineLogin ) {
				status.level = 3;
				status.text = Language.Gui.str( "MSG_RESET_OFFLINE" );
			} else if ( PropManager.getInstance().isOfflineLoginEnabled() && !LoginManager.getInstance().isInitialized() && guiState == GuiState.OFFLINE ) {
				status.level = 1;
				status.text = Language.Gui.str( "MSG_INITIALIZING" );
			} else if ( ( guiState == GuiState.PENDING ) || ( guiState == GuiState.LOGOUT_REQUESTED ) || ( guiState == GuiState.ACCOUNTING ) ) {
				status.level = 1;
				status.text = Language.Gui.str( "SL_PENDING_IDLE" );
			}
		}

		return status;
	}

	public boolean isOnline() {
		// The online state comes from ServerLink; isOffline simply negates it.
		return ServerLink.getInstance().isOnline();
	}

	public boolean isOffline() {
		return !isOnline();
	}

	public FailListener getFailListener() {
		return failListener;
	}

	/**
	 * @param fl
	 *        new fail listener
	 */
	public void setFailListener(FailListener fl) {
		failListener = fl;
	}

	public void stopAsync() {
		// Runs on a new CoreThread and stops whatever instance is current at that moment, not
		// necessarily this one; it returns before stop completes.
		new CoreThread() {
			@Override
			public void payload() {
				getInstance().stop();
			}
		}.start();
	}

	/**
	 * Get the HTTP service instance
	 *
	 * @return the myqApplicationService
	 */
	public IMyQApplicationService getMyQApplicationService() {
		return myqApplicationService;
	}

	public IMyQApplicationService getSecuredMyQApplicationService() {
		return securedMyqApplicationService;
	}
	/**
	 * Get the HTTP service instance
	 *
	 * @return the myqGlobalService
	 */
	public IMyQGlobalService getMyQGlobalService() {
		return myqGlobalService;
	}

	public IMyQGlobalService getSecuredMyQGlobalService() {
		return securedMyqGlobalService;
	}

	/**
	 * Get the HTTP service instance
	 *
	 * @return the httpService
	 */
	public IHttpPackageService getHttpPackageService() {
		return httpPackageService;
	}

	/**
	 * Tracks GUI transitions to keep localSessionPending up to date; it writes the volatile flag
	 * without taking appLock.
	 */
	public class GuiStateListener extends GuiState.GuiStateListenerBase {
		@Override
		public void stateChanged(int oldState, int state) {
			// This check comes first, so entering state 120 clears the flag even when the change
			// is also a login transition.
			if ( 120 == state ) {
				localSessionPending = false;
				return;
			}

			if ( !GuiState.isUserLoggedIn( oldState ) && GuiState.isUserLoggedIn( state ) ) {
				localSessionPending = true;
			}
		}
	}



	/* *************************************************************************
	 *
	 * Nested classes.
	 *
	 * *************************************************************************/

	public static class MyQAppInterceptor implements RequestInterceptor, ResponseInterceptor {

		@Override
		public void requestProcessor(EntityEnclosingMethod method) throws IOException {
			// The token is read from ServerApi for every request, so a token refreshed after a 401
			// is also used by later requests.
			method.setRequestHeader( "Authorization", "Bearer " + ServerApi.getInstance().getApplicationToken() );

			method.setRequestHeader( "Accept-Language", Language.getInstance().getCurrentLocaleName() );
		}

		@Override
		public HttpResponse responseProcessor(HttpResponse response) throws IOException {
			// On a 401, the cached token is cleared, a new one is fetched, and the same method is
			// sent once more on a new HttpClient; the second response is returned whatever its
			// status, so there is no retry loop.
			if ( HttpStatus.SC_UNAUTHORIZED == response.getStatus() ) {
				Logger.finer( "Token expired? Trying a new token." );

				EntityEnclosingMethod method = response.getMethod();

				ServerApi.getInstance().clearApplicationToken();

				method.setRequestHeader( "Authorization", "Bearer " + ServerApi.getInstance().getApplicationToken() );

				HttpClient client = new HttpClient();

				client.executeMethod( method );

				return new HttpResponse( method );
			}

			return response;
		}
	}

}
