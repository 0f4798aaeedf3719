/*
 * Tracks job records in memory, keeps them as JSON files on the device storage and passes finished
 * ones on for payment and server statistics. finishJob saves a record under the active directory,
 * keeping the previous file as a .bak copy, and hands it to the submitter thread. That thread
 * either keeps the record in memory for prompt sending or moves its file to the finished directory
 * for later batch sending. At start the loader thread reloads the active files into the submitter,
 * then marks the manager initialized, and the submitter waits for that before its first pass.
 * recordsLock guards the active records and their files, submitLock guards the submitter's queue,
 * and a server-state listener wakes the submitter when the link comes online.
 */
package cz.obranix.embedded.core.job;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.AsyncTaskQueue;
import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.device.HddStorage;
import cz.obranix.embedded.core.device.StorageBase;
import cz.obranix.embedded.core.net.packagelink.PackageLink;
import cz.obranix.embedded.core.net.serverlink.ServerApi;
import cz.obranix.embedded.core.net.serverlink.ServerLink;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.job.JobRecord;
import cz.obranix.embedded.core.session.job.JobType;
import cz.obranix.embedded.core.session.payment.AccountSessionsManager;
import cz.obranix.embedded.core.spooler.printqueue.PrintQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Works as a module singleton installed through setInstance. Only start and stop do real work in
 * the lifecycle; plug, unplug, suspend, resume, restart and reconfigure are empty here.
 */
public class JobRecordsManager implements CoreModule {
    private static final String ACTIVE_RECORDS_DIR = "/jobrecords/active";
    private static final String BACKUP_SUFFIX = ".bak";
    private static final String FINISHED_RECORDS_DIR = "/jobrecords/finished";
    /**
     * isJobRecordsStorageFull compares against the same value as a literal and uses a strict
     * comparison, so 10000 stored files still count as not full and 10001 as full.
     */
    private static final int STORED_JOB_RECORDS_MAX = 10000;
    /**
     * Replaced only through setInstance, which unplugs the old instance before plugging the new
     * one.
     */
    public static JobRecordsManager instance;
    /**
     * Guards the active job records, the last scan job and the job record files.
     */
    public static final Object recordsLock = new Object();
    /**
     * Job records that have not been finished yet.
     */
    public final JobRecordRepository activeJobs = new JobRecordRepository();

    /**
     * Set only by signalInitDone, which the loader calls in its finally block, so this becomes
     * true even when loading failed or was interrupted.
     */
    private volatile boolean initialized;
    /**
     * Set only by addJob for SCAN records and never cleared by removeActiveJob, so it still refers
     * to the last scan after that job is finished; getScanJob relies on its end time.
     */
    private JobRecord lastScanJob;
    private ServerStateListener serverStateListener;
    /**
     * Count of files in the finished directory, refreshed by the loader and by each submitter
     * pass; it is volatile because other threads read it without a lock.
     */
    private volatile int storedJobsCount;

    private JobRecordsLoader jobRecordsLoader;

    /**
     * Null until start() runs; finishJob and hasSessionActiveJobs use it directly and need start()
     * to have been called.
     */
    public JobRecordsSubmitter jobRecordsSubmitter;

    /**
     * For the argument "42" this gives "/jobrecords/active/42.bak", the copy that saveJob keeps of
     * the previous primary file.
     */
    private String getActiveBakFn(String jobId) {
        return "/jobrecords/active/" + jobId + ".bak";
    }

    private String getActiveFn(String jobId) {
        return "/jobrecords/active/" + jobId;
    }

    private String getFinishedFn(String jobId) {
        return "/jobrecords/finished/" + jobId;
    }

    public static JobRecordsManager getInstance() {
        return instance;
    }

    /**
     * Session folders live inside the same active directory as the record files.
     */
    private String getSessionFolder(String sessionFolder) {
        return "/jobrecords/active/" + sessionFolder;
    }

    /**
     * The new instance must be non-null, because plug() is called on it right after it is stored.
     */
    public static void setInstance(JobRecordsManager instance) {
        if (JobRecordsManager.instance != null) {
            JobRecordsManager.instance.unplug();
        }
        JobRecordsManager.instance = instance;
        JobRecordsManager.instance.plug();
    }

    /**
     * Reads the offline-login flag before and after storing the new count, so only a change that
     * turns offline login from on to off is logged and wakes the threads waiting on
     * Terminal.appLock.
     */
    private void setStoredJobsCount(int size) {
        boolean offlineLoginActive = PropManager.getInstance().isOfflineLoginActive();
        storedJobsCount = size;
        if (offlineLoginActive && !PropManager.getInstance().isOfflineLoginActive()) {
            Logger.warning("Saved job records storage full, offline login disabled.");
            synchronized (Terminal.appLock) {
                Terminal.appLock.notifyAll();
            }
        }
    }

    /**
     * Sets the flag under recordsLock, the same lock waitInitialized checks it under, so a waiter
     * cannot miss the wake-up; threads blocked on the app lock are woken afterwards.
     */
    private void signalInitDone() {
        synchronized (recordsLock) {
            initialized = true;
            recordsLock.notifyAll();
        }
        synchronized (Terminal.appLock) {
            Terminal.appLock.notifyAll();
        }
    }

    /**
     * Updating lastScanJob and the repository under one lock means a reader never sees a new scan
     * job that has not yet been added.
     */
    public void addJob(JobRecord record) {
        synchronized (recordsLock) {
            if (record.getType() == JobType.SCAN) {
                lastScanJob = record;
            }
            activeJobs.addJob(record);
        }
    }

    /**
     * Deletes the session folder only when storage reports it empty; a folder that still holds
     * record files is left alone.
     */
    public void cleanSessionFolder(String folderName) {
        if (sessionFolderIsEmpty(folderName)) {
            HddStorage.getInstance().tryDelete(getSessionFolder(folderName));
        }
    }

    /**
     * Also called from finishJob while recordsLock is already held, which works because Java
     * monitors are reentrant.
     */
    public boolean containsJob(String jobId) {
        boolean exists;
        synchronized (recordsLock) {
            exists = activeJobs.exists(jobId);
        }
        return exists;
    }

    public JobRecord createJob(String jobId) {
        return new JobRecord(jobId);
    }

    /**
     * Does nothing here; the submitter calls it for each archived record before sending that
     * record's statistics.
     */
    public void deductJammedSheets(JobRecord jobRecord) {}

    public void deleteJobFiles(JobRecord record) {
        deleteJobFiles(record.getJobPath());
    }

    /**
     * Removes both the primary file and its .bak copy under recordsLock, so saveJob or a move
     * cannot run between the two deletions.
     */
    public void deleteJobFiles(String jobPath) {
        StorageBase storage = HddStorage.getInstance();
        synchronized (recordsLock) {
            storage.tryDeleteWithFolder(getActiveFn(jobPath));
            storage.tryDeleteWithFolder(getActiveBakFn(jobPath));
        }
    }

    /**
     * Finishing a record that is no longer active only logs and returns, so a second call for the
     * same record does nothing. The disk and in-memory work happens under recordsLock. Submitting,
     * closing sessions and the status report run after the lock is released.
     */
    public void finishJob(JobRecord record) {
        Logger.info("Job record " + record.getId() + " is being finished in session " + record.getLoginSessionId() + ".");
        LoginSession session = record.getLoginSession();
        synchronized (recordsLock) {
            if (containsJob(record.getIdAsString())) {
                record.terminate();
                // An end time set earlier is kept; only an unset (zero or negative) one is stamped
                // with the current time.
                if (record.getEndTime() <= 0) {
                    record.setEndTime(System.currentTimeMillis());
                }
                // Received faxes are always booked to the fixed user ID 9 named "*fax" with
                // session ID 0, whatever session was inferred.
                if (record.isFaxRx()) {
                    record.setMyqUserId(9);
                    record.setMyqUserName("*fax");
                    record.setLoginSessionId(0);
                } else if (session != null) {
                    // A session ID of zero or below counts as unset and is filled from the
                    // inferred session; a different nonzero ID is only logged and kept as stored.
                    if (record.getLoginSessionId() <= 0) {
                        record.setLoginSessionId(session.getId());
                    } else if (record.getLoginSessionId() != session.getId()) {
                        Logger.warning("Job record " + record.getId() + " stored session ID " + record.getLoginSessionId() + " " +
                                "differs from the inferred session ID " + session.getId() + ", the accounting algorithm may be broken.");
                    }
                }
                // Only records with processed pages are written to disk for accounting; the others
                // lose their files here and never reach the submitter.
                if (record.isPagesProcessed()) {
                    saveJob(record);
                } else {
                    Logger.debug("Job record " + record.getId() + " has no processed pages, accounting skipped.");
                    deleteJobFiles(record);
                }
                removeActiveJob(record.getId());
            } else {
                Logger.finer("Job record  " + record.getId() + " not found.");
                return;
            }
        }
        // For a fax record this passes session ID 0, because the fax branch reset it above.
        if (record.isPagesProcessed()) {
            jobRecordsSubmitter.addJob(record);
        } else {
            AccountSessionsManager.getInstance().tryFinishAccountSession(record.getLoginSessionId());
        }
        if (session != null) {
            session.removePendingJob(record.getMyqJobId());
            LoginSessionsManager.getInstance().tryFinishSession(session);
        }
        PackageLink.getInstance().sendTerminalStatus();
    }

    /**
     * Returns a snapshot array, so callers can iterate it without holding recordsLock.
     */
    public JobRecord[] getActiveJobs() {
        JobRecord[] jobs;
        synchronized (recordsLock) {
            jobs = activeJobs.getJobs();
        }
        return jobs;
    }

    public JobRecord getJob(String jobId) {
        JobRecord jobById;
        synchronized (recordsLock) {
            jobById = activeJobs.getJobById(jobId);
        }
        return jobById;
    }

    public JobRecord getLastScanJob() {
        JobRecord jobRecord;
        synchronized (recordsLock) {
            jobRecord = lastScanJob;
        }
        return jobRecord;
    }

    /**
     * Unlike addJob, this path never updates lastScanJob, even for a scan record.
     */
    public JobRecord getOrCreateJob(String jobId) {
        JobRecord orCreateJob;
        synchronized (recordsLock) {
            orCreateJob = activeJobs.getOrCreateJob(jobId, jobId2 -> createJob(jobId2));
        }
        return orCreateJob;
    }

    /**
     * Matches a Scan2Me e-mail to the last scan job. There is no filtering when the panel gives no
     * date format or the e-mail gives no start date. Otherwise the job is accepted while it is
     * still running (end time 0) or when the start time lies within 5 seconds of its end on either
     * side. With the job ending at 10:00:00 and the e-mail starting at 10:00:03, rdelta is 3000 ms
     * and the job is accepted; at 10:00:06 it is 6000 ms and null is returned.
     */
    public JobRecord getScanJob(String startDt) {
        JobRecord lastScanJob = getLastScanJob();
        if (lastScanJob != null) {
            String format = Device.getInstance().getCapabilities().getPanelScanStartDateTimeFormat();
            if (format != null) {
                Logger.finer("Scan2Me e-mail attachments sent in " + format + " format");
                if (startDt != null) {
                    Logger.finer("Scan2Me start date: " + startDt + " from e-mail attachment");
                    // Computed even for a running job, where the end time is 0 and the difference
                    // is meaningless; it is only logged when the end time is set.
                    long rdelta = Utils.parseIso8601DateTimeToLong(startDt) - lastScanJob.getEndTime();
                    if (lastScanJob.getEndTime() == 0) {
                        Logger.debug("Scan2Me e-mail delivered but the job still in progress...");
                    } else {
                        Logger.debug("Scan2Me e-mail time differs from scan job time for " + rdelta + "ms");
                    }
                    if (lastScanJob.getEndTime() == 0 || Math.abs(rdelta) < 5 * 1000) {
                        Logger.debug("Scan2Me Scan job accepted");
                        return lastScanJob;
                    }
                    Logger.debug("Scan2Me Scan job refused");
                    return null;
                }
                Logger.debug("Scan2Me start date not given; returning the lastScanJob to let server decide");
            }
            return lastScanJob;
        }
        return null;
    }

    public int getStoredJobsCount() {
        return storedJobsCount;
    }

    /**
     * A session counts as busy while any of its jobs is active. It also counts as busy while a
     * finished job of it still awaits payment in the submitter queue, but only when the terminal
     * is online; offline, those pending payments are ignored.
     */
    public boolean hasSessionActiveJobs(long id) {
        JobRecord[] activeJobs = getActiveJobs();
        for (JobRecord record : activeJobs) {
            if (record.getLoginSessionId() == id) {
                return true;
            }
        }
        synchronized (jobRecordsSubmitter.submitLock) {
            for (int i = 0; i < jobRecordsSubmitter.activeFinishedJobs.size(); i++) {
                JobRecord record = (JobRecord) jobRecordsSubmitter.activeFinishedJobs.get(i);
                if (id == record.getLoginSessionId() && record.isPaymentPending() && Terminal.getInstance().isOnline()) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Strictly greater, so exactly 10000 stored records are not yet full.
     */
    public boolean isJobRecordsStorageFull() {
        return 10000 < storedJobsCount;
    }

    public JobRecord jobFromJson(String json) throws JsonConverter.JsonParseException {
        return (JobRecord) JsonConverter.fromJson(json, JobRecord.class);
    }

    public void jammedSheetsDeducted() {}

    /**
     * Prefers the primary file and falls back to the .bak copy, so if only "X.bak" exists it
     * becomes "/jobrecords/finished/X". Both active names are then deleted so no copy is left
     * behind. If rename throws, the IOException leaves before the deletions.
     */
    public void moveJobFilesToFinishedDir(String jobId) throws IOException {
        HddStorage hddStorage = HddStorage.getInstance();
        String activeFn = getActiveFn(jobId);
        String activeFinishedFn = getActiveBakFn(jobId);
        String finishedFn = getFinishedFn(jobId);
        synchronized (recordsLock) {
            if (hddStorage.exists(activeFn)) {
                hddStorage.rename(activeFn, finishedFn);
            } else if (hddStorage.exists(activeFinishedFn)) {
                hddStorage.rename(activeFinishedFn, finishedFn);
            }
            hddStorage.tryDeleteWithFolder(activeFn);
            hddStorage.tryDeleteWithFolder(activeFinishedFn);
        }
    }

    public void plug() {}

    public void reconfigure(Properties oldProperties, Properties newProperties) {}

    /**
     * Accepts any object as the key because finishJob passes getId() while other callers use
     * string IDs.
     */
    public void removeActiveJob(Object jobId) {
        synchronized (recordsLock) {
            activeJobs.removeJobById(jobId);
        }
    }

    public void resume() {}

    public void restart() {}

    /**
     * The existing primary file is renamed to .bak before the new one is written. If the write is
     * cut short, the loader can still restore the previous state from the backup. Any failure is
     * only logged, so callers such as finishJob carry on as if the save worked.
     */
    public void saveJob(JobRecord record) {
        OutputStream out;
        try {
            synchronized (recordsLock) {
                Logger.debug("Job record " + record.getId() + " is being saved.", null, 2);
                HddStorage hddStorage = HddStorage.getInstance();
                String activeFileName = getActiveFn(record.getJobPath());
                if (hddStorage.exists(activeFileName)) {
                    hddStorage.rename(activeFileName, getActiveBakFn(record.getJobPath()));
                }
                out = hddStorage.openWrite(activeFileName);
                try {
                    out.write(JsonConverter.toJson(record).getBytes("UTF-8"));
                    out.flush();
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            Logger.error("Job record " + record.getId() + " saving failed.", e);
        }
    }

    public boolean sessionFolderIsEmpty(String sessionFolderName) {
        return HddStorage.getInstance().isEmpty(getSessionFolder(sessionFolderName));
    }

    /**
     * The submitter's run blocks in waitInitialized, so its first pass starts only after the
     * loader has signalled that it is done.
     */
    public void start() {
        jobRecordsLoader = new JobRecordsLoader();
        jobRecordsLoader.start();
        jobRecordsSubmitter = new JobRecordsSubmitter();
        jobRecordsSubmitter.start();
        serverStateListener = new ServerStateListener();
        ServerLink.getInstance().addServerStateListener(serverStateListener);
    }

    /**
     * Interrupts the threads but keeps the references; the listener is removed first so no further
     * wake-ups are queued.
     */
    public void stop() {
        if (serverStateListener != null) {
            ServerLink.getInstance().removeServerStateListener(serverStateListener);
            serverStateListener = null;
        }
        if (jobRecordsLoader != null) {
            jobRecordsLoader.interrupt();
        }
        if (jobRecordsSubmitter != null) {
            jobRecordsSubmitter.interrupt();
        }
    }

    /**
     * The print queue and releasing jobs are cleared on the calling thread, while finishing the
     * session is handed to a background task.
     */
    public void stopSendingJobs(LoginSession loginSession) {
        PrintQueue.getInstance().cleanQueue();
        ServerApi.getInstance().cancelReleasingJobs();
        if (loginSession != null) {
            Utils.runAsync(() -> {
                LoginSessionsManager.getInstance().tryFinishSession(loginSession);
            });
        }
    }

    public void suspend() {}

    public void unplug() {}

    /**
     * The loop re-checks after every wake-up. It exits with an InterruptedException when the
     * application stops before initialization completes.
     */
    public void waitInitialized() throws InterruptedException {
        synchronized (recordsLock) {
            while (AppState.isRunning() && !isInitialized()) {
                recordsLock.wait();
            }
            if (!AppState.isRunning()) {
                throw new InterruptedException("Application stopped.");
            }
        }
    }

    /**
     * A daemon thread that runs once at start; its finally block always marks the manager
     * initialized.
     */
    public class JobRecordsLoader extends Thread {
        public JobRecordsLoader() {
            setName("JobRecordsLoader");
            setDaemon(true);
        }

        /**
         * The argument is a full file path as passed by callers, not a bare ID. A file that yields
         * no text or fails to parse is deleted and null is returned, so a broken record is
         * discarded rather than retried.
         */
        public final JobRecord loadJob(String jobId) {
            String jsonString;
            JobRecord record = null;
            try {
                jsonString = Utils.loadString(jobId);
                if (jsonString != null) {
                    record = jobFromJson(jsonString);
                }
            } catch (Exception e) {
                Logger.error("Stored job record " + jobId + " corrupted, discarding.", e);
            }
            if (record == null) {
                HddStorage.getInstance().tryDeleteWithFolder(jobId);
            } else if (Logger.isDebug()) {
                Logger.debug("Job record  " + record.getIdAsString() + " loaded from file " + jobId + ".");
            }
            return record;
        }

        public final void loadJobs() throws IOException {
            Logger.info("Loading active job records from disk.");
            long start = System.currentTimeMillis();
            HddStorage hddStorage = HddStorage.getInstance();
            int jobIndex = 0;
            int finishedJobsCount = 0;
            List<JobRecord> jobRecords = new ArrayList<>();
            List<String> fileNames = Arrays.asList(hddStorage.listSubDir(ACTIVE_RECORDS_DIR));
            for (int i = 0; i < fileNames.size(); i++) {
                String jobId = (String) fileNames.get(i);
                // Strips the 4-character ".bak" suffix, so "17.bak" becomes "17". It is skipped
                // when "17" is also listed, because the primary file is tried first and falls back
                // to the backup on its own.
                if (jobId.endsWith(BACKUP_SUFFIX)) {
                    jobId = jobId.substring(0, jobId.length() - 4);
                    // the backup is only used when the primary file is missing
                    if (fileNames.contains(jobId)) {
                        continue;
                    }
                }
                // For an orphan backup the primary path does not exist, the load yields null, and
                // the check below then loads "17.bak" instead.
                JobRecord record = loadJob(getActiveFn(jobId));
                if (record == null && fileNames.contains(jobId + BACKUP_SUFFIX)) {
                    Logger.debug("Stored job record  " + jobId + " will be loaded from backup.");
                    record = loadJob(getActiveBakFn(jobId));
                }
                // Counts every distinct record name handled, including ones that failed to load,
                // for the summary log.
                jobIndex++;
                if (record != null) {
                    // Records with processed pages are terminated and, if no end time was saved,
                    // given the loader's start time; records without pages are deleted as
                    // finishJob would have done.
                    if (record.isPagesProcessed()) {
                        record.terminate();
                        if (record.getEndTime() <= 0) {
                            record.setEndTime(start);
                        }
                        jobRecords.add(record);
                    } else {
                        Logger.debug("Stored job record  " + jobId + " has no processed pages, deleting.");
                        JobRecordsManager.this.deleteJobFiles(record);
                    }
                }
            }
            // All reloaded records go in one call, so the submitter is woken once.
            jobRecordsSubmitter.addJobs(jobRecords);
            finishedJobsCount = hddStorage.listSubDir(FINISHED_RECORDS_DIR).length;
            setStoredJobsCount(finishedJobsCount);
            if (isJobRecordsStorageFull()) {
                Logger.warning("Finished job records storage is full, offline accounting not available.");
            }
            Logger.info("Job records loader processed " + (jobIndex + finishedJobsCount) + " stored records in " + ((System.currentTimeMillis() - start) / 1000) + " seconds.");
        }

        /**
         * The empty synchronized block waits until whoever holds the app lock releases it. Records
         * are loaded only after account sessions are initialized, because the submitter may hand
         * them on to account-session handlers.
         */
        public void run() {
            try {
                synchronized (Terminal.appLock) {}
                Logger.debug("Job Records Loader thread has started.");
                HddStorage.getInstance();
                AccountSessionsManager.getInstance().waitInitialized();
                loadJobs();
            } catch (InterruptedException e) {
                Logger.finer("Job Records Loader thread interrupted.", e);
            } catch (Exception e2) {
                Terminal.getInstance().fail("Uncaught exception in the Job Records Loader thread.", e2);
            } finally {
                signalInitDone();
                Logger.debug("The Job Records Loader thread is terminating.");
            }
        }
    }

    /**
     * A daemon thread that sends finished records: first the ones queued in memory, then up to 10
     * archived files per pass.
     */
    public class JobRecordsSubmitter extends Thread {
        /**
         * Raw list of JobRecord objects guarded by submitLock; the thread itself takes snapshots
         * of it.
         */
        public final ArrayList activeFinishedJobs;
        public final Object submitLock;

        public JobRecordsSubmitter() {
            activeFinishedJobs = new ArrayList();
            submitLock = new Object();
            setName("JobRecordsSubmitter");
            setDaemon(true);
        }

        /**
         * The caller must hold submitLock. A record stays in memory when it awaits payment, or
         * when the terminal is online and fewer than 100 records are queued. Otherwise its files
         * are moved to the finished directory. For example, when offline a record with no payment
         * pending is always archived. If the move fails, the files stay in the active directory,
         * where the loader finds them at the next start.
         */
        public final void addJobInternal(JobRecord record) {
            if (record.isPaymentPending() || (Terminal.getInstance().isOnline() && activeFinishedJobs.size() < 100)) {
                activeFinishedJobs.add(record);
                return;
            }
            try {
                moveJobFilesToFinishedDir(record.getJobPath());
            } catch (IOException e) {
                Logger.error("Stored job record  " + record.getId() + " unable to move record files, the job statistics will not be sent until the next device restart.", e);
            }
        }

        /**
         * Returns a mutable copy in the order storage lists it, because runInternal removes
         * entries from its end.
         */
        public final List getStoredJobPaths() throws IOException {
            String[] fileNames = HddStorage.getInstance().listSubDir(FINISHED_RECORDS_DIR);
            List<String> sortedNames = new ArrayList<>(fileNames.length);
            sortedNames.addAll(Arrays.asList(fileNames));
            return sortedNames;
        }

        /**
         * False when offline, or when nothing is queued in memory and the stored count is zero.
         */
        public final boolean jobsSubmitPending(boolean logEmpty) {
            if (!Terminal.getInstance().isOnline()) {
                return false;
            }
            if (activeFinishedJobs.isEmpty() && storedJobsCount == 0) {
                if (logEmpty) {
                    Logger.finer("Job records submitter has no pending job records to process.");
                }
                return false;
            }
            return true;
        }

        /**
         * Waits for pending job records, then submits the active finished and the archived ones.
         */
        public final void runInternal() throws IOException, InterruptedException {
            List<String> jobsInStorage;
            int maxJobsInOneSession = 10;
            // The finished directory is listed again after every wake-up, so files archived
            // meanwhile by addJobInternal are included in this pass.
            synchronized (submitLock) {
                jobsInStorage = getStoredJobPaths();
                setStoredJobsCount(jobsInStorage.size());
                while (!jobsSubmitPending(true)) {
                    submitLock.wait();
                    jobsInStorage = getStoredJobPaths();
                    setStoredJobsCount(jobsInStorage.size());
                }
            }
            while (jobsSubmitPending(false)) {
                JobRecord[] pendingJobs;
                synchronized (submitLock) {
                    // Works on a snapshot so addJob can keep queuing while payments and statistics
                    // are being sent.
                    pendingJobs = (JobRecord[]) activeFinishedJobs.toArray(new JobRecord[0]);
                }
                if (pendingJobs.length != 0) {
                    Logger.finer("Job records submitter processing " + pendingJobs.length + " active finished job record(s).");
                    for (JobRecord record : pendingJobs) {
                        // A record with a pending payment is processed and saved again, so its
                        // payment-sent flag is on disk before its statistics go out and its files
                        // are deleted.
                        if (!record.isPaymentPending()) {
                            Logger.debug("Job record " + record.getId() + " has no open account session, payment skipped.");
                            record.setPaymentSent(true);
                        } else {
                            Logger.info("Job records submitter processing payment for job record  " + record.getId() + ".");
                            record.getAccountSessionHandler().processJobRecord(record);
                            record.setPaymentSent(true);
                            saveJob(record);
                        }
                        synchronized (submitLock) {
                            activeFinishedJobs.remove(record);
                        }
                        ServerApi.getInstance().sendStatistics(record);
                        Logger.debug("Job record " + record.getId() + " processed, deleting job files.");
                        deleteJobFiles(record);
                    }
                    Logger.debug("All active finished job records processed, trying to close open sessions.");
                    // Sessions are closed only after the whole snapshot is handled, since
                    // hasSessionActiveJobs checks this queue.
                    LoginSessionsManager.getInstance().tryFinishOpenSessions();
                    AccountSessionsManager.getInstance().tryFinishOpenSessions();
                }
                // Each pass sends at most 10 archived records, taking them from the end of the
                // list. With 25 files, 10 are sent and 15 remain, and the outer loop repeats while
                // the terminal stays online.
                if (!jobsInStorage.isEmpty()) {
                    int recordsProcessed = 0;
                    int inSessionLimit = Math.min(jobsInStorage.size(), maxJobsInOneSession);
                    Logger.info("Job records submitter processing the next " + inSessionLimit + " out of " + jobsInStorage.size() + " archived job records.");
                    while (recordsProcessed < inSessionLimit) {
                        long start = System.currentTimeMillis();
                        String jobId = (String) jobsInStorage.get(jobsInStorage.size() - 1);
                        // loadJob deletes an unreadable finished file itself, so that entry is
                        // still dropped from the list below.
                        JobRecord jobInfo = jobRecordsLoader.loadJob(getFinishedFn(jobId));
                        if (jobInfo != null) {
                            deductJammedSheets(jobInfo);
                            ServerApi.getInstance().sendStatistics(jobInfo);
                            Logger.debug("Job record " + jobInfo.getId() + " processed, deleting job files.");
                            HddStorage.getInstance().tryDeleteWithFolder(getFinishedFn(jobId));
                        }
                        jobsInStorage.remove(jobsInStorage.size() - 1);
                        // Paces archived sending to at least 200 ms per record: 150 ms of work
                        // gives a 50 ms pause, 300 ms gives none.
                        long sleepDuration = Math.max(0l, 200l - (System.currentTimeMillis() - start));
                        StringBuilder sb = new StringBuilder();
                        sb.append("Archived job record ");
                        sb.append(jobInfo != null ? jobInfo.getId() : "");
                        sb.append(" processed, pausing for ");
                        sb.append(sleepDuration);
                        sb.append(" ms.");
                        Logger.debug(sb.toString());
                        Thread.sleep(sleepDuration);
                        recordsProcessed++;
                    }
                    jammedSheetsDeducted();
                    Logger.debug("Job records submitter processed " + inSessionLimit + " archived job records, " + jobsInStorage.size() + " remain.");
                }
                synchronized (submitLock) {
                    // Taken from the local list rather than a new listing, and jobsSubmitPending
                    // uses it to decide whether the outer loop continues.
                    setStoredJobsCount(jobsInStorage.size());
                }
            }
        }

        /**
         * The notify wakes runInternal if it is waiting for work.
         */
        public void addJob(JobRecord jobRecord) {
            synchronized (submitLock) {
                addJobInternal(jobRecord);
                submitLock.notifyAll();
            }
        }

        public void addJobs(List<JobRecord> list) {
            synchronized (submitLock) {
                for (int i = 0; i < list.size(); i++) {
                    addJobInternal(list.get(i));
                }
                submitLock.notifyAll();
            }
        }

        /**
         * After an I/O failure the retry bound doubles from 1 through 2, 4, 8, 16 and 32, is
         * capped at 40, and is multiplied by 15 for the random sleep. Any successful pass resets
         * it to 1.
         */
        public void run() {
            int retryDelateSec = 1;
            try {
                synchronized (Terminal.appLock) {}
                waitInitialized();
                AccountSessionsManager.getInstance().waitInitialized();
                Logger.debug("Job records submitter thread started.");
                while (!Thread.interrupted() && AppState.isRunning()) {
                    try {
                        runInternal();
                        retryDelateSec = 1;
                    } catch (IOException e) {
                        Utils.randomSleep(retryDelateSec * 15, sleepTime -> {
                            Logger.error("I/O exception while processing job traffics, will retry.", e);
                        });
                        retryDelateSec = Math.min(40, retryDelateSec * 2);
                    }
                }
                Logger.debug("Job records submitter thread finished.");
            } catch (InterruptedException e3) {
                Logger.finer("Job records submitter thread interrupted.");
                // Restores the interrupt flag that the caught exception cleared, so code further
                // up the stack still sees it.
                Thread.currentThread().interrupt();
                Logger.debug("Job records submitter thread finished.");
            } catch (Exception e4) {
                Terminal.getInstance().fail("Job records submitter error.", e4);
                Logger.debug("Job records submitter thread finished.");
            } catch (Throwable th) {
                Logger.debug("Job records submitter thread finished.");
                throw th;
            }
        }
    }

    /**
     * Only transitions to online matter; going offline needs no action because jobsSubmitPending
     * checks the online state on each loop.
     */
    public class ServerStateListener extends ServerLink.ServerStateListenerBase {
        /**
         * Private, so only the enclosing manager creates the listener, in start().
         */
        private ServerStateListener() {}

        public void stateChanged(boolean online) {
            if (!online) {
                return;
            }
            // The notify runs from AsyncTaskQueue, so stateChanged returns without taking
            // submitLock, which the submitter may hold for a while.
            AsyncTaskQueue.getInstance().runAsync(new AsyncTaskQueue.AsyncRunnable() {
                public void payload() {
                    if (jobRecordsSubmitter != null) {
                        synchronized (jobRecordsSubmitter.submitLock) {
                            jobRecordsSubmitter.submitLock.notifyAll();
                        }
                    }
                }
            });
        }
    }
}
