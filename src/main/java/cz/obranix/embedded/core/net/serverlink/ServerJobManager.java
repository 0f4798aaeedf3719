package cz.obranix.embedded.core.net.serverlink;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.WorkItem;
import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.net.dto.GetJobsResponse;
import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.net.dto.user.Job;
import cz.obranix.embedded.core.net.dto.user.PrintAll;
import cz.obranix.embedded.core.net.http.HttpException;
import cz.obranix.embedded.core.session.Counter;
import cz.obranix.embedded.core.session.KLoginSession;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.Project;
import cz.obranix.embedded.core.session.job.JobManager;
import cz.obranix.embedded.core.session.job.JobView;
import cz.obranix.embedded.core.session.job.JobsStats;
import cz.obranix.embedded.core.session.job.PrintJob;
import cz.obranix.embedded.core.spooler.printqueue.PrintQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * List of serverside print jobs. Provides operations for creating lists of jobs,
 * for creating these operations, for following up their results. Refreshes job
 * statuses when job list is shown and also if
 * {@link #markForUpdate(boolean, boolean, boolean, boolean)} method is called.
 */
public class ServerJobManager implements CoreModule, JobManager {

    /**
     * Stays null until setInstance is called.
     */
    public static ServerJobManager instance;

    /** Filter and action flag: Without project name. */
    public static final int PRJ_WITHOUT = 0;

    /** Filter and action flag: Print job. */
    public static final int CMD_PRINT = 1;
    /** Filter and action flag: Toggle favorite flag. */
    public static final int CMD_TOGGLE_FAV = 2;
    /** Filter and action flag: delete job. */
    public static final int CMD_DELETE = 4;
    /** Filter and action flag: Pause job. */
    public static final int CMD_PAUSE = 8;
    /** Filter and action flag: Unpause job. */
    public static final int CMD_UNPAUSE = 16;
    /** Filter and action flag: Receive remote job. */
    public static final int CMD_RECEIVE = 32;
    /** Filter and action flag: Cancel remote job. */
    public static final int CMD_CANCEL_RECEIVE = 64;

    /** Master list of jobs ever discovered. Keys represent job IDs. */
    private final Map<Object, PrintJob> jobList = new HashMap<Object, PrintJob>();
    // job group IDs: 0 ready, 1 favorite, 2 history, 3 roaming, 5 empty
    private final JobTable readyView = new JobTable(JobView.READY);
    /**
     * No group uses ID 4.
     */
    private final JobTable favoriteView = new JobTable(JobView.FAVORITE);
    private final JobTable printedView = new JobTable(JobView.PRINTED);
    private final JobTable srvRemoteView = new JobTable(JobView.SERVER_REMOTE);
    private final JobTable emptyView = new JobTable(5);

    /** Global synchronization lock for data object. */
    public final Object jobLock = new Object();

    private final Object checkJobsReceivedLock = new Object();

    public static ServerJobManager getInstance() {
        return instance;
    }

    /**
     * Get job table corresponding to given group ID.
     * @param jobGroup job group ID
     * @return job table
     */
    private JobTable getView(int jobGroup) {
        // Any group ID other than 0 to 3 maps to emptyView, which refreshJobs never fetches.
        switch (jobGroup) {
            case JobView.READY: return readyView;
            case JobView.FAVORITE: return favoriteView;
            case JobView.PRINTED: return printedView;
            case JobView.SERVER_REMOTE: return srvRemoteView;
        }

        return emptyView;
    }

    /**
     * Remove given jobs from all views and from the master list.
     * @param jobIds IDs of jobs to be removed
     */
    private void removeJobs(List<Integer> jobIds) {
        // Views and master list change under one lock, so readers never see a job in a view but
        // missing from jobList.
        synchronized (jobLock) {
            readyView.remove(jobIds);
            favoriteView.remove(jobIds);
            printedView.remove(jobIds);
            srvRemoteView.remove(jobIds);

            int count = jobIds.size();
            for (int i = 0; i < count; i++) {
                jobList.remove(jobIds.get(i));
            }
        }
    }

    /**
     * Set new instance of server job manager. Unplug previous instance
     * if any and plug the new one.
     * @param jobManager server job manager
     */
    public static void setInstance(ServerJobManager jobManager) {
        // The old instance is unplugged before being replaced. jobManager must not be null,
        // because plug() is called on it.
        if (instance != null) {
            instance.unplug();
        }
        instance = jobManager;
        instance.plug();
    }

    /**
     * Blocks current thread looking for a signal to continue.
     * @param jobsToWaitFor wait for printing of these jobs to finish
     */
    private void waitForPrinting(LoginSession session, List<String> jobsToWaitFor) {
        // A separate lock from jobLock, so a print blocked here never holds up job list access.
        // wait() releases only this lock while sleeping.
        synchronized (checkJobsReceivedLock) {
            try {
                while (!session.areJobsReceived(jobsToWaitFor)) {
                    // Each wait ends after at most 30 seconds to recheck areJobsReceived, which
                    // covers a notifyJobSent that came before the wait began. The loop itself has
                    // no overall limit.
                    checkJobsReceivedLock.wait(30000L); // maximal time = 30 sec
                }
            } catch (InterruptedException ex) {
                Logger.error("Wait for printing interrupted", ex);
                // Restores the interrupt flag so the caller can still see the interruption; the
                // method then returns as if the jobs had been received.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override // JobManager
    public void cancelDownload(LoginSession session, List jobIds) throws IOException {
        ServerApi.getInstance().cancelDownload(session, jobIds);
        session.markForUpdate(false, false, true);
    }

    /** Clear list of server print jobs. */
    public void clear() {
        synchronized (jobLock) {
            jobList.clear();
            readyView.clear();
            favoriteView.clear();
            printedView.clear();
            srvRemoteView.clear();
        }
    }

    @Override // JobManager
    public void delete(LoginSession session, List jobIds) throws IOException {
        // Offline sessions change nothing, locally or on the server.
        if (session.isOfflineSession()) {
            return;
        }

        // Local views drop the jobs before the server call, so they vanish from the lists even if
        // deleteJobs then throws.
        synchronized (jobLock) {
            removeJobs(jobIds);
        }

        // The server call below is made even when the list is empty; only the log line is skipped.
        if (jobIds.size() > 0) {
            Logger.info("Deleting server jobs " + jobIds);
        }
        ServerApi.getInstance().deleteJobs(jobIds);

        session.markForUpdate(false, false, true);
    }

    @Override // JobManager
    public void download(LoginSession session, List jobIds) throws IOException {
        ServerApi.getInstance().download(session, jobIds);
        session.markForUpdate(false, false, true);
    }

    /**
     * Always false.
     */
    public boolean canWaitForResponse() {
        return false;
    }

    /**
     * @return jobs from given group
     */
    @Override // JobManager
    public List<PrintJob> getJobs(String userName, int jobGroup, boolean byProject, boolean byDate) {
        ArrayList<PrintJob> list = new ArrayList<PrintJob>();

        // For a user other than the GUI session user, the result is an empty list, not null.
        if (!checkGuiUser(userName)) {
            return list;
        }

        JobTable jlv = getView(jobGroup);

        // The copy is made under jobLock, so callers get a snapshot in the view's insertion order.
        // The nested lock is reentrant and has no further effect.
        synchronized (jobLock) {
            synchronized (jobLock) {
                list.addAll(jlv.jobs.values());
            }
        }

        return list;
    }

    private boolean checkActiveSessionForPrint(LoginSession session) {
        if (!LoginSessionsManager.getInstance().isSessionActive(session.getId())) {
            Logger.error("Session not active for user " + session.getUserInfo().getUser().getUsername() +
                         ", aborting.");
            return false;
        }
        if (!session.getUserInfo().getPrinterData().getPolicies().isPrint()) {
            Logger.debug("Session for user " + session.getUserInfo().getUser().getUsername() +
                         " is not allowed to access the printer, aborting.");

            return false;
        }

        return true;
    }

    private boolean checkGuiUser(String userName) {
        // A null name skips the GUI user check.
        if (userName == null) {
            return true;
        }

        LoginSession gs = LoginSessionsManager.getInstance().getGuiSession();
        if (gs != null) {
            if (userName.equals(gs.getUserInfo().getUser().getUsername())) {
                return true;
            }
        }

        Logger.debug("GUI session not active for user " + userName + ", aborting.");
        return false;
    }

    /**
     * @param updateColorMono if true count color pages as mono pages
     * @return print statistics for given print session
     */
    public JobsStats getReadyJobsStats(LoginSession session, boolean updateColorMono) {
        // Null or offline sessions get default statistics.
        if ((session == null) || session.isOfflineSession()) {
            Logger.debug("Session not active, returning default stats.");
            return new JobsStats();
        }

        PrintAll printAll = session.getUserInfo().getPrinterData().getPrint().getPrintAll();
        // A 33-slot counter array; slots 0 and 1 are mono and color print pages.
        int[] countersData = new int[33];
        Utils.add(printAll.getCounters(), countersData);
        Job[] jobs = printAll.getJobs();

        int jobsCount = jobs.length;
        Integer jobId;

        /*
         * Subtract jobs already printing from the mono/color counters (indexes 0 and 1)
         * and from the jobs count.
         */
        for (int i = 0; i < jobs.length; i++) {
            jobId = new Integer(jobs[i].getId());

            // A job being printed always lowers jobsCount. Its pages are subtracted only if it is
            // in the ready view.
            if (PrintQueue.getInstance().isJobPrinting(jobId)) {
                jobsCount--;
                ServerJob j;

                synchronized (jobLock) {
                    j = (ServerJob) readyView.jobs.get(jobId);
                    if (j == null) {
                        continue;
                    }
                }

                // Example: counters mono 10, color 4, and one printing job of 3 mono and 1 color
                // give 7 and 3.
                countersData[0] -= j.getPrintMonoPages();
                countersData[1] -= j.getPrintColorPages();
            }
        }

        JobsStats jobsStats = new JobsStats();
        jobsStats.jobsCount = jobsCount;
        jobsStats.projectSet = printAll.isProjectSelected();
        jobsStats.jobsMore = printAll.isMoreJobs();

        if (updateColorMono) {
            // Color pages are folded into mono: 7 mono and 3 color become 10 mono and 0 color.
            countersData[0] += countersData[1];
            countersData[1] = 0;

            // don't show single color
            countersData[8] = 0;
            countersData[9] = 0;
            countersData[10] = 0;
        }

        Counter cc = new Counter();
        cc.initPrintCount(countersData, PropManager.getInstance().isCoverage());
        // colorPages counts both multi-color and single-color pages.
        int sglColorMulti = cc.print.getColor();
        int sglColor = cc.print.getSingleColor();
        jobsStats.colorPages = sglColor + sglColorMulti;
        jobsStats.totalPages = cc.print.getTotal();

        Resources resources = new Resources();
        // The price comes from the adjusted counters, so jobs already printing are left out of the
        // amount.
        resources.setAmount(session.getPrice().get(cc));
        resources.setCounters(countersData);
        jobsStats.resources = resources;

        return jobsStats;
    }

    /**
     * Mark jobs for update. Job group data will be refreshed and synchronized on next discovery.
     * @param readyJobs if true mark ready jobs for update
     * @param favoriteJobs if true mark favorite jobs for update
     * @param printedJobs if true mark already printed jobs for update
     * @param srvRemoteJobs if true mark remote jobs for update
     */
    public void markForUpdate(boolean readyJobs, boolean favoriteJobs,
            boolean printedJobs, boolean srvRemoteJobs) {
        synchronized (jobLock) {
            if (readyJobs) {
                readyView.markForUpdate();
            }
            if (favoriteJobs) {
                favoriteView.markForUpdate();
            }
            if (printedJobs) {
                printedView.markForUpdate();
            }
            if (srvRemoteJobs) {
                srvRemoteView.markForUpdate();
            }
        }
    }

    public void notifyJobSent() {
        synchronized (checkJobsReceivedLock) {
            // notifyAll wakes every print blocked in waitForPrinting, and each one rechecks its
            // own jobs.
            checkJobsReceivedLock.notifyAll();
        }
    }

    @Override // JobManager
    public WorkItem print(LoginSession session, List jobIds, Project project,
                          boolean silent, Map attributes) throws IOException {

        try {
            List<String> jobsToWaitFor = session.releaseServerPrintJob(jobIds, project, attributes);
            // Views are marked before the blocking wait, so any refresh during the wait fetches
            // fresh lists. An HttpException is logged and passed on wrapped in an IOException. The
            // result is always null.
            readyView.markForUpdate();
            printedView.markForUpdate();
            waitForPrinting(session, jobsToWaitFor);
        } catch (HttpException he) {
            Logger.error("Error printing jobs " + he.getHttpMessage(), he);
            throw new IOException(he);
        }

        return null;
    }

    /**
     * Prints all jobs in Ready group.
     * @param session print session
     */
    @Override // JobManager
    public WorkItem printAllReady(LoginSession session, Project project, boolean ignoreRules,
            boolean silent) throws Exception {

        // The session and print policy are checked here, not in print. The IDs come from the
        // session's PrintAll data, not from the ready view.
        if (!checkActiveSessionForPrint(session)) {
            return null;
        }

        PrintAll r = session.getUserInfo().getPrinterData().getPrint().getPrintAll();

        Job[] jobs = r.getJobs();

        // Job id's
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < jobs.length; i++) {
            ids.add(new Integer(jobs[i].getId()));
        }

        return print(session, ids, project, false, new HashMap<String, String>());
    }

    @Override // JobManager
    public void refreshJobs(String userName, int jobGroup, boolean force) throws IOException {
        if (!checkGuiUser(userName)) {
            return;
        }

        JobTable view = getView(jobGroup);
        // force only sets the flag; updatePending alone decides whether to fetch.
        if (force) {
            view.markForUpdate();
        }

        String jobGroupName;
        // Group 5 and any unknown ID become "empty", which skips the whole fetch.
        switch (view.jobGroup) {
            case JobView.READY:  jobGroupName = "ready";    break;
            case JobView.FAVORITE:  jobGroupName = "favorite"; break;
            case JobView.PRINTED:  jobGroupName = "history";  break;
            case JobView.SERVER_REMOTE:  jobGroupName = "roaming";  break;
            default: jobGroupName = "empty";    break;
        }

        /*
         * Request new list of jobs from API if this group is selected
         */
        if (!"empty".equals(jobGroupName)) {
            // Returns without consuming updatePending, so a pending update survives the offline
            // period.
            if (PropManager.getInstance().isOfflineLoginActive()) {
                return;
            }

            boolean updatePending;

            /* Consume the pending update flag under lock */
            synchronized (jobLock) {
                // The flag is read and cleared in one locked step, so of two concurrent refreshes
                // only one fetches. If the fetch below fails, the view is marked again so a later
                // refresh retries it.
                updatePending = view.updatePending;
                view.updatePending = false;

                // user could log out while waiting for updated list
                if (!updatePending || !GuiState.isUserLoggedIn()) {
                    // When the user has logged out, the flag has still been cleared.
                    return;
                }
            }

            GetJobsResponse response;
            boolean fetched = false;
            try {
            /*
             * Before listing roaming jobs discover remote jobs.
             */
            if (view.jobGroup == JobView.SERVER_REMOTE) {
                // Network calls run outside jobLock so other threads are not blocked during HTTP.
                // The login state is checked again before the result is stored.
                ServerApi.getInstance().discoverRemoteJobs(LoginSessionsManager.getInstance().getGuiSession());
            }

            Logger.finer("Updating server job list for group ID " + view.jobGroup + ".");
            response = ServerApi.getInstance().getJobs(
                    LoginSessionsManager.getInstance().getGuiSession(), jobGroupName
            );
            fetched = true;
            } finally {
                if (!fetched) {
                    view.markForUpdate();
                }
            }
            Logger.info("Received jobs list length: " + response.getJobs().length + ".");

            synchronized (jobLock) {
                // ignore result if user has logged out meanwhile
                if (GuiState.isUserLoggedIn()) {
                    // Passing false keeps paused jobs in the view.
                    try {
                        view.initJobs(response, false);
                    } catch (JSONException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
    }

    @Override // JobManager
    public void setFavorite(String userName, List jobIds, boolean favorite) throws Exception {
        KLoginSession session = LoginSessionsManager.getInstance().getGuiSession();
        if (session == null) {
            return;
        }

        ServerApi.getInstance().updateJobs(session, jobIds, favorite);

        // The remote view is not marked here.
        readyView.markForUpdate();
        favoriteView.markForUpdate();
        printedView.markForUpdate();
    }

    // =====================================================================
    // ================ Nested classes and interfaces ======================
    // =====================================================================

    public interface JobFilter {
        /**
         * @param serverJob job to check
         * @return true if job passes given criteria
         */
        boolean check(ServerJob serverJob);
    }

    public interface JobAction {
        /**
         * Change specified parameters of specified job(s)
         * @param serverJob job to change
         */
        void apply(ServerJob serverJob);
    }

    /**
     * Generic job table class. Retrieves job lists from API to print servers and maintains its own
     * instances of print jobs, which are kept in sync.
     */
    public class JobTable {

        /** Group of jobs this list object holds. */
        public final int jobGroup;

        /** Local list of jobs belonging to this group. Keys represent job IDs. */
        public final Map<Object, PrintJob> jobs = new LinkedHashMap<Object, PrintJob>();

        /** Update state of this view. */
        public volatile boolean updatePending = true;

        public JobTable(int jobGroup) {
            this.jobGroup = jobGroup;
        }

        /**
         * Build local list of jobs belonging to this table from job list response.
         * This method also syncs the master job list with this table.
         * @param response job list response
         * @param skipPaused if true paused jobs are left out of the local list
         * @throws JSONException
         */
        public final void initJobs(GetJobsResponse response, boolean skipPaused) throws JSONException {
            // Jobs already in the master list are updated in place and reused, so a job shown in
            // several views is one shared object. The master list only shrinks through removeJobs
            // or clear. The loop bound comes from getCount, so it must not exceed the length of
            // getJobs().
            synchronized (jobLock) {
                jobs.clear();

                for (int i = 0; i < response.getCount(); i++) {
                    ServerJob tempJob = new ServerJob(response.getJobs()[i]);
                    if (!tempJob.isPaused() || !skipPaused) {
                        if (!jobList.containsKey(tempJob.getId())) {
                            // save job in master list
                            jobList.put(tempJob.getId(), tempJob);
                        }
                        else {
                            // update job in master list:
                            ServerJob job = (ServerJob) jobList.get(tempJob.getId());
                            job.updateFrom(tempJob);

                            // replace temp by updated:
                            tempJob = job;
                        }

                        // save job in local list:
                        jobs.put(tempJob.getId(), tempJob);
                    }
                }
            }
        }

        /** Clear local list of jobs. */
        public void clear() {
            synchronized (jobLock) {
                // Clearing also marks the view, so the next refresh refetches it.
                markForUpdate();
                jobs.clear();
            }
        }

        /** Mark this view for update. */
        public void markForUpdate() {
            synchronized (jobLock) {
                // The field is volatile and also written under jobLock, so a set never interleaves
                // with the locked read-and-clear in refreshJobs.
                updatePending = true;
            }
        }

        /**
         * Remove selected jobs from local list.
         * @param jobIds IDs of jobs to be removed
         */
        public void remove(List<Integer> jobIds) {
            synchronized (jobLock) {
                int count = jobIds.size();
                for (int i = 0; i < count; i++) {
                    jobs.remove(jobIds.get(i));
                }
            }
        }
    }

    @Override
    public String getUidHead() {
        return "SRV";
    }
}
