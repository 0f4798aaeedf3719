/*
 * Keeps one login session's view of print jobs gathered from three job managers (server, local
 * spooler and remote) and sends actions on selected jobs back to the manager that owns each job.
 * selectView and getJobs refresh the managers for the current viewId and then rebuild jobsMap,
 * which the lookup, resource and action methods read by uid. Action methods first split the
 * selected uids into one id list per manager through getIds, then call each manager in turn. The
 * three JobsStats fields start null and are filled by init or the update methods, which must run
 * before the price, count and project methods read them.
 */
package cz.obranix.embedded.core.session.job;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.net.dto.user.Delegate;
import cz.obranix.embedded.core.net.dto.user.PrintAll;
import cz.obranix.embedded.core.net.serverlink.ServerJobManager;
import cz.obranix.embedded.core.session.KLoginSession;
import cz.obranix.embedded.core.spooler.LocalJobManager;
import cz.obranix.embedded.core.spooler.RemoteJobManager;
import cz.obranix.embedded.core.spooler.SiteJob;
import cz.obranix.embedded.core.spooler.printqueue.PrintQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobsHandler {

    public class PrintingJobFilterCondition {
    }

    /**
     * Jobs shown in the current view, keyed by job uid.
     */
    public final Map<String, PrintJob> jobsMap = new LinkedHashMap<String, PrintJob>();

    /**
     * Used to synchronize all operations on jobs.
     */
    public final Object jobsLock = new Object();

    /**
     * Ready jobs stats of the server job list
     */
    public JobsStats serverJobsStats;

    /**
     * Ready jobs stats of the printer job list
     */
    public JobsStats spoolerJobsStats;

    /**
     * Ready jobs stats of the remote job list
     */
    public JobsStats remoteJobsStats;

    /**
     * Current jobs view, see {@link JobView}.
     */
    public volatile int viewId;

    /**
     * Holds the getId strings (not uids) recorded by delete and checked by wasJobDeleted; clear
     * leaves it as it is.
     */
    private final Set deletedJobIds = new HashSet();
    public final KLoginSession session;

    private PrintingJobFilterCondition printingJobFilterCondition = new PrintingJobFilterCondition();

    public JobsHandler(KLoginSession session) {
	this.session = session;
    }

    /**
     * Add ids of all existing jobs to the corresponding job type print lists.
     * 
     * @param serverPrintAllIds
     * @param jobIds
     * @param remotePrintAllIds
     */
    private void getAllIds(List serverPrintAllIds, List jobIds, List remotePrintAllIds) {
	// The managers are compared by equals against their singleton instances, so each job lands in
	// at most one list, and a job whose manager matches none of the three is dropped.
	final ServerJobManager inst = ServerJobManager.getInstance();
	final LocalJobManager localInst = LocalJobManager.getInstance();
	final RemoteJobManager remoteInst = RemoteJobManager.getInstance();
	synchronized (jobsLock) {
	    for (final PrintJob printJob : jobsMap.values()) {
		final JobManager manager = printJob.getManager();
		if (manager.equals(inst)) {
		    serverPrintAllIds.add(printJob.getId());
		} else if (manager.equals(localInst)) {
		    jobIds.add(printJob.getId());
		} else if (manager.equals(remoteInst)) {
		    remotePrintAllIds.add(printJob.getId());
		}
	    }
	}
    }

    /**
     * Fill id-list for specified job IDs. Add specified job IDs to the corresponding job type print lists.
     * 
     * @param selectedJobIds
     * @param serverPrintAllIds
     * @param jobIds
     * @param remotePrintAllIds
     */
    private void getIds(List<String> selectedJobIds, List serverPrintAllIds, List jobIds, List remotePrintAllIds) {
	// A null selection means every job currently in jobsMap, while an empty list fills nothing.
	if (null == selectedJobIds) {
	    getAllIds(serverPrintAllIds, jobIds, remotePrintAllIds);
	    return;
	}
	final ServerJobManager inst = ServerJobManager.getInstance();
	final LocalJobManager localInst = LocalJobManager.getInstance();
	final RemoteJobManager remoteInst = RemoteJobManager.getInstance();
	final int size = selectedJobIds.size();
	synchronized (jobsLock) {
	    for (int i = 0; i < size; i++) {
		// Selected ids missing from jobsMap are skipped. The list that gets filled holds the
		// job's getId, not the key.
		final PrintJob printJob = jobsMap.get(selectedJobIds.get(i));
		if (null == printJob) {
		    continue;
		}
		final JobManager manager = printJob.getManager();
		if (manager.equals(inst)) {
		    serverPrintAllIds.add(printJob.getId());
		} else if (manager.equals(localInst)) {
		    jobIds.add(printJob.getId());
		} else if (manager.equals(remoteInst)) {
		    remotePrintAllIds.add(printJob.getId());
		}
	    }
	}
    }

    private void logJobsMapBuilt(Map<String, PrintJob> jobsMap, ArrayList printingEtc) {
	Logger.finer(JobView.toString(viewId) + " jobs map for user " + session.getUserInfo().getUser().getUsername() + " built, " + jobsMap.size()
		+ " jobs included the map, " + printingEtc.size() + " currently printing jobs left out.");
	// The uid lists are built only when debug logging is on, so the finer summary above is the
	// only cost otherwise.
	if (!Logger.isDebug()) {
	    return;
	}
	final StringBuffer sb = new StringBuffer();
	if (jobsMap.isEmpty()) {
	    Logger.debug("Jobs in the map [].");
	} else {
	    sb.append("Jobs in the map [");
	    for (final PrintJob printJob : jobsMap.values()) {
		sb.append(printJob.getUid());
		sb.append(' ');
	    }
	    // Overwrites the trailing space with the closing bracket, so uids a and b give "Jobs in
	    // the map [a b].".
	    sb.setCharAt(sb.length() - 1, ']');
	    sb.append('.');
	    Logger.debug(sb.toString());
	}
	if (0 == printingEtc.size()) {
	    return;
	}
	// Reuses the same buffer for the left-out list; this is reached only when at least one job was
	// left out, so the bracket swap below always has a trailing space to replace.
	sb.setLength(0);
	sb.append("Jobs left out [");
	for (int i = 0, size = printingEtc.size(); i < size; i++) {
	    sb.append(((PrintJob) printingEtc.get(i)).getUid());
	    sb.append(' ');
	}
	sb.setCharAt(sb.length() - 1, ']');
	sb.append('.');
	Logger.debug(sb.toString());
    }

    /**
     * @param forceRefresh
     *            passed to the job managers' refresh
     * @throws Exception
     */
    private void refreshJobs(boolean forceRefresh) throws Exception {
	// Reads the volatile view once so all three managers refresh for the same view even if
	// selectView changes it meanwhile.
	final int viewId = this.viewId;
	Logger.finer("Refreshing " + JobView.toString(viewId) + " job lists for user " + session.getUserInfo().getUser().getUsername() + ".");
	// Local, remote and server are refreshed in this order; an exception from one skips the later
	// ones and propagates to the caller.
	LocalJobManager.getInstance().refreshJobs(session.getUserInfo().getUser().getUsername(), viewId, forceRefresh);
	RemoteJobManager.getInstance().refreshJobs(session.getUserInfo().getUser().getUsername(), viewId, forceRefresh);
	ServerJobManager.getInstance().refreshJobs(session.getUserInfo().getUser().getUsername(), viewId, forceRefresh);
    }

    private void sortSiteJobs(List jobs) {
	// view 2 sorts by printed time, newest first; other views use natural order
	Collections.sort(jobs, (2 == viewId) ? new Comparator() {
	    public int compare(Object o1, Object o2) {
		final SiteJob job1 = (SiteJob) o1;
		final SiteJob job2 = (SiteJob) o2;
		final long t1 = job1.getPrintedTime();
		final long t2 = job2.getPrintedTime();
		// Compares instead of subtracting, which keeps the sign right for far-apart long times;
		// with t1 = 200 and t2 = 100 it returns -1, so job1 sorts first.
		if (t2 < t1) {
		    return -1;
		} else if (t1 < t2) {
		    return 1;
		} else {
		    return 0;
		}
	    }
	} : null);
    }

    /**
     * Build jobs map. Combine jobs from {@link LocalJobManager#getInstance()}, {@link RemoteJobManager#getInstance()} and {@link ServerJobManager#getInstance()}
     * and apply the {@link #viewId}.
     * 
     * @return jobs map
     */
    public Map<String, PrintJob> buildJobsMap() {
	// Takes no lock itself; getJobs and selectView call it while holding jobsLock.
	Logger.finer("Building " + JobView.toString(viewId) + " jobs map for user " + session.getUserInfo().getUser().getUsername() + ".");
	final ArrayList jobs = new ArrayList();

	jobs.addAll(LocalJobManager.getInstance().getJobs(session.getUserInfo().getUser().getUsername(), viewId, true, true));
	jobs.addAll(LocalJobManager.getInstance().getDelegateJobs(session.getDelegates(), viewId, true, true));
	jobs.addAll(RemoteJobManager.getInstance().getJobs(session.getUserInfo().getUser().getUsername(), viewId, true, true));
	// Only local, delegate and remote jobs are sorted; server jobs are appended afterwards in the
	// order their manager returns them, so they always follow the sorted ones.
	sortSiteJobs(jobs);

	// While a server print-all is pending for this session its server jobs are left out of the map
	// entirely.
	if (!PrintQueue.getInstance().isServerPrintAllPendingForSession(session)) {
		jobs.addAll(ServerJobManager.getInstance().getJobs(session.getUserInfo().getUser().getUsername(), viewId, true, true));
	}

	// The same map instance is cleared and refilled, so callers holding a reference see the new
	// contents; LinkedHashMap keeps the list order, and a repeated uid replaces the value but
	// keeps its first position.
	jobsMap.clear();
	final ArrayList printingEtc = new ArrayList();
	Logger.debug("Filtering printing jobs.");
	for (int i = 0, size = jobs.size(); i < size; i++) {
	    final PrintJob printJob = (PrintJob) jobs.get(i);
	    final boolean jobPrinting = PrintQueue.getInstance().isJobPrinting(printJob.getId());
	    // A printing job is left out in view 0 whatever its type, and in other views only if it is
	    // a SiteJob, so a printing non-SiteJob stays visible outside view 0.
	    if (((0 == viewId) && jobPrinting)
		    || ((printJob instanceof SiteJob) && jobPrinting)) {

		printingEtc.add(printJob);
	    } else {
		jobsMap.put(printJob.getUid(), printJob);
	    }
	}

	logJobsMapBuilt(jobsMap, printingEtc);

	return jobsMap;
    }

    public void cancelDownload(List<String> jobIds) throws Exception {
	final ArrayList serverPrintAllIds = new ArrayList();
	final ArrayList jobsIds = new ArrayList();
	final ArrayList remotePrintAllIds = new ArrayList();
	// Only the ids owned by the server manager are passed on; selected local and remote jobs are
	// not acted on.
	getIds(jobIds, serverPrintAllIds, jobsIds, remotePrintAllIds);
	ServerJobManager.getInstance().cancelDownload(session, serverPrintAllIds);
    }

    public void clear() {
	synchronized (jobsLock) {
	    // Resets to view 0 and clears the server manager under the lock; jobsMap, the stats and
	    // deletedJobIds are not touched.
	    viewId = 0;
	    ServerJobManager.getInstance().clear();
	}
    }

    public void delete(List<String> jobIds) throws Exception {
	final ArrayList serverPrintAllIds = new ArrayList();
	final ArrayList localJobIds = new ArrayList();
	final ArrayList remotePrintAllIds = new ArrayList();
	getIds(jobIds, serverPrintAllIds, localJobIds, remotePrintAllIds);
	// The ids are recorded before any manager is called, so wasJobDeleted reports them even if a
	// delete call below throws.
	synchronized (jobsLock) {
	    for (int i = 0; i < serverPrintAllIds.size(); i++) {
		deletedJobIds.add(serverPrintAllIds.get(i).toString());
	    }
	    for (int i = 0; i < localJobIds.size(); i++) {
		deletedJobIds.add(localJobIds.get(i).toString());
	    }
	    for (int i = 0; i < remotePrintAllIds.size(); i++) {
		deletedJobIds.add(remotePrintAllIds.get(i).toString());
	    }
	}
	// The manager calls run outside jobsLock, in server, local, remote order; an exception from
	// one skips the later ones.
	ServerJobManager.getInstance().delete(session, serverPrintAllIds);
	LocalJobManager.getInstance().delete(session, localJobIds);
	RemoteJobManager.getInstance().delete(session, remotePrintAllIds);
    }

    public void download(List<String> jobIds) throws Exception {
	final ArrayList serverPrintAllIds = new ArrayList();
	final ArrayList jobsIds = new ArrayList();
	final ArrayList remotePrintAllIds = new ArrayList();
	getIds(jobIds, serverPrintAllIds, jobsIds, remotePrintAllIds);
	// As with cancelDownload, only the server-owned ids reach the manager.
	ServerJobManager.getInstance().download(session, serverPrintAllIds);
    }

    /**
     * Get job by id.
     * 
     * @param jobId
     * @return PrintJob found or null
     */
    public PrintJob getJobById(String jobId) {
	synchronized (jobsLock) {
	    // The argument is matched against jobsMap keys, which buildJobsMap fills with getUid, so a
	    // uid is expected here.
	    return (PrintJob) jobsMap.get(jobId);
	}
    }

    /**
     * @param jobs
     * @return Resources built from job of each type (print all, local, remote) by corresponding {@link JobManager} for the specified jobs
     */
    public Resources getJobResources(Set<PrintJob> jobs) {
	final Resources ret = new Resources();
	// A null set gives an empty Resources rather than null.
	if (null == jobs) {
	    return ret;
	}
	synchronized (jobsLock) {
	    for (final PrintJob job : jobs) {
		// The black-and-white price flag depends only on the device reporting isColor() == 0,
		// without the color filter setting that the update methods also check.
		final boolean bwPrice = (Device.getInstance().isColor() == 0);
		final Resources res = job.getResources(session, bwPrice);
		// Amounts are summed and each job's counters are added into the result's counters.
		ret.setAmount(ret.getAmount() + res.getAmount());
		Utils.add(res.getCounters(), ret.getCounters());
	    }
	}
	return ret;
    }

    /**
     * Append the jobs map to the list passed in parameter
     * 
     * @param jobsToLoad
     * @return the list of jobs, either the <code>jobsToLoad</code> one or a newly created
     * @throws Exception
     */
    public List getJobs(List jobsToLoad) throws Exception {
	synchronized (jobsLock) {
	    // Refreshes without forcing and rebuilds the map before copying, so the list reflects the
	    // current view; a caller's list keeps its existing entries and gets the jobs appended.
	    refreshJobs(false);
	    buildJobsMap();
	    final List retList = (null == jobsToLoad) ? new ArrayList() : jobsToLoad;
	    retList.addAll(jobsMap.values());
	    return retList;
	}
    }

    public double getPrintAllPrice() {
	synchronized (jobsLock) {
	    // Sums all three sources, including server resources while a server print-all is pending,
	    // which getReadyJobsCount leaves out.
	    double sumPrice = serverJobsStats.resources.getAmount();
	    sumPrice += spoolerJobsStats.resources.getAmount();
	    sumPrice += remoteJobsStats.resources.getAmount();
	    return sumPrice;
	}
    }
    
    public Resources getPrintAllResources() {
	synchronized (jobsLock) {
	    final Resources res = new Resources();
	    res.add(serverJobsStats.resources);
	    res.add(spoolerJobsStats.resources);
	    res.add(remoteJobsStats.resources);
	    return res;
	}
    }

    public int getReadyJobsCount() {
	int ret = 0;
	// Queried before taking jobsLock; for example server 3, spooler 2 and remote 1 give 3 while a
	// print-all is pending and 6 otherwise.
	final boolean isServerPrintAllPending = PrintQueue.getInstance().isServerPrintAllPendingForSession(session);
	synchronized (jobsLock) {
	    // server jobs are not counted while a server "print all" is pending
	    if (!isServerPrintAllPending) {
		ret += serverJobsStats.jobsCount;
	    }
	    ret += spoolerJobsStats.jobsCount;
	    ret += remoteJobsStats.jobsCount;
	}

	return ret;
    }

    /**
     * @param jobIds
     * @return Resources built from job of each type (print all, local, remote) by corresponding {@link JobManager} for the specified jobs (search by job
     *         ids)
     */
    public Resources getResources(List<String> jobIds) {
	Resources ret = null;
	// A null jobIds throws here; the HashSet makes a uid listed twice count only once, and uids
	// missing from jobsMap are skipped.
	final HashSet<PrintJob> jobs = new HashSet<PrintJob>(jobIds.size());

	synchronized (jobsLock) {
	    final Iterator<String> itJobIds = jobIds.iterator();
	    while (itJobIds.hasNext()) {

		final String id = itJobIds.next();
		final PrintJob job = jobsMap.get(id);
		if (null != job) {
		    jobs.add(job);
		}
	    }
	    // getJobResources takes jobsLock again, which works because Java monitors are reentrant.
	    ret = getJobResources(jobs);
	}

	return ret;
    }

    /**
     * Update job stats
     * 
     * @throws IOException
     */
    public void init() throws IOException {
	// Runs the server update without doRefresh, so no print-all data is fetched from the session
	// service here.
	updateLocalJobsStats();
	updateRemoteJobsStats();
	updateServerJobsStats(false);
    }

    public boolean isPrintAllProjectSelected() {
	synchronized (jobsLock) {
	    // True only when every source reports a project set; JobsStats starts projectSet as true,
	    // so sources with no jobs do not block it.
	    return serverJobsStats.projectSet
	    && spoolerJobsStats.projectSet
	    && remoteJobsStats.projectSet; 
	}
    }

    public void logPrint(List<PrintJob> serverPrintAllRealJobs, List<PrintJob> jobs) {
	// The count covers both lists together, and server print-all jobs are listed first in the
	// debug line.
	Logger.finer("User " + session.getUserInfo().getUser().getUsername() + " scheduling " + (serverPrintAllRealJobs.size() + jobs.size()) + " jobs for printing.");
	if (!Logger.isDebug()) {
	    return;
	}
	if ((0 == serverPrintAllRealJobs.size()) && (0 == jobs.size())) {
	    Logger.debug("Jobs scheduled for printing [].");
	} else {
	    final StringBuffer sb = new StringBuffer();
	    sb.append("Jobs scheduled for printing [");
	    for (int i = 0, size = serverPrintAllRealJobs.size(); i < size; i++) {
		sb.append((serverPrintAllRealJobs.get(i)).getUid());
		sb.append(' ');
	    }
	    for (int i = 0, size = jobs.size(); i < size; i++) {
		sb.append((jobs.get(i)).getUid());
		sb.append(' ');
	    }
	    sb.setCharAt(sb.length() - 1, ']');
	    sb.append('.');
	    Logger.debug(sb.toString());
	}
    }

    public void logPrintAllReady(List<PrintJob> jobs) {
	// Only the site jobs are listed; server jobs are mentioned as a whole since they are not
	// passed in.
	Logger.finer("User " + session.getUserInfo().getUser().getUsername() + " scheduling " + jobs.size() + " site jobs and all server jobs for printing.");
	if (!Logger.isDebug()) {
	    return;
	}
	if (0 == jobs.size()) {
	    Logger.debug("Site jobs scheduled for printing [].");
	} else {
	    final StringBuffer sb = new StringBuffer();
	    sb.append("Site jobs scheduled for printing [");
	    for (int i = 0, size = jobs.size(); i < size; i++) {
		sb.append((jobs.get(i)).getUid());
		sb.append(' ');
	    }
	    sb.setCharAt(sb.length() - 1, ']');
	    sb.append('.');
	    Logger.debug(sb.toString());
	}
    }

    public void selectView(int viewId, boolean forceRefresh) throws Exception {
	synchronized (jobsLock) {
	    // Setting the view, refreshing and rebuilding under one lock hold means other lock users
	    // never see a map built for a different view.
	    this.viewId = viewId;
	    refreshJobs(forceRefresh);
	    buildJobsMap();
	}
    }

    public void setFavorite(List<String> jobIds, boolean isFavorite) throws Exception {
	final ArrayList serverPrintAllIds = new ArrayList();
	final ArrayList localJobIds = new ArrayList();
	final ArrayList remotePrintAllIds = new ArrayList();
	getIds(jobIds, serverPrintAllIds, localJobIds, remotePrintAllIds);

	// Each manager gets the username and its own id list, which may be empty.
	ServerJobManager.getInstance().setFavorite(session.getUserInfo().getUser().getUsername(), serverPrintAllIds, isFavorite);
	LocalJobManager.getInstance().setFavorite(session.getUserInfo().getUser().getUsername(), localJobIds, isFavorite);
	RemoteJobManager.getInstance().setFavorite(session.getUserInfo().getUser().getUsername(), remotePrintAllIds, isFavorite);
    }
    
    public void updateLocalJobsStats() {
	synchronized (jobsLock) {
	    // colorSupported is false only when the device reports isColor() == 0 and the color filter
	    // is enabled; bigFormatSupported follows the same rule for big format.
	    final boolean colorSupported = !((cz.obranix.embedded.core.device.Device.getInstance().isColor() == 0) && PropManager.getInstance().isColorFilterEnabled());
	    final boolean bigFormatSupported = !((cz.obranix.embedded.core.device.Device.getInstance().isBigFormat() == 0) && PropManager.getInstance().isBigFormatFilterEnabled());
	    // On a mono device with the filter enabled, colorSupported and bwPrice are both false;
	    // with the filter disabled both are true.
	    final boolean bwPrice = (colorSupported && (cz.obranix.embedded.core.device.Device.getInstance().isColor() == 0));

	    // add current user jobs
	    spoolerJobsStats = LocalJobManager.getInstance().getReadyJobsStats(session, colorSupported, bigFormatSupported, bwPrice);
	    // add delegates jobs
	    final Delegate[] deleagtes = session.getDelegates();
	    // With no delegates only the user's own jobs are counted.
	    if( deleagtes != null ){
		for( int i = 0; i < deleagtes.length; ++i ){
		    final JobsStats ds = LocalJobManager.getInstance().getDelegateReadyJobsStats(deleagtes[i].getUsername(), session, colorSupported, bigFormatSupported, bwPrice);
		    spoolerJobsStats.addStats(ds);
		}
	    }
	}
    }
    
    public void updateRemoteJobsStats() {
	// Unlike updateLocalJobsStats, the device and filter flags are read before taking jobsLock.
	final boolean colorSupported = !((cz.obranix.embedded.core.device.Device.getInstance().isColor() == 0) && PropManager.getInstance().isColorFilterEnabled());
	final boolean bigFormatSupported = !((cz.obranix.embedded.core.device.Device.getInstance().isBigFormat() == 0) && PropManager.getInstance().isBigFormatFilterEnabled());
	final boolean bwPrice = (colorSupported && (cz.obranix.embedded.core.device.Device.getInstance().isColor() == 0));
	synchronized (jobsLock) {
	    remoteJobsStats = RemoteJobManager.getInstance().getReadyJobsStats(session, colorSupported, bigFormatSupported, bwPrice);
	}
    }

    /**
     * Get user's jobs stats (statistics).
     * 
     * @param doRefresh
     * @throws IOException
     */
    public void updateServerJobsStats(boolean doRefresh) throws IOException {
	synchronized (jobsLock) {
	    // With doRefresh and an available session service, fresh print-all data for this terminal
	    // is stored in the user info before the stats are computed from it.
	    if (doRefresh && null != session.getMyqSessionService()) {
		final String terminalId = PropManager.getInstance().getTerminalId();
		final PrintAll printAll = session.getMyqSessionService().getPrintAllData(terminalId);
		session.getUserInfo().getPrinterData().getPrint().setPrintAll(printAll);
	    }
	    final boolean colorSupported = !((cz.obranix.embedded.core.device.Device.getInstance().isColor() == 0) && PropManager.getInstance().isColorFilterEnabled());
	    final boolean bwPrice = (colorSupported && (cz.obranix.embedded.core.device.Device.getInstance().isColor() == 0));
	    // Server stats take no big-format flag, only the black-and-white price flag.
	    serverJobsStats = ServerJobManager.getInstance().getReadyJobsStats(session, bwPrice);
	}
    }

    /**
     * Check if the job has been deleted in this session.
     * 
     * @param id
     * @return true for deleted
     */
    public boolean wasJobDeleted(String id) {
	synchronized (jobsLock) {
	    // Compares against the getId strings recorded by delete, not against uids.
	    return deletedJobIds.contains(id);
	}
    }

}
