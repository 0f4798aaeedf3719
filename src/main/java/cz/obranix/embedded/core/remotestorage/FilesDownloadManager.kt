/*
 * Tracks the files the server downloads under one task id, pairs each downloaded file with a print
 * job, releases those jobs to print and reports progress through EventBus. startDownload resets
 * the queue, web socket messages passed to downloadHasFinished mark entries downloaded or failed,
 * and tryPairJobs then matches them to jobs by job id and hands them to releaseJobs. One Mutex
 * guards the jobs map, taskId and the suspended flag, and tryPairJobs gives it up before
 * releaseJobs takes it again for each entry. A validation failure suspends releasing until resume
 * is called, and once no entry is left in an active state finalizeTask posts TaskFinishedEvent and
 * empties the queue. A CoreEvent listener and an EventBus subscription trigger re-pairing and
 * cancellation handling, and close removes both.
 */
package cz.obranix.embedded.core.remotestorage

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.event.CoreEvent
import cz.obranix.embedded.core.event.JobStatusChangedEvent
import cz.obranix.embedded.core.net.dto.Resources
import cz.obranix.embedded.core.net.serverlink.ServerApi
import cz.obranix.embedded.core.remotestorage.FileJobState.*
import cz.obranix.embedded.core.session.KLoginSession
import cz.obranix.embedded.core.session.job.PrintJob
import cz.obranix.embedded.core.websockets.RemoteFilesDownloadedMessageData
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers itself with CoreEvent and EventBus on construction, so close must be called to stop
 * receiving events.
 */
class FilesDownloadManager(val session: KLoginSession) {

    /**
     * Release options passed to the server when a download is started
     */

    var releaseOptions: Map<String, Any>? = null
        set(value) {
            // Read only when startDownload asks the server for a download, so a change affects the
            // next task only.
            field = value
        }

    /**
     * Holds only the current task's entries because downloadHasStarted and finalizeTask clear it;
     * every shown read and write runs inside mutex.withLock.
     */
    private val jobs: MutableMap<FileJobKey, FileJobEntry> = mutableMapOf()
    private val mutex = Mutex()
    /**
     * Set by a validation failure and checked before each release; only resume and clearQueue
     * reset it.
     */
    private var suspended: Boolean = false

    private val jobReadyToPrintListener = CoreEvent.CoreEventListenerBase { eventMask: Int ->
        if (Utils.isAnyFlagSet(eventMask, 4))
            session.launchIO {
                tryPairJobs(forceJobsReload = true)
            }
    }

    init {
        CoreEvent.getInstance().addEventListener(jobReadyToPrintListener)
        EventBus.getDefault().register(this)
    }

    /**
     * Callers hold the mutex; clearing also lifts any suspension so a new task starts releasing
     * normally.
     */
    private fun clearQueue() {
        suspended = false
        jobs.clear()
    }

    /**
     * Thrown by validateJob after it has already posted the FileJobEvent; releaseJobs catches it
     * to suspend further releases.
     */
    class JobValidationException(@Suppress("UNUSED_PARAMETER") entry: FileJobEntry) : Exception()

    /*
     * Private methods
     */

    private suspend fun downloadHasStarted(downloadingTaskId: Int, files: Set<RemoteStorageItem>) {
        /**
         * A newer task replaces the old one outright, and entries of the old task are dropped by
         * clearQueue.
         */
        if (taskId != null)
            Logger.warning("Files being downloaded / printed under previous task $taskId will not be released")
        taskId = downloadingTaskId

        Logger.info("Download of files ${files.map { it.reference }.toSet()} started under task $downloadingTaskId")
        clearQueue()
        val entries = files.map {
            FileJobEntry(FileJobKey(downloadingTaskId, it.reference), it.name)
        }
        entries.forEach { jobs[it.key] = it }
    }

    /**
     * Null means no active task; set by downloadHasStarted and cleared by finalizeTask and
     * cancelTask.
     */
    internal var taskId: Int? = null

    /**
     * The default count is computed at call time. Example: entries PRINTED, DOWNLOAD_FAILED and
     * SKIPPED_FAILED give 0, so the task ends and the failed entry's file id is reported.
     */
    private fun finalizeTask(downloadingTaskId: Int, remainingFilesCount: Int = getRemainingFilesCount()) {
        if (remainingFilesCount <= 0) {
            if (remainingFilesCount < 0)
                Logger.error("Application logic defect - remaining files under task $downloadingTaskId are negative: $remainingFilesCount")
            val failedFiles = jobs.values.filter { it.state == DOWNLOAD_FAILED }
            val failedFileIds =
                failedFiles.map { it.key.fileId }.toSet().ifEmpty { null }
            taskId = null
            clearQueue()
            EventBus.getDefault().post(TaskFinishedEvent(downloadingTaskId, failedFileIds))
        }
    }

    private suspend fun getJobs(reload: Boolean): List<PrintJob> {
        return session.withIO {
            try {
                val handler = session.jobsHandler
                // View 0 is selected, reloaded only when asked, before its jobs are read; any
                // exception yields an empty list, so pairing simply finds nothing.
                handler.selectView(0, reload)
                handler.getJobs(null) as MutableList<PrintJob>
            } catch (e: Exception) {
                Logger.error("Exception when getting jobs in session ${session.id}", e)
                emptyList()
            }
        }
    }

    private suspend fun releaseJob(fileJobEntry: FileJobEntry) {
        // The print job is set by tryPairJobs before an entry reaches release.
        val job = fileJobEntry.printJob!!

        // Entries that are not printable are skipped before validation, so no event is posted for
        // them.
        if (!fileJobEntry.isPrintable) {
            Logger.debug("Skipping job ${job.uid} because it is has already been processed.")
            return
        }

        // Validation - throws JobValidationException
        validateJob(fileJobEntry)

        // release
        session.jobsHandler.print(listOf(job.uid), null, false, null)
        // The state moves to PRINTED only after print returns; if print throws, releaseJobs marks
        // the entry SKIPPED_FAILED.
        fileJobEntry.state = PRINTED

        EventBus.getDefault().post(
            FileJobEvent(
                entry = fileJobEntry,
                remainingFiles = getRemainingFilesCount(),
            )
        )
    }

    private fun getRemainingFilesCount(): Int {
        // PRINTED, DOWNLOAD_FAILED and SKIPPED_FAILED count as finished. Example: DOWNLOADING,
        // READY_TO_PRINT, PRINTED and DOWNLOAD_FAILED give 2.
        val states = setOf(DOWNLOADING, DOWNLOADED, READY_TO_PRINT, CREDIT_RECHARGE_PENDING)
        return jobs.count { it.value.state in states }
    }

    /**
     * Jobs that have been cancelled
     */
    private fun processCanceledJobs(jobIds: Set<Int?>) = session.launchIO {
        // The lock is taken inside a launched coroutine because the EventBus handler that calls
        // this cannot suspend.
        mutex.withLock {
            // only jobs that are downloaded are handled
            var remainingFilesCount: Int
            jobs.values.filter {
                // Entries already paired as READY_TO_PRINT are left alone.
                it.state == DOWNLOADED && jobIds.contains(it.jobId)
            }.forEach {
                it.state = SKIPPED_FAILED
                remainingFilesCount = getRemainingFilesCount()
                EventBus.getDefault().post(FileJobEvent(it, remainingFilesCount, FileJobError.CORRUPTED_FILE))
                // Other matching entries are still DOWNLOADED and count as remaining, so the task
                // can finish at the last one processed at the earliest.
                finalizeTask(it.key.taskId, remainingFilesCount)
            }
        }
    }

    /**
     * Release the given jobs one by one; stops when there is no task or it is suspended
     */
    private suspend fun releaseJobs(
        jobEntries: List<FileJobEntry>,
    ) {
        for (it in jobEntries) {
            // The lock is taken per entry, so cancellation or download messages can run between
            // releases, and taskId and suspended are checked again each time.
            mutex.withLock {
                val started = taskId
                if (started == null || suspended)
                    // Returning here leaves releaseJobs entirely, so the rest of the list is not
                    // released.
                    return


                try {
                    releaseJob(it)
                } catch (e: JobValidationException) {
                    // The flag stays set, so later entries and later calls stop until resume.
                    suspended = true
                    Logger.finer("Suspended job execution due to job validation failure")
                } catch (e: Exception) {
                    Logger.error("Exception when releasing job ${it.jobId} under task $started", e)
                    it.state = SKIPPED_FAILED
                } finally {
                    // Runs after a validation failure too; entries left in CREDIT_RECHARGE_PENDING
                    // still count as remaining, so the task does not finish while waiting.
                    finalizeTask(started, getRemainingFilesCount())
                }
            }
        }
    }

    /**
     * Try to pair DOWNLOADED files to PrintJobs with the same id
     *
     * @param forceJobsReload reload the job list
     */
    private suspend fun tryPairJobs(forceJobsReload: Boolean) {
        var entries: List<FileJobEntry>? = null
        // The lock must be given up before releaseJobs, which takes the same Mutex; a kotlinx
        // Mutex is not reentrant, so calling it here would deadlock.
        mutex.withLock {
            // no downloaded files => no jobs
            entries = jobs.takeIf { jobs.values.any { it.state == DOWNLOADED } }?.let { _ ->
                val jobMap = getJobs(forceJobsReload).associateBy { it.id }

                jobs.values.filter {
                    // An entry with a print job is never paired again; PrintJob.id is matched
                    // against the jobId from the web socket message.
                    it.state == DOWNLOADED && it.printJob == null && jobMap[it.jobId] != null
                }.onEach {
                    it.printJob = jobMap[it.jobId]
                }.onEach {
                    it.state = READY_TO_PRINT
                }.takeIf { it.isNotEmpty() }
            }
        }
        // releaseJobs has its own mutex lock/unlock
        entries?.let { releaseJobs(it) }
    }

    private fun validateJob(entry: FileJobEntry) {
        val job = entry.printJob!!
        val accountSession = session.accountSessionHandler
        // Three outcomes: prohibited job, not enough credit or quota, or valid with no error.
        val (error, message, resources) = if (job.isProhibited) {
            Logger.debug("Prohibited releasing of job ${job.uid}")
            entry.state = SKIPPED_FAILED
            Triple(FileJobError.NOT_COMPATIBLE, job.prohibitedMessage, null)
        } else {
            val resources = session.jobsHandler.getJobResources(setOf(job))
            if (!accountSession.canSpend(resources, job.type)) {
                Logger.debug("Not enough credit/quota for job ${job.uid}")
                entry.run {
                    // With recharge enabled the entry waits in CREDIT_RECHARGE_PENDING and still
                    // counts as remaining.
                    if (accountSession.isRechargeEnabled) {
                        state = CREDIT_RECHARGE_PENDING
                        Triple<FileJobError, String?, Resources?>(FileJobError.CREDIT_RECHARGE_PENDING, null, null)
                    } else {
                        state = SKIPPED_FAILED
                        // Chooses between CREDIT_QUOTA and CREDIT_QUOTA_SPENT from
                        // isHostPrintAllowed.
                        val error = if (accountSession.isHostPrintAllowed) {
                            FileJobError.CREDIT_QUOTA
                        } else {
                            FileJobError.CREDIT_QUOTA_SPENT
                        }
                        Triple<FileJobError, String?, Resources?>(error, null, null)
                    }
                }.copy(third = resources)
            } else {
                Logger.debug("Job ${job.uid} validated")
                Triple(null, null, null)
            }
        }
        // An error is null only for a valid job; otherwise the event is posted first and then the
        // exception stops the release.
        error?.let {
            EventBus.getDefault().post(
                FileJobEvent(
                    entry = entry,
                    remainingFiles = getRemainingFilesCount(),
                    error = error,
                    errorReason = message,
                    resources = resources,
                )
            )
            throw JobValidationException(entry)
        }
    }

    /*
     * Public methods
     */

    /**
     * Order files to download; the queue is reset under the task id returned by the server.
     */
    suspend fun startDownload(files: Set<RemoteStorageItem>, projectId: Int?): Int {
        // The server call and the queue reset share one lock, so completion messages for the new
        // task wait until its entries exist.
        return session.withIO {
            mutex.withLock {
                val downloadingTaskId =
                    ServerApi.getInstance().downloadRemoteFiles(files, releaseOptions, projectId)
                downloadHasStarted(downloadingTaskId, files)
                downloadingTaskId
            }
        }
    }

    /**
     * Order server to cancel download.
     */
    suspend fun cancelTask(downloadingTaskId: Int) {
        mutex.withLock {
            // A stale or unknown task id is only logged.
            if (taskId == null || taskId != downloadingTaskId) {
                Logger.warning("Trying to cancel task $downloadingTaskId that is not the current task $taskId")
                return
            } else {
                // Local state is cleared before the server is asked, so late completion messages
                // find no entry and are logged as unknown.
                taskId = null
                clearQueue()
            }
        }
        // The server cancel is launched outside the lock and is not awaited.
        session.launchIO {
            ServerApi.getInstance().cancelRemoteDownload(downloadingTaskId)
        }
    }

    fun close() {
        CoreEvent.getInstance().removeEventListener(jobReadyToPrintListener)
        EventBus.getDefault().unregister(this)
    }

    /**
     * From web socket
     */
    fun downloadHasFinished(messageWrapper: RemoteFilesDownloadedMessageData) {
        messageWrapper.params.run {
            val downloadingTaskId = downloadingTaskId
            val fileId = fileId
            session.launchIO {
                mutex.withLock<Unit> {
                    // The key uses the message's task id, so messages for an earlier task find
                    // nothing after the queue was reset.
                    val jobEntry = jobs[FileJobKey(downloadingTaskId, fileId)]
                    if (jobEntry == null) {
                        Logger.warning("Download has finished for unknown file $fileId under task $downloadingTaskId")
                    } else {
                        // The job id is recorded even for a failed download.
                        jobEntry.jobId = jobId
                        if (success) {
                            Logger.info("File $fileId has been downloaded under task $downloadingTaskId")
                            jobEntry.state = DOWNLOADED
                        } else {
                            Logger.warning("File $fileId has failed to download under task $downloadingTaskId")
                            jobEntry.state = DOWNLOAD_FAILED
                            val remainingFilesCount = getRemainingFilesCount()
                            EventBus.getDefault()
                                .post(FileJobEvent(jobEntry, remainingFilesCount, FileJobError.DOWNLOAD_FAILED))
                            // in case it was last file
                            finalizeTask(downloadingTaskId, remainingFilesCount)
                        }

                        if (!jobs.any { it.value.state == DOWNLOADING }) {
                            Logger.info("All files under task $downloadingTaskId have been downloaded")
                        }
                    }
                }
                // Runs outside the lock for success and failure alike; the cached job view is used
                // without a reload.
                tryPairJobs(forceJobsReload = false)
            }
        }
    }

    /**
     * States with no entries are absent, e.g. {DOWNLOADED=2, PRINTED=1}.
     */
    internal suspend fun getStateStats(): Map<FileJobState, Int> {
        mutex.withLock {
            return jobs.values.groupingBy { it.state }.eachCount()
        }
    }

    /**
     * This is synchronous -> under the calling thread
     */
    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun jobStatusChangedEvent(event: JobStatusChangedEvent) {

        // Only status value 64 is handled; the work is launched asynchronously, so the posting
        // thread never waits on the mutex.
        if (event.currentStatus == 64)
            processCanceledJobs(event.jobIds)
    }

    suspend fun resume(started: Int, jobId: Int? = null) {
        val filesToResume = mutex.withLock {
            // A mismatch yields null from the lock block, and the function returns without
            // releasing anything.
            if (taskId == null || started != taskId) {
                Logger.warning("Resuming task $started, but current task is $taskId, ignoring")
                return@withLock null
            }
            // ensure it will be resumed
            suspended = false

            // the given job is skipped, the other printable files are released
            jobId?.let { jobId ->
                jobs.values.find { it.jobId == jobId }?.let { entry ->
                    entry.state = SKIPPED_FAILED
                }
                // If the skipped entry was the last one remaining, the task finishes here and the
                // queue is emptied, leaving nothing to release.
                finalizeTask(started)
            }
            // The skipped entry is not printable, so it is not released; entries waiting for credit
            // are.
            jobs.values.filter { it.isPrintable }
        } ?: return

        // Releasing runs in a new coroutine after the lock is given up, because releaseJobs takes
        // the mutex itself.
        session.launchIO { releaseJobs(filesToResume) }
    }
}
