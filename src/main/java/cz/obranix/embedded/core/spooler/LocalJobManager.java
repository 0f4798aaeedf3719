/*
 * Keeps the device's locally spooled print jobs in memory, indexed by owner login and by job ID,
 * and ties them to the job files in local storage. start launches a loader thread that clears work
 * files, reloads saved jobs, wipes invalid, filtered-out and orphan data, and then sets the
 * initialized flag. Many queries and actions return empty or do nothing until that flag is set. A
 * watcher thread periodically removes and deletes jobs matched by the check filter, and JobSender
 * listeners re-add, keep or delete jobs after each send. All list and storage-counter changes go
 * through jobLock, which also wakes callers of waitInitialized.
 */
package cz.obranix.embedded.core.spooler;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.WorkItem;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.device.HddStorage;
import cz.obranix.embedded.core.device.Storage;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.net.dto.user.Delegate;
import cz.obranix.embedded.core.net.dto.user.OfflineUser;
import cz.obranix.embedded.core.net.dto.user.Policies;
import cz.obranix.embedded.core.net.dto.user.User;
import cz.obranix.embedded.core.session.LoginManager;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.Project;
import cz.obranix.embedded.core.session.job.JobManager;
import cz.obranix.embedded.core.session.job.JobsStats;
import cz.obranix.embedded.core.session.job.PrintJob;
import cz.obranix.embedded.core.spooler.printqueue.PrintQueue;

import java.io.IOException;
import java.net.InetAddress;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts both as a pluggable core module, whose start and stop drive the worker threads and
 * listeners, and as the JobManager that sessions use to list, print, send and delete local jobs.
 */
public class LocalJobManager extends JobManagerBase implements CoreModule, JobManager {
    /**
     * Process-wide instance; replace it through setInstance so the previous instance is unplugged
     * first.
     */
    public static LocalJobManager instance;

    private JobInitializer jobInitializer;
    private JobWatcher jobWatcher;
    private JobsSendingFailedListener jobsSendingFailedListener;
    private JobsSendingFinishedListener jobsSendingFinishedListener;
    private JobSentListener jobSentListener;

    /**
     * Bytes still available for new job data: disk free space minus JOB_STORAGE_RESERVED_SPACE,
     * then adjusted by alloc and free, and overwritten when updateFreeStorageInfo sees a different
     * formatted value.
     */
    private long freeStorageSize;
    /**
     * Bytes handed out by alloc and not yet returned through free; getTotalJobsSize reports it.
     */
    private long takenStorageSize;
    /**
     * freeStorageSize at the last storage log line, so logStorageAction only logs after a large
     * enough move.
     */
    private long lastReportedFree;
    /**
     * Time of the last low-space warning, passed to Logger.mayRepeat to limit how often that
     * warning repeats.
     */
    private long lastServerLogTime;

    /**
     * Volatile so the watcher thread and isInitialized see the loader's update without holding
     * jobLock; set true only after loadJobs succeeds and reset by stop.
     */
    private volatile boolean initialized;

    /**
     * Owner login to that user's jobs in insertion order; filter methods may remove entries from
     * these lists while iterating.
     */
    private final Map<String, List<PrintJob>> jobsByUser = new HashMap<>();
    /**
     * Job ID to job for every listed job; must hold the same job objects as jobsByUser, and addJob
     * rejects a different object under an existing ID.
     */
    private final Map<Object, PrintJob> jobsById = new HashMap<>();

    /**
     * Guards both maps and the storage counters, and is the monitor that waitInitialized and
     * deleteAlljobs wait on.
     */
    public final Object jobLock = new Object();

    /**
     * Bytes of free job storage below which a shrinking free size is logged as a warning instead
     * of at finer level.
     */
    public static long JOB_STORAGE_CRITICAL_FREE_SPACE = 200000000L;

    /**
     * Bytes of disk space kept back from job storage when updateFreeStorageInfo computes
     * freeStorageSize.
     */
    public static long JOB_STORAGE_RESERVED_SPACE = 100000000L;

    /**
     * Allowed IOException retries in the loader: with 3, the fourth failure is rethrown and ends
     * the thread through Terminal.fail.
     */
    public static int MAX_INIT_RETRIES = 3;

    /**
     * Job count above which addJob refuses new jobs unless the call is marked trusted.
     */
    public static int MAX_JOBS = 3000;

    public static int MAX_JOBS_LIST_LENGTH = 200;

    public static int MAX_JOB_SIZE = 2100000000;

    public interface JobAction {
    }

    /**
     * Collects JobsStats over one user's job list for the jobs its filter accepts; applyJobAction
     * feeds it each job under jobLock and the caller reads result afterwards.
     */
    public class JobStatsAction implements JobAction {
        public final LoginSession session;
        public final JobFilter filter;
        public boolean colorAsMono;

        public final JobsStats result;

        public JobStatsAction(LoginSession session, JobFilter filter, boolean colorAsMono) {
            this.session = session;
            this.filter = filter;
            this.colorAsMono = colorAsMono;

            result = new JobsStats();
        }

        /**
         * Example: with colorAsMono false, a job with 3 color and 5 mono pages adds 3 to
         * colorPages and 8 to totalPages; with colorAsMono true only totalPages grows by 8.
         */
        public void apply(LocalJob job) {
            if (!filter.check(job))
                return;

            result.jobsCount++;

            if (!colorAsMono)
                result.colorPages += job.getPrintColorPages();
            result.totalPages += job.getPrintColorPages() + job.getPrintMonoPages();

            // Once any counted job has no project this turns false and stays false for later jobs.
            result.projectSet = result.projectSet && job.getProject() != null;

            // Resources are computed with the same colorAsMono choice and summed into one total.
            result.resources.add(job.getResources(session, colorAsMono));
        }
    }

    public static LocalJobManager getInstance() {
        return instance;
    }

    /**
     * Unplugs the current instance, if any, before storing and plugging the new one, so at most
     * one instance is plugged through this path.
     */
    public static void setInstance(LocalJobManager instance) {
        if (LocalJobManager.instance != null)
            LocalJobManager.instance.unplug();
        LocalJobManager.instance = instance;
        LocalJobManager.instance.plug();
    }

    /**
     * One-shot loader thread: waits for storage, rebuilds the job lists from disk, then sets
     * initialized and wakes waiters.
     */
    public class JobInitializer extends Thread {
        /**
         * Makes the info, store and work directories if absent; creating none of them is the
         * normal case after the first start.
         */
        public final void createJobFolders() throws IOException {
            Storage storage = HddStorage.getInstance();

            if (!storage.exists(SiteJob.INFO_PATH)) {
                Logger.finer("Creating local jobs info directory.");
                storage.mkDir(SiteJob.INFO_PATH);
            }

            if (!storage.exists(LocalJob.STORE_PATH)) {
                Logger.finer("Creating local jobs storage directory.");
                storage.mkDir(LocalJob.STORE_PATH);
            }

            if (!storage.exists(LocalJob.WORK_PATH)) {
                Logger.finer("Creating local jobs work directory.");
                storage.mkDir(LocalJob.WORK_PATH);
            }
        }

        /**
         * Deletes every file in the directory whose name, turned into an ID by SiteJob.fnToId, has
         * no entry in jobsById, and returns how many were deleted. It relies on loadJobs having
         * filled jobsById first, otherwise all data would look orphaned.
         */
        public final int deleteOrphanJobs(String path) throws IOException {
            String[] files = HddStorage.getInstance().listDir(path);
            int deletedOrphansCount = 0;
            for (int i = 0; i < files.length; i++) {
                String fn = files[i];
                Long id = SiteJob.fnToId(fn);
                if (!jobsById.containsKey(id)) {
                    Logger.info("Job ID " + fn + " detected through orphan job data, deleting.");
                    HddStorage.getInstance().delete(path + "/" + fn);
                    deletedOrphansCount++;
                }
            }
            return deletedOrphansCount;
        }

        /**
         * Rebuilds the lists from scratch: clears them, empties the work directory, then for each
         * info file loads the job and keeps it only if it loads, is valid and is not matched by a
         * fresh JobCheckFilter. Jobs are added untrusted, so the MAX_JOBS limit applies while
         * loading.
         */
        public final void loadJobs() throws IOException, InterruptedException {
            Logger.finer("Loading local print jobs from disk.");
            removeAllJobs();

            JobFilter filter = new JobCheckFilter();
            HddStorage storage = HddStorage.getInstance();

            // Work files from an earlier run are deleted unconditionally before loading.
            String[] workFiles = storage.listDir(LocalJob.WORK_PATH);
            for (int i = 0; i < workFiles.length; i++)
                storage.delete(LocalJob.WORK_PATH + "/" + workFiles[i]);

            String[] jobInfoFileNames = storage.listDir(SiteJob.INFO_PATH);
            int jobCount = jobInfoFileNames.length;

            int deletedTotal = 0;

            // Checked per job so stop or application shutdown can abort a long load; the
            // InterruptedException ends the loader thread quietly.
            for (int i = 0; i < jobInfoFileNames.length; i++) {
                if (Thread.interrupted() || !AppState.isRunning())
                    throw new InterruptedException();

                // An unreadable info file only has that file deleted here; its stored data is then
                // removed as an orphan below.
                LocalJob job = LocalJob.tryLoad(jobInfoFileNames[i]);
                if (job == null) {
                    Logger.info("Job ID " + jobInfoFileNames[i] + " info can't be loaded, deleting the job data.");
                    storage.delete(SiteJob.INFO_PATH + "/" + jobInfoFileNames[i]);
                    deletedTotal++;
                    continue;
                }

                if (!job.isValid(true, true)) {
                    job.wipeFromStorage();
                    deletedTotal++;
                    continue;
                }

                // A job matched by the check filter is wiped, logged as expired, instead of being
                // listed.
                if (filter.check(job)) {
                    job.log.debug("expired, deleting");
                    job.wipeFromStorage();
                    deletedTotal++;
                    continue;
                }

                addJob(job, false);
            }

            // Store data is checked before the info directory, and its orphans are also added to
            // the found count for the summary log.
            int deletedOrphansCount = deleteOrphanJobs(LocalJob.STORE_PATH);
            deletedTotal += deletedOrphansCount;
            jobCount += deletedOrphansCount;

            deletedOrphansCount = deleteOrphanJobs(SiteJob.INFO_PATH);
            deletedTotal += deletedOrphansCount;

            Logger.info("Spool job manager " + jobCount + " jobs found on local storage, " +
                    jobsById.size() + " jobs (" + Utils.formatByteCount(getTotalJobsSize(), true) + ") added, " +
                    deletedTotal + " expired or invalid jobs deleted.");
        }

        /**
         * Blocks on the application lock, then retries the load every 30 seconds after an
         * IOException until it succeeds, the retry limit is passed, or the thread is interrupted
         * or the application stops running.
         */
        @Override
        public void run() {
            // Any exception other than an interrupt, including the final rethrown IOException, is
            // passed to Terminal.fail.
            try {
                // block until the application lock is released
                synchronized (Terminal.appLock) {
                }
                Logger.debug("Local Jobs Storage Initializer thread has started.");

                int failureCounter = 0;

                long ref = System.currentTimeMillis();

                for (;;) {
                    if (Thread.interrupted() || !AppState.isRunning())
                        break;

                    try {
                        // Waits for storage to be ready with a 30000 ms limit.
                        HddStorage.getInstance().waitReady(30000L);

                        // Free space is read before loading so alloc calls during the load see a
                        // current figure.
                        updateFreeStorageInfo();

                        createJobFolders();
                        loadJobs();

                        Logger.debug("Local jobs initialization completed in " + Utils.format((System.currentTimeMillis() - ref) / 1000.0D, 3) + " seconds.");

                        // Set and notified under jobLock so a thread inside waitInitialized cannot
                        // miss the change.
                        synchronized (jobLock) {
                            initialized = true;
                            jobLock.notifyAll();
                        }

                        // Lets a logged-in GUI session refresh now that its follow jobs are
                        // listed.
                        signalFollowJobsUpdated();

                        break;
                    } catch (IOException ex) {
                        // Post-increment compares the old count: failures 0, 1 and 2 sleep and
                        // retry, the failure that sees 3 is rethrown.
                        if (failureCounter++ == MAX_INIT_RETRIES)
                            throw ex;
                        Logger.finer("Exception during local jobs initialization, retry scheduled in 30 seconds.", ex);
                        Thread.sleep(30000L);
                    }
                }
            } catch (InterruptedException e) {
                Logger.finer("Local jobs initialization thread interrupted.");
            } catch (Exception e) {
                Terminal.getInstance().fail("Uncaught exception in the Local Jobs Storage Initializer thread.", e);
            } finally {
                Logger.debug("The Local Jobs Storage Initializer thread is terminating.");
            }
        }
    }

    /**
     * Periodic cleanup thread that runs checkJobs about every 20 minutes once the manager is
     * initialized and storage is ready.
     */
    public class JobWatcher extends Thread {
        /**
         * Copies the user names under jobLock, then removes each user's jobs matched by a per-user
         * JobCheckFilter, and deletes their data outside the lock so slow storage does not block
         * other list users. Returns the number of jobs taken off the lists.
         */
        public final int checkJobs() throws InterruptedException {
            String[] users;

            synchronized (jobLock) {
                users = jobsByUser.keySet().toArray(new String[jobsByUser.size()]);
            }

            List result = new ArrayList();
            for (int i = 0; i < users.length; i++) {
                String username = users[i];
                JobFilter filter = new JobCheckFilter(username);

                filterJobs(username, filter, result, true);
            }

            int jobCount = result.size();
            if (Logger.isDebug())
                Logger.debug(jobCount + " jobs shall be deleted.");

            // Interruption stops the deletions midway; jobs already taken off the lists but not
            // yet deleted keep their files.
            for (int i = 0; i < jobCount; i++) {
                if (Thread.interrupted() || !AppState.isRunning()) {
                    Logger.finer("Local jobs check interrupted.");
                    throw new InterruptedException();
                }
                LocalJob job = (LocalJob) result.get(i);
                deleteJobData(job);
            }

            return jobCount;
        }

        @Override
        public void run() {
            try {
                // block until the application lock is released
                synchronized (Terminal.appLock) {
                }
                Logger.debug("Local Jobs Watcher thread has started.");

                while (!Thread.interrupted() && AppState.isRunning()) {
                    // Sleeps a random 17 to 23 minutes before each check, so the first check comes
                    // only after that delay.
                    Thread.sleep(Utils.randInt(17 * 60 * 1000, 23 * 60 * 1000));

                    // Until the loader finishes there is nothing to check, so the loop only sleeps
                    // again.
                    if (!isInitialized())
                        continue;

                    // Skipped checks are logged only while AppState.is(200) is false.
                    if (!HddStorage.getInstance().isReady()) {
                        if (!AppState.is(200))
                            Logger.finer("Storage not ready, skipping the local jobs check.");
                        continue;
                    }

                    try {
                        long checkRef = System.currentTimeMillis();

                        if (Logger.isDebug())
                            Logger.debug("Local jobs check started.");
                        // Free storage is re-read after deletions, since wiped jobs change the
                        // disk's free space.
                        int jobCount = checkJobs();

                        // An IOException here is logged and the loop keeps going to the next
                        // cycle.
                        updateFreeStorageInfo();

                        Logger.debug("Local jobs watcher deleted " + jobCount + " expired or invalid jobs; check duration " + Utils.format((System.currentTimeMillis() - checkRef) / 1000.0D, 3) + " seconds, next check in 20 minutes.");

                    } catch (IOException ex) {
                        Logger.error("Error during the local jobs check, next check in ~20 minutes.", ex);

                    }
                }
            } catch (InterruptedException e) {
                Logger.finer("Local Jobs Watcher thread interrupted.");

            } catch (Exception e) {
                Terminal.getInstance().fail("Uncaught exception in the Local Jobs Watcher thread.", e);

            } finally {
                Logger.debug("The Local Jobs Watcher thread is terminating.");
            }
        }
    }

    /**
     * Called by JobSender after a job is delivered; decides whether the job stays listed or is
     * deleted.
     */
    public class JobSentListener extends JobSender.JobSentListenerBase {
        @Override
        public void jobSent(InetAddress addr, int port, LocalJob job) {
            Logger.info(job.toString() + " printed to " + addr.getHostAddress() + ":" + port + ".");

            // Follow or hold jobs are kept only when the local delete timeout is positive: they
            // are re-added as trusted and saved so they show as printed. Any other job, or a
            // timeout of 0, has its data deleted.
            if (job.isOnFollowOrHoldQueue() && PropManager.getInstance().getLocalDeleteTimeout() > 0) {
                addJob(job, true);
                job.trySave();
            } else
                deleteJobData(job);
        }
    }

    /**
     * Called by JobSender when a batch was not sent; puts each job back in the lists as trusted,
     * bypassing the MAX_JOBS limit, and saves it.
     */
    public class JobsSendingFailedListener extends JobSender.JobsSendingFailedListenerBase {
        @Override
        public void jobsSendingFailed(InetAddress addr, int port, LocalJob[] jobs) {
            Logger.error("Printing to " + addr.getHostAddress() + ":" + port + " failed, " + jobs.length + " jobs not sent.");

            // A loopback or any-local address means the jobs were being printed on this device.
            boolean loopback = addr.isLoopbackAddress() || addr.isAnyLocalAddress();

            for (int i = 0; i < jobs.length; i++) {
                LocalJob job = jobs[i];

                // Drops the pending entry registered under "L" plus the job ID, the same form
                // print builds for addPendingDeviceSpoolPrintJobs.
                if (loopback) {
                    Logger.info("Removing ID L" + job.getId());
                    LoginSessionsManager.getInstance().removePendingJob("L" + job.getId());
                }

                addJob(job, true);
                job.trySave();
            }
        }
    }

    public class JobsSendingFinishedListener extends JobSender.JobsSendingFinishedListenerBase {
        @Override
        public void jobsSendingFinished(InetAddress addr, int port) {
        }
    }

    /**
     * Base view filter: a false color flag excludes color jobs and a false bigFormat flag excludes
     * big format jobs; a true flag lets both kinds through.
     */
    public class ViewJobFilter implements JobFilter {
        public final boolean color;
        public final boolean bigFormat;

        public ViewJobFilter(boolean color, boolean bigFormat) {
            this.color = color;
            this.bigFormat = bigFormat;
        }

        @Override
        public boolean check(SiteJob job) {
            return (color || !job.isColor()) && (bigFormat || !job.isBigFormat());
        }
    }

    /**
     * Applies the wrapped view filter and additionally requires the job to be on the delegate
     * queue.
     */
    public class DelegateJobFilter implements JobFilter {
        public final JobFilter viewFilter;

        public DelegateJobFilter(JobFilter viewFilter) {
            this.viewFilter = viewFilter;
        }

        @Override
        public boolean check(SiteJob job) {
            return viewFilter.check(job) && job.isOnDelegateQueue();
        }
    }

    /**
     * Printable jobs not yet printed, not on the direct queue and not currently printing in
     * PrintQueue; printAllReady and the ready stats use it.
     */
    public class ReadyJobFilter extends ViewJobFilter {

        public ReadyJobFilter(boolean color, boolean bigFormat) {
            super(color, bigFormat);
        }

        @Override
        public boolean check(SiteJob job) {
            return super.check(job)
                    && job.isPrintable()
                    && !job.isPrinted()
                    && !job.isOnDirectQueue()
                    && !PrintQueue.getInstance().isJobPrinting(job.getId());
        }
    }

    /**
     * Printable follow-queue jobs passing the view flags; sendAllToRemoteHost moves these to
     * another printer.
     */
    public class LocalFollowJobFilter extends ViewJobFilter {
        public LocalFollowJobFilter(boolean color, boolean bigFormat) {
            super(color, bigFormat);
        }

        @Override
        public boolean check(SiteJob job) {
            return super.check(job)
                    && job.isPrintable()
                    && job.isOnFollowQueue();
        }
    }

    /**
     * Printable jobs already printed and not on the direct queue.
     */
    public class PrintedJobFilter extends ViewJobFilter {
        public PrintedJobFilter(boolean color, boolean bigFormat) {
            super(color, bigFormat);
        }

        @Override
        public boolean check(SiteJob job) {
            return super.check(job)
                    && job.isPrintable()
                    && job.isPrinted()
                    && !job.isOnDirectQueue();
        }
    }

    /**
     * Checks an incoming job against the owner's policies and the device filters, logging the
     * reason on refusal. Only the simplex branch also deletes the job's data itself.
     */
    private boolean isAllowed(LocalJob job, Policies policies) {
        if (!policies.isPrint()) {
            Logger.error(job + " prohibited by user policy 'print disabled', discarding.");
            return false;
        }
        // Traced by case: a follow-queue color job is refused only when BW is forced; a non-follow
        // color job on a color device is refused only when BW is forced; on a device whose
        // isColor() is 0 it is refused only when the color filter is enabled, whatever BW forcing
        // says.
        if (job.isColor() &&
                (policies.isForceBW() || !job.isOnFollowQueue()) &&
                (policies.isForceBW() || job.isOnFollowQueue() || Device.getInstance().isColor() == 0) &&
                (job.isOnFollowQueue() || Device.getInstance().isColor() != 0 || PropManager.getInstance().isColorFilterEnabled())) {
            Logger.error(job + " prohibited by user policy 'color print disabled' or by a job filter 'color job on BW device disabled', discarding.");
            return false;
        }
        // Follow-queue jobs pass here, and other big format jobs are refused only on a device
        // whose isBigFormat() is 0 with the big format filter enabled.
        if (job.isBigFormat() &&
                !job.isOnFollowQueue() &&
                Device.getInstance().isBigFormat() == 0 &&
                PropManager.getInstance().isBigFormatFilterEnabled()) {
            Logger.error(job + " prohibited by a job filter 'big format job on small device disabled', discarding.");
            return false;
        }
        if (policies.isForceDuplex() && !job.isDuplex()) {
            Logger.error(job + " prohibited by user policy 'print simplex disabled', discarding.");
            deleteJobData(job);
            return false;
        }
        return true;
    }

    /**
     * Logs free and used job storage after a noticeable change. Callers hold jobLock, since it
     * reads and writes the counters.
     */
    private void logStorageAction() {
        long change = Math.abs(freeStorageSize - lastReportedFree);
        // Changes under 2000000 bytes are never logged, and changes under 20000000 are logged only
        // at debug level. Example: free falling from 500000000 to 490000000 is logged only with
        // debug on.
        if (change < 2000000L || !(Logger.isDebug() || change >= 20000000L))
            return;

        boolean reducing = freeStorageSize < lastReportedFree;
        lastReportedFree = freeStorageSize;

        String message = Utils.formatByteCount(takenStorageSize, true) + " used " + Utils.formatByteCount(freeStorageSize, true) + " free.";

        // A shrink below JOB_STORAGE_CRITICAL_FREE_SPACE gives a rate-limited warning and no finer
        // line; lastReportedFree is still updated.
        if (reducing && freeStorageSize < JOB_STORAGE_CRITICAL_FREE_SPACE) {
            if (Logger.mayRepeat(lastServerLogTime)) {
                lastServerLogTime = System.currentTimeMillis();
                Logger.warning("Local jobs storage space is getting low. " + message);
            }
            return;
        }

        Logger.finer("Local jobs storage " + message);
    }

    /**
     * Like isInitialized but logs at debug level when the check fails, for public entry points.
     */
    private boolean checkInitialized() {
        if (!initialized) {
            if (Logger.isDebug())
                Logger.debug("Local spooling initialization not completed, aborting.");
            return false;
        }
        return true;
    }

    /**
     * Feeds every job in the list to the action under jobLock; a null list, a null action or an
     * uninitialized manager does nothing.
     */
    private void applyJobAction(List jobs, JobAction action) {
        synchronized (jobLock) {
            if (!isInitialized() || jobs == null || action == null)
                return;

            int jobCount = jobs.size();
            for (int i = 0; i < jobCount; i++) {
                LocalJob job = (LocalJob) jobs.get(i);
                ((JobStatsAction) action).apply(job);
            }
        }
    }

    /**
     * Runs the action over the user's list; an unknown login yields a null list and leaves the
     * action's result untouched.
     */
    private void applyJobAction(String login, JobAction action) {
        synchronized (jobLock) {
            if (!isInitialized())
                return;

            List jobs = jobsByUser.get(login);
            applyJobAction(jobs, action);
        }
    }

    /**
     * Clears both indexes without touching storage or the storage counters.
     */
    private void removeAllJobs() {
        synchronized (jobLock) {
            jobsByUser.clear();
            jobsById.clear();
            Logger.finer("Local job lists cleared.");
        }
    }

    /**
     * Removes the job from its owner's list and from jobsById by matching its ID; the job's data
     * stays in storage.
     */
    private void removeJob(LocalJob job) {
        synchronized (jobLock) {
            if (!isInitialized() || job == null)
                return;

            List removed = filterJobs(job.getOwnerLogin(), new EqJobFilter(job.getId()), null, true);
            if (!removed.isEmpty() && Logger.isDebug())
                Logger.debug("Job ID " + job.getId() + " removed from the local jobs list.");
        }
    }

    /**
     * Takes the job off the lists first, then deletes its data.
     */
    private void deleteJob(LocalJob job) {
        removeJob(job);
        deleteJobData(job);
    }

    /**
     * Looks a job up by ID; with remove set it is also taken off both indexes. A missing ID
     * returns null and the removal is skipped.
     */
    private LocalJob getJob(long id, boolean remove) {
        synchronized (jobLock) {
            if (!isInitialized())
                return null;

            LocalJob job = (LocalJob) jobsById.get(Long.valueOf(id));
            if (job == null && Logger.isDebug())
                Logger.debug("Job ID " + id + " not found in the local jobs list.");

            if (remove)
                removeJob(job);

            return job;
        }
    }

    /**
     * Runs the filter over every user's list, appending matches to result, created when null. With
     * remove set, matches leave the lists and jobsById, and users left with no jobs are dropped
     * from jobsByUser through the iterator.
     */
    private List filterJobs(JobFilter filter, List result, boolean remove) {
        synchronized (jobLock) {
            if (result == null)
                result = new ArrayList();

            if (!isInitialized())
                return result;

            int resultSize = result.size();
            if (Logger.isDebug())
                Logger.debug("Local jobs list filtered search started.");

            for (Iterator it = jobsByUser.keySet().iterator(); it.hasNext(); ) {
                String username = (String) it.next();
                result = filterJobs(username, filter, result, remove);
                if (remove && ((ArrayList) jobsByUser.get(username)).isEmpty())
                    it.remove();
            }

            if (Logger.isDebug())
                Logger.debug("Local jobs list filtered search finished, found " + (result.size() - resultSize) + " items.");
        }

        return result;
    }

    /**
     * Appends matching jobs from one list to result without locking, so callers hold jobLock. A
     * null filter matches every job.
     */
    private List filterJobs(List jobs, JobFilter filter, List result, boolean remove) {
        if (result == null)
            result = new ArrayList();

        if (jobs == null)
            return result;

        if (filter == null) {
            result.addAll(jobs);
            if (remove)
                jobs.clear();
            return result;
        }

        // Removing at index i shifts later jobs left, so i and jobCount step back. Example: for
        // [A, B, C] with B matching, B is removed at i = 1, i returns to 0 and the next pass
        // checks C at index 1.
        int jobCount = jobs.size();
        for (int i = 0; i < jobCount; i++) {
            LocalJob job = (LocalJob) jobs.get(i);
            if (filter.check(job)) {
                result.add(job);
                if (remove) {
                    jobs.remove(i);
                    i--;
                    jobCount--;
                }
            }
        }

        return result;
    }

    /**
     * Filters one user's list under jobLock and, with remove set, also drops each job in result
     * from jobsById. When uninitialized it returns a new empty list rather than the given result.
     */
    private List filterJobs(String login, JobFilter filter, List result, boolean remove) {
        synchronized (jobLock) {
            if (!isInitialized())
                return new ArrayList();

            List jobs = jobsByUser.get(login);
            result = filterJobs(jobs, filter, result, remove);
            if (remove) {
                int jobCount = result.size();
                for (int i = 0; i < jobCount; i++) {
                    SiteJob job = (LocalJob) result.get(i);
                    jobsById.remove(job.getId());
                }
            }

            return result;
        }
    }

    /**
     * Collects every listed job, optionally emptying both indexes and jobsByUser.
     */
    private List getAllJobs(List result, boolean remove) {
        return filterJobs(null, result, remove);
    }

    /**
     * Returns the user's jobs accepted by the filter, newest added first. An unknown user, a null
     * filter or an uninitialized manager gives an empty list.
     */
    private List getJobs(String login, JobFilter filter) {
        synchronized (jobLock) {
            List result = new ArrayList();

            if (!checkInitialized() || filter == null)
                return result;

            List jobs = jobsByUser.get(login);
            if (jobs == null)
                return result;

            int jobCount = jobs.size();
            // Walking backwards reverses insertion order; example: a list [A, B, C] with all
            // accepted yields [C, B, A].
            for (int i = jobCount -1; i >= 0; i--) {
                LocalJob job = (LocalJob) jobs.get(i);
                if (filter.check(job))
                    result.add(job);
            }

            return result;
        }
    }

    /**
     * Resolves IDs through jobsById, marks the found jobs as tagged, then collects every tagged
     * job across all users and clears the tags again. Unknown IDs are skipped, a repeated ID
     * yields the job once, and the result follows user-list order rather than the order of jobIds.
     */
    private List<PrintJob> getJobs(List<Object> jobIds, boolean remove) {
        synchronized (jobLock) {
            if (!isInitialized() || jobIds == null)
                return new ArrayList<>();

            List taggedJobs = new ArrayList();

            int jobCount = jobIds.size();
            for (int i = 0; i < jobCount; i++) {
                SiteJob job = (LocalJob) jobsById.get(jobIds.get(i));
                if (job == null) {
                    if (Logger.isVerbose())
                        Logger.verbose("Unable to find job ID " + jobIds.get(i) + ".");
                } else {
                    job.setTagged(true);
                    taggedJobs.add(job);
                }
            }

            // With the remove flag, the matched jobs leave the user lists and jobsById.
            List result = filterJobs(new TaggedJobFilter(), null, remove);
            jobCount = result.size();
            for (int i = 0; i < jobCount; i++)
                ((LocalJob) result.get(i)).setTagged(false);

            return result;
        }
    }

    /**
     * Only when a GUI session exists and its policies allow printing, marks it for update and
     * fires core event 4.
     */
    private void signalFollowJobsUpdated() {
        LoginSession s = LoginSessionsManager.getInstance().getGuiSession();
        if (s != null && s.getUserInfo().getPrinterData().getPolicies().isPrint()) {
            s.markForUpdate(false, true, false);
            CoreEvent.getInstance().invoke(4);
        }
    }

    /**
     * Type 0 selects ready jobs, 2 printed jobs and 4 local follow jobs; any other type gets a
     * PassNoneJobFilter.
     */
    private JobFilter getJobViewFilter(int type, boolean color, boolean bigFormat) {
        switch (type) {
            case 0:
                return new ReadyJobFilter(color, bigFormat);

            case 2:
                return new PrintedJobFilter(color, bigFormat);

            case 4:
                return new LocalFollowJobFilter(color, bigFormat);
        }
        return new PassNoneJobFilter();
    }

    /**
     * Returns a fresh empty JobsStats when uninitialized, otherwise the action's result after
     * running it over the login's jobs.
     */
    private JobsStats getReadyJobsStats(String login, JobStatsAction action) {
        if (!checkInitialized())
            return new JobsStats();

        applyJobAction(login, action);

        return action.result;
    }

    /**
     * Builds a DirectPrintTask for one job, carrying only the user's ID, username and full name,
     * the policies and this manager, and hands it to DirectPrintManager.
     */
    private void scheduleDirectPrint(OfflineUser user, LocalJob job) {

        User shortUser = new User();
        shortUser.setId(user.getId());
        shortUser.setUsername(user.getUsername());
        shortUser.setFullname(user.getFullname());

        DirectPrintTask task = new DirectPrintTask();
        task.setUser(shortUser);

        // only the first account is used
        if (!Utils.isNullOrEmpty(user.getAccounts()) && user.getAccounts()[0] != null)
            task.setAccount(user.getAccounts()[0]);

        task.setPolicies(user.getPolicies());

        task.setJobManager(this);
        task.addJobId(job.getId());

        DirectPrintManager.getInstance().schedulePrint(task);
    }

    /**
     * Free space is computed outside jobLock and clamped to zero: 350000000 bytes free on disk
     * gives 250000000, while 80000000 gives 0. The stored value changes only when its formatted
     * text differs, so changes too small to show in that text are ignored.
     */
    private void updateFreeStorageInfo() throws IOException {
        long freeSpace = HddStorage.getInstance().getFreeSpace() - JOB_STORAGE_RESERVED_SPACE;
        freeSpace = Math.max(freeSpace, 0);
        synchronized (jobLock) {
            String oldFree = Utils.formatByteCount(freeStorageSize, true);
            String newFree = Utils.formatByteCount(freeSpace, true);
            if (!oldFree.equals(newFree)) {
                Logger.finer("Job manager updating free storage info from " + oldFree + " to " + newFree + ".");
                freeStorageSize = freeSpace;
            }
        }
    }

    /**
     * Blocks until the loader sets initialized; both the loader and stop notify jobLock.
     */
    public void waitInitialized() throws InterruptedException {
        Utils.eventWait(new Utils.Condition() {
                @Override
                public boolean test() {
                    return initialized;
                }
            }, jobLock);
    }

    /**
     * Moves all jobs listed under oldLogin to newLogin, rewriting each job's owner and appending
     * to any jobs newLogin already has. jobsById needs no change because it is keyed by ID; null
     * or empty logins and users with no jobs do nothing.
     */
    public void changeJobsOwner(String oldLogin, String newLogin) {
        synchronized (jobLock) {
            if (Utils.isNullOrEmpty(oldLogin) || Utils.isNullOrEmpty(newLogin))
                return;

            List userJobs = jobsByUser.remove(oldLogin);
            if (userJobs == null || userJobs.isEmpty())
                return;

            Logger.info("Changing owner for " + userJobs.size() + " stored jobs from user '" + oldLogin + "' to user '" + newLogin + "'.");

            List targetJobs = jobsByUser.get(newLogin);
            if (targetJobs == null) {
                targetJobs = new ArrayList();
                jobsByUser.put(newLogin, targetJobs);
            }

            int jobCount = userJobs.size();
            for (int i = 0; i < jobCount; i++) {
                ((LocalJob) userJobs.get(i)).setOwnerLogin(newLogin);
            }

            targetJobs.addAll(userJobs);
        }
    }

    /**
     * Invalidates the job and wipes its files unless it is locked. A locked job, or one whose wipe
     * throws IOException, is re-added to the lists as trusted so the watcher's later check can
     * pick it up again.
     */
    public void deleteJobData(LocalJob job) {
        try {
            job.invalidate();

            if (job.isLocked()) {
                job.log.debug("locked, scheduling for removal during the next jobs check");
                addJob(job, true);
            } else {
                if (Logger.isDebug())
                    Logger.debug(job + " is being deleted from the local storage.");
                job.wipeFromStorage();
            }
        } catch (IOException ex) {
            Logger.error(job + " delete failed, scheduling for removal during the next jobs check.", ex);
            addJob(job, true);
        }
    }

    /**
     * Pauses and cancels JobSender, waits on jobLock, takes a snapshot of all listed jobs, clears
     * the lists and deletes each job's data. The sender is unpaused in the finally block, also
     * when uninitialized or on an exception.
     */
    public void deleteAlljobs() throws IOException, InterruptedException {
        synchronized (jobLock) {
            JobSender jobSender = JobSender.getInstance();
            try {
                if (!checkInitialized())
                    return;

                Logger.finer("Deleting all locally spooled jobs...");

                jobSender.setPaused(true);
                jobSender.cancelAll();

                // Waits with Utils.falseCondition and a limit of 5000 before the snapshot is
                // taken.
                Utils.eventWait(Utils.falseCondition, 5000, jobLock);

                LocalJob[] jobs = (LocalJob[]) jobsById.values().toArray(new LocalJob[jobsById.size()]);

                removeAllJobs();

                if (Logger.isFiner())
                    Logger.info("Deleting " + jobs.length + " jobs from the local jobs list.");
                for (int i = 0; i < jobs.length; i++)
                    deleteJobData(jobs[i]);

                Logger.finer("All locally spooled jobs deleted, spooler empty.");
            } finally {
                jobSender.setPaused(false);
            }
        }
    }

    /**
     * Printable direct-queue jobs of one user, appended to result and optionally removed from both
     * indexes.
     */
    public List getDirectJobs(String login, List result, boolean remove) {
        JobFilter filter = new JobFilter() {
            @Override
            public boolean check(SiteJob job) {
                return job.isPrintable() &&
                        job.isOnDirectQueue();
            }
        };

        return filterJobs(login, filter, result, remove);
    }

    @Override
    public List<PrintJob> getJobs(String login, int type, boolean color, boolean bigFormat) {
        return getJobs(login, getJobViewFilter(type, color, bigFormat));
    }

    /**
     * Ready-job stats for the session's own username.
     */
    public JobsStats getReadyJobsStats(LoginSession session, boolean color, boolean bigFormat, boolean colorAsMono) {
        return getReadyJobsStats(session.getUserInfo().getUser().getUsername(), new JobStatsAction(session, new ReadyJobFilter(color, bigFormat), colorAsMono));
    }

    public List<PrintJob> getDelegateJobs(String delegator, int type, boolean color, boolean bigFormat) {
        return getJobs(delegator, new DelegateJobFilter(getJobViewFilter(type, color, bigFormat)));
    }

    /**
     * Concatenates each delegate's jobs in the order of the delegates array; a null or empty array
     * gives an empty list.
     */
    public List<PrintJob> getDelegateJobs(Delegate[] delegates, int type, boolean color, boolean bigFormat) {
        List resultAll = new ArrayList();
        if (Utils.isNullOrEmpty(delegates))
            return resultAll;
        for (int i = 0; i < delegates.length; i++) {
            List result = getDelegateJobs(delegates[i].getUsername(), type, color, bigFormat);
            resultAll.addAll(result);
        }
        return resultAll;
    }

    public JobsStats getDelegateReadyJobsStats(String delegator, LoginSession session, boolean color, boolean bigFormat, boolean colorAsMono) {
        return getReadyJobsStats(delegator, new JobStatsAction(session, new DelegateJobFilter(new ReadyJobFilter(color, bigFormat)), colorAsMono));
    }

    /**
     * Entry point for a newly received job: deletes it when uninitialized, the owner is unknown, a
     * policy or filter refuses it, or the list is full. Otherwise it adds and saves the job, then
     * updates the GUI for follow or hold jobs or schedules a direct print.
     */
    public void jobReceivedCallback(LocalJob job) throws IOException {
        if (!checkInitialized()) {
            deleteJobData(job);
            return;
        }

        // The user found may have a different username than the job's owner login; in that case
        // the owner's listed jobs are moved to that username before this job is added.
        OfflineUser user = LoginManager.getInstance().getUser(job.getOwnerLogin());
        if (user == null) {
            Logger.error(job + " user unknown, discarding.");
            deleteJobData(job);
            return;
        }
        job.setOwnerName(user.getFullname());

        if (!isAllowed(job, user.getPolicies())) {
            deleteJobData(job);
            return;
        }

        if (!user.getUsername().equals(job.getOwnerLogin())) {
            changeJobsOwner(job.getOwnerLogin(), user.getUsername());
            job.setOwnerLogin(user.getUsername());
        }

        // Added untrusted, so the MAX_JOBS limit can refuse it.
        if (!addJob(job, false)) {
            deleteJobData(job);
            return;
        }

        // Saved only after it is listed; an IOException from save leaves the job listed and
        // propagates to the caller.
        job.save();
        job.log.finer("added to the local jobs list");

        // The GUI is signalled only when its session user owns the job or has the owner as a
        // delegate.
        if (job.isOnFollowOrHoldQueue()) {
            LoginSession s = LoginSessionsManager.getInstance().getGuiSession();
            if (s != null && (s.getUserInfo().getUser().getUsername().equals(job.getOwnerLogin()) || s.hasDelegate(job.getOwnerLogin()))) {
                signalFollowJobsUpdated();
                return;
            }
        }
        else if (job.isOnDirectQueue()) {
            scheduleDirectPrint(user, job);
            return;
        }
        else {
            // A job on none of the known queues is removed from the lists as well as deleted.
            Logger.error(job + " invalid, discarding.");
            deleteJob(job);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Bytes currently taken through alloc, read under jobLock.
     */
    public long getTotalJobsSize() {
        synchronized (jobLock) {
            return takenStorageSize;
        }
    }

    /**
     * Takes the given jobs off the lists and deletes their data under jobLock, then asks the
     * session to refresh outside the lock.
     */
    @Override
    public void delete(LoginSession session, List jobIds) throws Exception {
        synchronized (jobLock) {
            if (!checkInitialized())
                return;

            List jobs = getJobs(jobIds, true);

            if (Logger.isFiner() && jobs.size() > 0)
                Logger.info("Deleting local jobs " + jobs);

            int jobCount = jobs.size();
            for (int i = 0; i < jobCount; i++) {
                LocalJob job = (LocalJob) jobs.get(i);
                deleteJobData(job);
            }
        }

        if (session != null)
            session.markForUpdate(false, true, false);
    }

    @Override
    public void download(LoginSession session, List jobIds) {
    }

    @Override
    public void cancelDownload(LoginSession session, List jobIds) {
    }

    /**
     * Moves the chosen jobs off the lists, sets the project where needed, registers them as
     * pending on the session and sends them to this device through JobSender.
     */
    @Override
    public WorkItem print(LoginSession session, List jobIds, Project project, boolean projectChanged, Map labels) throws InterruptedException, IOException {
        if (!checkInitialized())
            return null;

        int uid = session.getUserInfo().getUser().getId();

        // Removal here means a failed send must re-add them, which JobsSendingFailedListener does.
        List jobs = getJobs(jobIds, true);
        List ids = new ArrayList();
        Resources resources = new Resources();

        int jobCount = jobs.size();
        for (int i = 0; i < jobCount; i++) {

            LocalJob job = (LocalJob) jobs.get(i);
            // The given project replaces a job's own only when projectChanged is set or the job
            // has none.
            if (projectChanged || job.getProject() == null)
                job.setProject(project);

            ids.add(new StringBuilder().append("L").append(job.getId()).toString());
            // Color is counted as mono when the device's isColor() is 0.
            resources.add(job.getResources(session, Device.getInstance().isColor() == 0));
        }

        session.addPendingDeviceSpoolPrintJobs(ids, resources);

        WorkItem result = JobSender.getInstance().sendToSelf(jobs, Spooler.getInstance().getPjlModifier(uid));
        session.markForUpdate(false, true, false);

        return result;
    }

    /**
     * Removes every ready job of the session user, sets the project on jobs lacking one, and sends
     * them to this device.
     */
    @Override
    public WorkItem printAllReady(LoginSession session, Project project, boolean color, boolean bigFormat) throws Exception {
        if (!checkInitialized())
            return null;

        int uid = session.getUserInfo().getUser().getId();

        List jobs = filterJobs(session.getUserInfo().getUser().getUsername(), new ReadyJobFilter(color, bigFormat), null, true);

        if (Logger.isFiner())
            Logger.finer("Print All request printing " + jobs.size() + " local jobs to self.");

        int jobCount = jobs.size();
        for (int i = 0; i < jobCount; i++) {
            LocalJob job = (LocalJob) jobs.get(i);
            if (job.getProject() == null)
                job.setProject(project);
        }

        return JobSender.getInstance().sendToSelf(jobs, Spooler.getInstance().getPjlModifier(uid));
    }

    @Override
    public void refreshJobs(String login, int type, boolean force) {
    }

    @Override
    public void setFavorite(String login, List jobIds, boolean favorite) {
    }

    /**
     * Removes the user's local follow jobs and sends them to the given host and port.
     */
    public WorkItem sendAllToRemoteHost(int userId, String login, boolean color, boolean bigFormat, InetAddress addr, int port) throws Exception {
        if (!checkInitialized())
            return null;

        List jobs = filterJobs(login, new LocalFollowJobFilter(color, bigFormat), null, true);

        if (Logger.isFiner())
            Logger.finer("Print All request sending " + jobs.size() + " local jobs to remote host " + addr.getHostAddress() + ".");

        return JobSender.getInstance().send(jobs, addr, port, Spooler.getInstance().getPjlModifier(userId));
    }

    /**
     * Removes the listed jobs, applies the project rule used by print, and sends them to the given
     * host.
     */
    public WorkItem sendToRemoteHost(int userId, List jobIds, InetAddress addr, int port, Project project, boolean projectChanged) throws Exception {
        if (!checkInitialized())
            return null;

        List jobs = getJobs(jobIds, true);

        int jobCount = jobs.size();
        for (int i = 0; i < jobCount; i++) {
            LocalJob job = (LocalJob) jobs.get(i);
            if (projectChanged || job.getProject() == null)
                job.setProject(project);
        }

        return JobSender.getInstance().send(jobs, addr, port, Spooler.getInstance().getPjlModifier(userId));
    }

    /**
     * Lists the job under its ID and owner login. Listing the same object again is allowed and
     * leaves one list entry; a different object with a taken ID fails the terminal and throws
     * MyqException.
     */
    public boolean addJob(LocalJob job, boolean trusted) {
        synchronized (jobLock) {
            if (jobsById.containsKey(job.getId()) && jobsById.get(job.getId()) != job) {
                Terminal.getInstance().fail("Device spooler error; ");
                throw new MyqException(job + " duplicate job ID detected in the local job list.");
            }

            // Untrusted adds are refused while the map holds more than MAX_JOBS entries; trusted
            // re-adds after sends or failed deletes bypass this.
            if (!trusted && MAX_JOBS < jobsById.size()) {
                Logger.error("Maximum number of locally spooled jobs reached, job ID " + job.getId() + " refused.");
                return false;
            }

            if (Logger.isDebug())
                Logger.debug(job + " is being added to the local job list.");

            jobsById.put(job.getId(), job);

            List jobs = jobsByUser.get(job.getOwnerLogin());
            if (jobs == null) {
                jobs = new ArrayList();
                jobsByUser.put(job.getOwnerLogin(), jobs);
            }

            if (!jobs.contains(job))
                jobs.add(job);

            return true;
        }
    }

    /**
     * Reserves job storage bytes, or with a negative size returns them through free, so
     * alloc(-5000) equals free(5000).
     */
    public long alloc(long storage) throws IOException {
        if (storage < 0L)
            return free(-storage);

        synchronized (jobLock) {
            // Throws when the request exceeds freeStorageSize; the counters are left unchanged.
            if (freeStorageSize < storage)
                throw new IOException("Job storage space exhausted.");
            takenStorageSize += storage;
            freeStorageSize -= storage;

            logStorageAction();

            return storage;
        }
    }

    /**
     * Returns bytes to free storage, capped at takenStorageSize: with 4 bytes taken, free(10)
     * frees and returns 4.
     */
    public long free(long storage) {
        if (storage < 0L)
            throw new InvalidParameterException("Freed storage size can't be negative.");

        synchronized (jobLock) {
            long freed = Math.min(storage, takenStorageSize);
            takenStorageSize -= freed;
            freeStorageSize += freed;

            if (Logger.isDebug())
                Logger.debug("Local jobs storage freed " + Utils.formatByteCount(freed, true) + ".");
            logStorageAction();

            return freed;
        }
    }

    /**
     * Starts the loader and watcher as daemon threads and registers the three JobSender listeners.
     */
    @Override
    public void start() {
        jobInitializer = new JobInitializer();
        jobInitializer.setName("JobInitializer");
        jobInitializer.setDaemon(true);
        jobInitializer.start();

        jobWatcher = new JobWatcher();
        jobWatcher.setName("JobWatcher");
        jobWatcher.setDaemon(true);
        jobWatcher.start();

        jobSentListener = new JobSentListener();
        JobSender.getInstance().addJobSentListener(jobSentListener);

        jobsSendingFailedListener = new JobsSendingFailedListener();
        JobSender.getInstance().addJobsSendingFailedListener(jobsSendingFailedListener);

        jobsSendingFinishedListener = new JobsSendingFinishedListener();
        JobSender.getInstance().addJobsSendingFinishedListener(jobsSendingFinishedListener);
    }

    @Override
    public void resume() {
    }

    @Override
    public void restart() {
    }

    @Override
    public void suspend() {
    }

    /**
     * Interrupts both threads, unregisters the listeners, clears the lists and resets initialized,
     * notifying jobLock so any waiting thread re-checks the flag.
     */
    @Override
    public void stop() {
        Thread j;

        if ((j = jobInitializer) != null) {
            j.interrupt();
            jobInitializer = null;
        }

        if ((j = jobWatcher) != null) {
            j.interrupt();
            jobWatcher = null;
        }

        if (jobSentListener != null) {
            JobSender.getInstance().removeJobSentListener(jobSentListener);
            jobSentListener = null;
        }

        if (jobsSendingFailedListener != null) {
            JobSender.getInstance().removeJobsSendingFailedListener(jobsSendingFailedListener);
            jobsSendingFailedListener = null;
        }

        if (jobsSendingFinishedListener != null) {
            JobSender.getInstance().removeJobsSendingFinishedListener(jobsSendingFinishedListener);
            jobsSendingFinishedListener = null;
        }

        synchronized (jobLock) {
            removeAllJobs();
            initialized = false;

            jobLock.notifyAll();
        }
    }

    /**
     * Fixed identifier prefix returned as "LSP".
     */
    @Override
    public String getUidHead() {
        return "LSP";
    }

    public void plug() {
    }

    public void reconfigure(Properties oldProps, Properties newProps) {
    }

    public void unplug() {
    }
}
