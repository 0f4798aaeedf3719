/*
 * Queues direct print tasks and hands them to the print queue on a background thread.
 * schedulePrint appends a task and sets the printPending flag under printLock. The DirectPrinter
 * thread waits on that lock, takes a copy of the queue and calls startDirectPrint on each task,
 * removing only those for which it returns true. Tasks that return false stay queued and are
 * retried the next time the flag is set: by another schedulePrint, by any server state change, or
 * by a session ending or logging out, through the two listeners that start registers. stop
 * unregisters those listeners and interrupts the thread.
 */
package cz.obranix.embedded.core.spooler;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.net.serverlink.ServerLink;
import cz.obranix.embedded.core.session.LoginException;
import cz.obranix.embedded.core.session.LoginManager;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.Project;
import cz.obranix.embedded.core.spooler.printqueue.PrintQueue;

import java.io.IOException;
import java.util.LinkedList;

public class DirectPrintManager implements CoreModule {
	
	public class DirectPrinter extends Thread {		
		
		public DirectPrinter() {		
		}
		
		public void run() {					
			try {						
				DirectPrintTask[] printRequests;
				
				// The empty block only waits until whichever thread holds Terminal.appLock
				// releases it, so processing cannot begin before then.
				synchronized (Terminal.appLock) {									
				}
				
				Logger.debug("Direct Printer thread has started.");
				
				while (!interrupted() && AppState.isRunning()) {
					synchronized (printLock) {
						// The loop absorbs spurious wake-ups. The flag is cleared under the lock,
						// so a signal that arrives while tasks are being processed sets it again
						// and causes one more pass.
						while (!printPending)
							printLock.wait();
						printPending = false;
					
						// Taking a copy lets the tasks run without holding printLock, so
						// schedulePrint is not blocked while a print is being started.
						printRequests = (DirectPrintTask[])pendingPrints.
								toArray(new DirectPrintTask[] {});
					}
					
					// An empty copy happens when a listener signalled but nothing was queued.
					if (printRequests.length == 0) {
						Logger.debug("Direct print manager has no pending print requests to process.");
						continue;
					} else {
						Logger.finer("Direct print manager processing "
								+ printRequests.length + " pending print requests.");
					}
					
					for (int i = 0; i < printRequests.length; i++) {
						DirectPrintTask task = printRequests[i];
						// A task is removed by object rather than by position because new tasks
						// may have been appended since the copy was taken. DirectPrintTask does
						// not override equals, so removal matches this exact instance.
						if (startDirectPrint(task)) {
							synchronized (printLock) {
								pendingPrints.remove(task);
							}
						}
					}
				}				
			} catch (InterruptedException e) {  // graceful termination
			} catch (Exception e) {				
				// Any other exception ends the thread for good and is reported through
				// Terminal.fail.
				Terminal.getInstance().fail("Uncaught exception in the Direct Printer thread.", e);
			} finally {
				Logger.debug("The Direct Printer thread is terminating.");
			}
		}		
	}
	
	public class ServerStateListener extends ServerLink.ServerStateListenerBase {
		
		/**
		 * Both online and offline changes wake the thread. startDirectPrint itself decides whether
		 * a server print must still wait.
		 */
		public void stateChanged(boolean online) {
			checkDirectPrint();
		}
		
	}
	
	public class LoginSessionListener extends LoginSessionsManager.LoginSessionListenerBase {

		public void sessionEnded(LoginSession session) {
			checkDirectPrint();
		}
		
		public void guiSessionLogout(LoginSession session) {
			checkDirectPrint();
		}

	}
	
	public static DirectPrintManager instance;
	
	public static DirectPrintManager getInstance() {
		return instance;
	}
	
	/**
	 * The previous instance is unplugged before it is replaced. The new instance is plugged at
	 * once, so a null argument fails at the plug call.
	 */
	public static void setInstance(DirectPrintManager directPrintManager) {
		if (instance != null) {
			instance.unplug();
		}
		
		instance = directPrintManager;
		
		instance.plug();
	}
	
	private DirectPrinter directPrinter;
	
	private LoginSessionListener sessionListener;
	
	private ServerStateListener serverStateListener;
	
	/**
	 * Holds DirectPrintTask objects in arrival order. It is read and changed only while holding
	 * printLock.
	 */
	private final LinkedList pendingPrints = new LinkedList();
	
	/**
	 * Set by every signaller and cleared only by the DirectPrinter thread, always under printLock.
	 */
	private boolean printPending;
	
	private final Object printLock = new Object();
	
	/**
	 * Returns true when the task should leave the queue, either because it was started or because
	 * it can never start (null task, no job IDs, unexpected exception). Returns false to retry
	 * later: a server print while the terminal is offline, a LoginException or an IOException.
	 */
	private boolean startDirectPrint(DirectPrintTask task) {
		LoginSession session = null;
		
		try {			
			if (task == null)
				return true;			
			
			if (task.getJobIds().size() == 0) {
				Logger.debug(task + " contains no jobs to print, discarding the direct print request.");				
				return true;
			}
			
			if (task.isServerPrint() && Terminal.getInstance().isOffline()) {
				Logger.debug(task + " server offline, processing postponed.");				
				return false;
			}
			
			Logger.debug(task + " obtaining a direct print session.");
				
			session = LoginManager.getInstance().startDirectPrintSession(task);
				
			Project nullProject = null;
			// Only the project id is carried, wrapped in a Project with an empty name. Without an
			// id the project is null.
			Project proxyProject = (task.getProjectId() != null) ? new Project(task.getProjectId().intValue(), "") : nullProject; 
			PrintQueue.getInstance().addPrintTask(session, task.getJobManager(), task.getJobIds(), 
					proxyProject, false, task.getReleaseOptions());
			
			Logger.info(task + " print started, jobs added to the print queue.");				
		} catch (LoginException e) {
			Logger.debug(task + " print start aborted, will retry later: " + e.message, e.innerException);
			return false;
		} catch (IOException e) {
			Logger.error(task + " print start failed, will retry later.", e);
			return false;
		} catch (Exception e) {
			Logger.error(task + " print start failed, discarding the direct print request.", e);				
			return true;
		} finally {
			// Runs on every path once a session was obtained. If unpin returns true, the sessions
			// manager is asked to finish the session.
			if ((session != null) && session.unpin())
				LoginSessionsManager.getInstance().tryFinishSession(session);
		}
		
		return true;
	}
	
	private void checkDirectPrint() {
		synchronized (printLock) {
			// No task is added here, so the thread only retries the tasks left over from earlier
			// passes.
			printPending = true;
			printLock.notifyAll();
		}
	}		
	
	/**
	 * Adds a direct print task to the request queue. The direct print request processing is
	 * asynchronous - it is executed as soon as possible, but not in the calling thread's 
	 * context. 
	 */
	public void schedulePrint(DirectPrintTask task) {
		synchronized (printLock) {
			pendingPrints.addLast(task);
			printPending = true;
			printLock.notifyAll();
		}		
	}
	
	public void plug() {		
	}
	
	public void reconfigure(Properties oldProperties, Properties newProperties) {
	}
	
	public void restart() {
	}
	
	public void resume() {
	}
	
	/**
	 * The thread is started before the listeners are registered, so it is already waiting on
	 * printLock when the first signal can arrive.
	 */
	public void start() {		
		directPrinter = new DirectPrinter();
		directPrinter.start();
		
		sessionListener = new LoginSessionListener();
		LoginSessionsManager.getInstance().addSessionListener(sessionListener);
		
		serverStateListener = new ServerStateListener();
		ServerLink.getInstance().addServerStateListener(serverStateListener);
	}
	
	public void stop() {
		if (sessionListener != null){
			LoginSessionsManager.getInstance().removeSessionListener(sessionListener);
			sessionListener = null;
		}
		
		if (serverStateListener != null) {
			ServerLink.getInstance().removeServerStateListener(serverStateListener);
			serverStateListener = null;
		}
		
		if (directPrinter != null) {
			// A thread blocked in wait gets an InterruptedException and exits quietly. A thread
			// busy processing stops at the loop's interruption check.
			directPrinter.interrupt();	
			directPrinter = null;
		}
	}
	
	public void suspend() {
	}
	
	public void unplug() {		
	}

}
