/*
 * Tracks print jobs held on other hosts for each logged-in user and lets that user list, print and
 * delete them. start registers a session listener. When local follow-me is active and the user's
 * policy allows printing, a GUI login starts one RemoteJobsPool thread keyed by username, and
 * logout removes and interrupts it. Each pool asks DeviceLink for remote jobs every 30 seconds,
 * and the reply arrives through receiveJobs, which replaces that host's job list in the pool.
 * getJobs, getReadyJobsStats, print and delete find the pool by username and read or change its
 * state.
 */
package cz.obranix.embedded.core.spooler;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.WorkItem;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.devicelink.DeviceLink;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.net.dto.printjobs.JobDTO;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.Project;
import cz.obranix.embedded.core.session.job.JobManager;
import cz.obranix.embedded.core.session.job.JobsStats;
import cz.obranix.embedded.core.session.job.PrintJob;
import cz.obranix.embedded.core.spooler.printqueue.PrintQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

public class RemoteJobManager extends JobManagerBase implements CoreModule, JobManager {
	/**
	 * getInstance returns null until setInstance has run.
	 */
	private static RemoteJobManager instance = null;
	private LoginSessionListener sessionListener;

	public static RemoteJobManager getInstance() {
		return instance;
	}

	/**
	 * getJobs, getReadyJobsStats and the login handler check this first, so with local follow-me
	 * off no pools start and job lists come back empty.
	 */
	private boolean isActive() {
		return PropManager.getInstance().isLocalFollowMeActive();
	}
	
	/**
	 * The previous instance is unplugged before the new one is stored and plugged, so only one
	 * instance is plugged after each swap.
	 */
	public static void setInstance(RemoteJobManager instance) {
		if (RemoteJobManager.instance != null) RemoteJobManager.instance.unplug();
		RemoteJobManager.instance = instance;
		RemoteJobManager.instance.plug();
	}

	/**
	 * Job cache keyed by id, ordered by LongsComparator and capped at 1000 entries; both methods
	 * lock the map object itself, not the pool's jobLock.
	 */
	public static class RemoteJobsMap {
		public final TreeMap map = new TreeMap(new LongsComparator());

		public synchronized RemoteJob get(Object key) { return (RemoteJob) map.get(key); }

		// returns true when the map is full, the key is new and the job does not rank before the last one
		public synchronized boolean put(Object key, RemoteJob job) {
			// The size is read before insertion so the check below can tell a new key, which grows
			// the map, from a replaced one, which does not; only a new key causes an eviction.
			int size = map.size();
			// When full, a job under a new key goes in only if it ranks before the entry under the last key.
			// The last key is then evicted, so the size stays at 1000.
			if (size >= 1000 && !map.containsKey(key)) {
				RemoteJob worst = (RemoteJob) map.get(map.lastKey());
				if (worst.compareTo(job) <= 0) return true;
			}
			map.put(key, job);
			if (size >= 1000 && map.size() > size) map.remove(map.lastKey());
			return false;
		}
	}

	/**
	 * Maps username to that user's RemoteJobsPool; entries are added at login, removed at logout,
	 * and read through getRemotePool.
	 */
	private final HashMap userJobPools = new HashMap();

	/**
	 * One polling thread per logged-in user, holding the jobs each host last reported plus an
	 * index of them by id.
	 */
	public static class RemoteJobsPool extends Thread {

		/**
		 * Holds ids deleted here. getJobs hides them, and receiveJobs skips them, so a later
		 * poll cannot bring them back.
		 */
		private final HashSet removedJobs = new HashSet();
		/**
		 * Maps host name to the RemoteJob list from that host's last poll; each receiveJobs call
		 * replaces the whole list for its host.
		 */
		private final HashMap jobsByHost = new HashMap();
		/**
		 * Index across all hosts used by delete, print and receiveJobs; entries leave it only
		 * through eviction when the map is full.
		 */
		private final RemoteJobsMap jobsById = new RemoteJobsMap();
		private final Object jobLock = new Object();
		private final LoginSession session;

		public RemoteJobsPool(LoginSession session) {
			this.session = session;
		}

		/**
		 * Groups the ids by each job's current host so that each host gets one delete request
		 * carrying all of its ids. Any exception inside the lock is logged and ends the loop, so
		 * later ids and hosts are skipped. The session is marked for update after the lock is
		 * released.
		 */
		private void delete(LoginSession session, List idList) {
			synchronized (jobLock) {
				try {
					HashMap idsPerHost = new HashMap();
					for (int i = 0; i < idList.size(); i++) {
						Object jobId = idList.get(i);
						RemoteJob job = (RemoteJob) jobsById.get(jobId);
						ArrayList jobIds = (ArrayList) idsPerHost.get(job.getCurrentHost());
						if (jobIds == null) {
							jobIds = new ArrayList();
							idsPerHost.put(job.getCurrentHost(), jobIds);
						}
						jobIds.add(job.getId());
						((ArrayList) jobsByHost.get(job.getCurrentHost())).remove(job.getId());
						removedJobs.add(job.getId());
					}
					// One invokeDeleteJob call per host, made while jobLock is still held.
					for (Iterator iterator = idsPerHost.keySet().iterator(); iterator.hasNext();) {
						String host = (String) iterator.next();
						ArrayList jobIds = (ArrayList) idsPerHost.get(host);
						DeviceLink.getInstance().invokeDeleteJob(session, jobIds, host);
					}
				} catch (Exception e) {
					Logger.error("Error Printing Remote Jobs.", e);
				}
			}
			session.markForUpdate(true, false, false);
		}

		/**
		 * Adds the matching jobs to the caller's list instead of a new one and returns that same
		 * list.
		 */
		private List getJobs(JobFilter filter, List jobList) {
			synchronized (jobLock) {
				for (Iterator iterator = jobsByHost.keySet().iterator(); iterator.hasNext();) {
					String host = (String) iterator.next();
					ArrayList jobs = (ArrayList) jobsByHost.get(host);
					for (int i = 0; i < jobs.size(); i++){
						RemoteJob job = (RemoteJob) jobs.get(i);
						if (!removedJobs.contains(job.getId())){
							if (filter.check(job)) jobList.add(job);
						}
					}
				}
			}
			return jobList;
		}

		/**
		 * Builds a fresh list for this host and stores it over the old one, so jobs the host no
		 * longer reports drop out of getJobs. A DTO that fails to parse is logged and skipped. The
		 * session update and the core event happen after jobLock is released.
		 */
		private void receiveJobs(String host, JobDTO[] jobDTOs) {
			synchronized (jobLock) {
				ArrayList jobs = new ArrayList();
				for (int i = 0; i < jobDTOs.length; i++) {
					JobDTO jobDTO = jobDTOs[i];
					try {
						RemoteJob job = new RemoteJob(host, jobDTO);
						// The previous entry for this id is read before put replaces it.
						SiteJob previousJob = jobsById.get(job.getId());
						// Keeps a printed mark set locally by print. For example, a job marked
						// printed at time T that the host still reports with printedTime 0 keeps T
						// and stays out of the ready list.
						if (previousJob != null && previousJob.isPrinted() && !job.isPrinted()) {
							job.setPrintedTime(previousJob.getPrintedTime());
						}
						// A removed id is skipped. A job the full map rejects ends the batch.
						// Later jobs in the array are dropped for this host until the next poll.
						if (removedJobs.contains(job.getId())) continue;
						if (jobsById.put(job.getId(), job)) break;
						jobs.add(job);
					} catch (JSONException e) {
						Logger.error("Error parsing jobs.", e);
					}
				}
				Logger.debug("Received " + jobs.size() + " jobs from host: " + host + ", jobIds: " + jobs);
				jobsByHost.put(host, jobs);
			}
			session.markForUpdate(true, false, false);
			CoreEvent.getInstance().invoke(4);
		}

		/**
		 * Reads jobsById without jobLock and relies on the map's own locking. Every id must be a
		 * Long, ids with no entry are skipped, and a null jobs list is replaced by a new one.
		 */
		public List getJobsByIds(List jobIds, List jobs) {
			if (jobs == null) jobs = new ArrayList();
			for (int i = 0; i < jobIds.size(); i++){
				Long jobId = (Long)jobIds.get(i);
				RemoteJob job = (RemoteJob) jobsById.get(jobId);
				if (job != null) jobs.add(job);
			}
			return jobs;
		}

		/**
		 * Polls every 30 seconds until interrupted or the app stops. An interrupt during sleep
		 * arrives as InterruptedException, and the flag is set again before the thread ends. Any
		 * other exception is reported through Terminal.fail.
		 */
		public void run() {
			try {
				Logger.debug("Remote job pool thread for user '" + session.getUserInfo().getUser().getUsername() + "' has started.");
				for(;;) {
					// Checked before each request, so an interrupted or stopping pool sends
					// nothing more; Thread.interrupted also clears the flag.
					if (Thread.interrupted() || !AppState.isRunning()) {
						break;
					}
					DeviceLink.getInstance().invokeGetRemoteJobs(session);
					Thread.sleep(30 * 1000);
				}
			} catch (InterruptedException e) {
				Logger.debug("Remote job pool thread for user '" + session.getUserInfo().getUser().getUsername() + "' interrupted.");
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				Terminal.getInstance().fail("Error in job pool.", e);
			} finally {
				Logger.debug("Remote job pool thread for user '" + session.getUserInfo().getUser().getUsername() + "' terminating.");
			}
		}	
	}

	/**
	 * Passes jobs that the base Filter accepts and that are printed; getJobs uses it for filter
	 * code 2.
	 */
	public class PrintedJobFilter extends Filter {
		public PrintedJobFilter(boolean local, boolean remote) {
			super(local, remote);
		}

		public boolean check(SiteJob job) {
			return super.check(job) && job.isPrinted();
		}
	}

	/**
	 * A ready job is accepted by the base Filter, not printed, and not reported as printing by
	 * PrintQueue; getJobs uses this for filter code 0, and getReadyJobsStats relies on it.
	 */
	public class ReadyJobFilter extends Filter {
		public ReadyJobFilter(boolean local, boolean remote) {
			super(local, remote);
		}

		public boolean check(SiteJob job) {
			return super.check(job) && !job.isPrinted() && !PrintQueue.getInstance().isJobPrinting(job.getId());
		}
	}

	/**
	 * The ids are logged only when the list is non-empty; if the session's user has no pool,
	 * nothing is deleted and no error is raised.
	 */
	public void delete(LoginSession session, List idList) throws Exception {
		if (idList.size() > 0) Logger.info("Deleting remote jobs: " + idList);
		RemoteJobsPool pool = getRemotePool(session.getUserInfo().getUser().getUsername());
		if (pool == null) return;
		pool.delete(session, idList);
	}

	/**
	 * Filter code 2 selects printed jobs, 0 selects ready jobs, and any other value uses
	 * PassNoneJobFilter. The list stays empty when follow-me is off or the user has no pool.
	 */
	public List<PrintJob> getJobs(String user, int filter, boolean local, boolean remote) {
		List jobList = new ArrayList();
		if (!isActive()) {
			Logger.debug("Local follow me not active, no jobs added to the list.");
			return jobList;
		}
		JobFilter jobFilter = null;
		if (filter == 2) {
			jobFilter = new PrintedJobFilter(local, remote);
		} else if (filter == 0) {
			jobFilter = new ReadyJobFilter(local, remote);
		} else {
			jobFilter = new PassNoneJobFilter();
		}
		RemoteJobsPool pool = getRemotePool(user);
		if (pool == null) return jobList;
		return pool.getJobs(jobFilter,jobList);
	}

	/**
	 * Sums over the ready jobs from getJobs with filter 0. projectSet is ANDed, so once any job
	 * lacks a project it stays false. Colour pages are skipped entirely when ignoreColor is set,
	 * while total pages always count.
	 */
	public JobsStats getReadyJobsStats(LoginSession session, boolean local, boolean remote, boolean ignoreColor) {
		if (!isActive()) {
			Logger.debug("Local follow me not active, returning default stats.");
			return new JobsStats();
		}
		String user = session.getUserInfo().getUser().getUsername();
		JobsStats stats = new JobsStats();
		List jobList = getJobs(user, 0, local, remote);
		for (int i = 0; i < jobList.size(); i++) {
			RemoteJob job = (RemoteJob) jobList.get(i);
			stats.jobsCount++;
			if (!ignoreColor) stats.colorPages += job.getPrintColorPages();
			stats.totalPages += job.getPrintTotalPages();
			stats.projectSet = stats.projectSet && job.getProject() != null;
			stats.resources.add(job.getResources(session, ignoreColor));
		}
		return stats;
	}

	/**
	 * Read under Terminal.appLock.
	 */
	public RemoteJobsPool getRemotePool(String user) {
		synchronized (Terminal.appLock) {
			return (RemoteJobsPool) userJobPools.get(user);
		}
	}

	/**
	 * Unknown ids drop out during lookup. The remaining jobs are registered as pending spool jobs
	 * under "L"-prefixed ids with their summed resources, then each is sent to DeviceLink and
	 * marked printed, so the ready filter hides it and receiveJobs keeps the mark. Colour is
	 * ignored in the resources when the device reports isColor() == 0. Both paths return null.
	 */
	public WorkItem print(LoginSession session, List idList, Project project, boolean keepJob, Map frm) throws Exception {
		RemoteJobsPool pool = getRemotePool(session.getUserInfo().getUser().getUsername());
		if (pool == null) return null;
		List jobList = pool.getJobsByIds(idList, new ArrayList());
		ArrayList jobIds = new ArrayList();
		Resources resources = new Resources();
		for (int i = 0; i < jobList.size(); i++) {
			RemoteJob job = (RemoteJob) jobList.get(i);
			jobIds.add("L"+job.getId());
			resources.add(job.getResources(session, Device.getInstance().isColor() == 0));
		}
		session.addPendingDeviceSpoolPrintJobs(jobIds, resources);
		for (int i = 0; i < jobList.size(); i++) {
			RemoteJob job = (RemoteJob) jobList.get(i);
			DeviceLink.getInstance().invokePrintJob(session, job, project, keepJob);
			job.markPrinted();
		}
		return null;
	}

	public WorkItem printAllReady(LoginSession session, Project project, boolean otherSessions, boolean keepJobs) {
		return null;
	}

	public void reconfigure(Properties oldConfig, Properties newConfig) {
	}

	public void refreshJobs(String user, int deviceMask, boolean synchronous) {
	}

	public void resume() {
	}

	public void suspend() {
	}

	/**
	 * With no pool for the user, the JSON is dropped unparsed. A parse failure throws
	 * JsonParseException before the pool is touched.
	 */
	public void receiveJobs(String user, String host, JSONArray jsonArray) throws JsonConverter.JsonParseException {
		RemoteJobsPool pool = getRemotePool(user);
		if(pool == null) return;
		JobDTO[] jobDTOs = (JobDTO[]) JsonConverter.fromJson(jsonArray.toString(), JobDTO[].class);
		pool.receiveJobs(host, jobDTOs);
	}

	public void setFavorite(String string, List list, boolean b) throws Exception {
	}

	public void download(LoginSession session, List idList) throws Exception {
	}

	public void cancelDownload(LoginSession session, List idList) {
	}

	public void plug() {
	}

	public void unplug() {
	}

	/**
	 * Pools are started only from this listener. Each pool thread is a daemon, so it does not keep
	 * the JVM running.
	 */
	public class LoginSessionListener extends LoginSessionsManager.LoginSessionListenerBase {
		public void guiSessionLogin(LoginSession session) {
			if (isActive()) {
				if (!session.getUserInfo().getPrinterData().getPolicies().isPrint()) return;
				RemoteJobsPool pool = new RemoteJobsPool(session);
				userJobPools.put(session.getUserInfo().getUser().getUsername(), pool);
				pool.setDaemon(true);
				pool.setName("RemoteJobPool." + session.getUserInfo().getUser().getUsername());
				pool.start();
			}
		}

		public void guiSessionLogout(LoginSession session) {
			Thread pool = (Thread) userJobPools.remove(session.getUserInfo().getUser().getUsername());
			if (pool == null) return;
			Logger.debug("Session ended for user '" + session.getUserInfo().getUser().getUsername() + "', interrupting the remote thread pool " + pool + ".");
			pool.interrupt();
		}
	}

	/**
	 * Pools for later logins are created only after this listener is registered; stop unregisters
	 * it and clears the field, so a second stop does nothing.
	 */
	public void start() {
		sessionListener = new LoginSessionListener();
		LoginSessionsManager.getInstance().addSessionListener(sessionListener);
	}

	public void stop() {
		if (sessionListener != null) {
			LoginSessionsManager.getInstance().removeSessionListener(sessionListener);
			sessionListener = null;
		}
	}

	public void restart() {
	}

	public String getUidHead() {
		return "REM";
	}
}
