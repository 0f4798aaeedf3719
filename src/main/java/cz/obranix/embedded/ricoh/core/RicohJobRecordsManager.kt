/*
 * Tracks and charges device jobs by combining four event streams: per-page DetectionEvents, device
 * state changes, job log entries and job tracking states. Each stream has a listener that start
 * registers and stop removes. Page events find or create a RicohJobRecord (tentative, panel,
 * legacy, print or fax), feed pages into it, and run a policy check that can withdraw permissions
 * and mark the job cancelled. Most finishing is deferred through FinishJobPlanner: idle states,
 * completed logs and tracking events plan a finish, while a PROCESSING state or a new page cancels
 * or re-plans it. Record work runs under JobRecordsManager.recordsLock, which nested calls
 * re-enter freely because JVM monitors are reentrant; setContext must run before context or
 * preventLogout is touched.
 */
package cz.obranix.embedded.ricoh.core

import android.content.Context

import cz.obranix.embedded.core.JsonConverter
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.core.edupack.EduPackData
import cz.obranix.embedded.core.gui.GuiManager
import cz.obranix.embedded.core.job.JobRecordsManager
import cz.obranix.embedded.core.net.packagelink.PackageLink
import cz.obranix.embedded.core.session.LoginSession
import cz.obranix.embedded.core.session.LoginSessionsManager
import cz.obranix.embedded.core.session.PendingJob
import cz.obranix.embedded.core.session.ProjectsManager
import cz.obranix.embedded.core.session.job.JobRecord
import cz.obranix.embedded.core.session.job.JobType
import cz.obranix.embedded.ricoh.auth.CustomAuthProvider
import cz.obranix.embedded.ricoh.backend.RestClientFactory
import cz.obranix.embedded.ricoh.core.session.job.RicohJobRecord
import cz.obranix.embedded.ricoh.core.session.job.RicohPageInfo
import cz.obranix.embedded.ricoh.frontend.RicohActivity
import cz.obranix.embedded.ricoh.job.DetectionEventReceiver
import cz.obranix.embedded.ricoh.job.DeviceStateHandler
import cz.obranix.embedded.ricoh.job.DeviceStateReceiver
import cz.obranix.embedded.ricoh.job.JobTrackingReceiver
import cz.obranix.embedded.ricoh.job.log.JobLogService
import cz.obranix.embedded.ricoh.job.log.dto.MachineLog

import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.DetectionEvent
import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.DeviceState
import jp.co.velralio.ssdk.sample.function.scan.ScanJob

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

const val SCAN_JOB_MAIL_TIME_DIFF = 5000

// Job type codes: 10 remote (HOST_PRINT) print, 15 panel print, 20 copy, 30 scan, 40 fax TX, 50 fax
@Suppress("UNCHECKED_CAST")
class RicohJobRecordsManager : JobRecordsManager() {

    /**
     * Called by the addJob and removeActiveJob overrides, after the base class has changed the
     * active set, with the record's id.
     */
    interface ActiveJobsListener {
        fun onJobAdded(jobId: Any)
        fun onJobRemoved(jobId: Any)
    }

    companion object {
        @JvmStatic fun getInstance() = JobRecordsManager.getInstance() as RicohJobRecordsManager
    }

    /**
     * Holds the delayed finishes. The state, log and tracking listeners plan them, and processJob
     * and PROCESSING states cancel or re-plan them.
     */
    private val futureJobFinish = FinishJobPlanner()
    /**
     * Receives page replacement and jammed-sheet deduction for both finishJob paths and the
     * job-log path.
     */
    private val jobAccounting = RicohJobAccounting()
    private lateinit var context: Context
    /**
     * Created only in setContext. Scan tracking, easy scan, stopJobs and mfpIsActiveOrLogoutLocked
     * throw UninitializedPropertyAccessException if setContext has not run.
     */
    private lateinit var preventLogout: PreventLogout

    /**
     * Reads scan-log end times as UTC. The Scan2Me start date in getScanJob is parsed with a
     * format that keeps the default time zone.
     */
    private val timeUtc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Charges one DetectionEvent by its countType. 0 and 1 treat the billing code as a user id for
     * a panel job. 2 parses the code: a MyqBillingCode charges a print job, an unauthenticated
     * code charges nothing, and any other code charges a panel job under its userId. 3 and 4 are
     * fax, and 5 is ignored. For example, countType 1 with billing code "42" charges a SCAN panel
     * job for user 42.
     */
    val jobEventListener = DetectionEventReceiver.JobEventListener { _, event ->

        Logger.debug("onEvent $event")

        BillingCodeResponseReceiver.lastBillingCodeLabelUsed(context, event.billingCodeLabel)

        when (event.countType) {
            0, 1 -> chargePanelJob(event.billingCode.toInt(), event)
            2 -> {
                // A code that cannot be parsed gives null, which falls through to the warning, so
                // the page is counted nowhere.
                val code = event.billingCode.toBillingCode()
                code?.let { billingCode ->
                    when (billingCode) {
                        is MyqBillingCode -> chargeMyQPrintJob(billingCode, event)
                        else -> if (billingCode.isUnauthenticated) Logger.debug("Unauthenticated user; no page will be accounted") else chargePanelJob(billingCode.userId, event)
                    }
                } ?: Logger.warning("Unknown billing code ${event.billingCode}; no way to charge the job")
            }
            3, 4 -> chargeFaxJob(event)
            5 -> Logger.debug("Staple Ignored")
            else -> Logger.error("Unknown DetectionEvent type: $event")
        }
    }

    /**
     * Reacts to printer, copy and scanner state changes; a FAX state returns before any work.
     * PROCESSING cancels planned finishes and makes sure a tentative job exists for the GUI user.
     * Any other state except STOPPED flags printer and copy records to reset the duplex counter.
     * IDLE then drops the tentative job and plans finishes.
     */
    val deviceStateListener = object: DeviceStateReceiver.DeviceStateListener {

        override fun onChange(previous: DeviceState, current: DeviceState) {

            if (current.type == DeviceState.Type.FAX) {  // ignore FAX events
                Logger.debug("Ignoring FAX device state change")
                return
            }

            if (current.status == DeviceState.Status.PROCESSING) {

                // A printer counts as busy for remote and panel print records and for every
                // pending job id held by login sessions. A scanner gives null, so none of its
                // planned finishes are cancelled here.
                val jobs = when (current.type) {
                    DeviceState.Type.PRINTER -> getJobsByType(JobType.HOST_PRINT, JobType.BOX_PRINT).map { it.idAsString } +
                            LoginSessionsManager.getInstance().allPendingJobIds
                    DeviceState.Type.COPY -> getJobsByType(JobType.COPY).map { it.idAsString }
                    else -> null
                }

                jobs?.let {
                    getInstance().cancelPlannedJobFinish(jobs)
                }

                val userId = getCurrentUserId()
                if (userId != null) {
                    ensureTentativeJob(getJobType(current), userId) ?: Logger.finer("No currently logged user; no job created")
                } else {
                    Logger.finer("No currently logged user; no job created")
                }

            } else if (current.status != DeviceState.Status.STOPPED &&
                    (current.type == DeviceState.Type.PRINTER || current.type == DeviceState.Type.COPY)) {
                // IDLE also reaches this branch, because it is neither PROCESSING nor STOPPED.
                // processJob consumes the flag on the next page and honours it only when that
                // page's duplexMode is face1.
                getJobsByType(JobType.HOST_PRINT, JobType.BOX_PRINT, JobType.COPY).forEach {
                    Logger.debug("Will reset duplex counter for $it of the next page")
                    it.resetCounter = true
                }
            }

            if (current.status == DeviceState.Status.IDLE) {
                // A tentative job that was never converted by a page event is dropped here.
                // Removal with wakeUp true also sends the terminal status.
                getTentativeJob(getJobType(current))?.let { removeTentativeJob(it, true) }
                if (current.type == DeviceState.Type.PRINTER) {
                    // Only for the printer: sent pending jobs that have no record, and remote
                    // print records, get a planned finish.
                    planFuturePendingJobFinish()
                    planFutureJobFinish(getJobsByType(JobType.HOST_PRINT))
                }
                // Legacy records of the state's job type are planned too. A printer maps to
                // BOX_PRINT and a scanner to SCAN.
                planFutureJobFinish(getLegacyJobs(getJobType(current)))
            }
        }
    }

    /**
     * onChange does nothing. onCompletedJob matches each log entry to a record, by MyqBillingCode
     * job id or by billingCodeLabel, and finishes it. onFailedJob drops pending jobs, finishes
     * failed fax sends and reports the GUI user's failed logs.
     */
    val jobsListener = object : JobLogService.JobsListener {

        override fun onChange(previous: List<MachineLog>, current: List<MachineLog>) {}

        override fun onCompletedJob(current: List<MachineLog>) {

            // If the job's device is not IDLE, the finish waits until pageProcessedFinishDelay has
            // passed since the last page. For example, last page at 10000, delay 3000 and now
            // 11000 leave 2000 ms, so it is planned with the log. Otherwise jammed sheets are
            // deducted and the job finished at once. A planned finish is cancelled only when a
            // jobId is given.
            fun finishJob(job: RicohJobRecord, jobId: String?, log: MachineLog) {
                if (DeviceStateReceiver.getCurrentState(getDeviceType(job.jobType)).status != DeviceState.Status.IDLE) {
                    val delay = job.lastPageProcessedAt + RicohPropManager.instance.pageProcessedFinishDelay() - System.currentTimeMillis()
                    if (delay > 0) {
                        futureJobFinish.planFinish(job, delay, log)
                        job.scheduledToFinish = true // future pages re-plan the finish
                        return
                    }
                }
                getInstance().deductJammedSheets(job, log)
                getInstance().finishJob(job)
                jobId?.let { futureJobFinish.cancelFinish(it) }
            }

            // Applies only in JOB_ACCOUNTING_BASIC mode and only to print or copy records. Counted
            // pages are replaced by the log's figures, the job is finished as not discarded and
            // its planned finish is cancelled. It returns true so the caller skips the delayed
            // finish; scan and fax records give false.
            fun handleJobLogAccounting(job: RicohJobRecord, log: MachineLog): Boolean {
                var handled = false
                if (RicohPropManager.instance.jobAccounting() == JOB_ACCOUNTING_BASIC) {
                    if (job.isPrint || job.isCopy) {
                        // Accounting for Print and Copy jobs retrieved from device logs.
                        getInstance().replaceProcessedPages(job, log)
                        getInstance().finishJob(job, false)
                        futureJobFinish.cancelFinish(job.idAsString)
                        handled = true
                    }
                }
                return handled
            }

            // Each entry has its own try, so one bad entry is logged and the rest are still
            // handled.
            for (machineLog in current) try {

                // This block and the label block below run independently. An entry with both a
                // MyqBillingCode and a non-empty label goes through both.
                machineLog.billingCode?.let {
                    val code = it.toMyqBillingCode()
                    if (code != null) {

                        Logger.info("Finishing print job $it ($code) based on job log event")
                        // If no record exists, basic accounting creates one with startMyQPrintJob
                        // and accounts it from the log alone. Other modes only log an error.
                        getJob(code.jobId)?.let { job ->
                            if (!handleJobLogAccounting(job, machineLog)) {
                                finishJob(job, code.jobId, machineLog)
                            }
                        } ?: if (RicohPropManager.instance.jobAccounting() == JOB_ACCOUNTING_BASIC) {
                            // A print job was not tracked by the application, account it based on the job log.
                            handleJobLogAccounting(startMyQPrintJob(code), machineLog)
                        } else {
                            Logger.error("HOST_PRINT job can't be found; can't correct accounting nor finish it: ${code.jobId}")
                        }
                    }
                }

                machineLog.billingCodeLabel?.let {
                    if (!it.isNullOrEmpty() && "fax.transfer" != machineLog.originalType) {
                        // Takes the first active record with the same label. Fax transfers are
                        // left out by the check above.
                        val job = getJobByLabel(it)
                        Logger.info("Finishing panel $job based on job log event and billingCodeLabel $it")
                        if (job != null) {
                            if (!handleJobLogAccounting(job, machineLog)) {
                                finishJob(job, job.idAsString, machineLog)
                            }
                        } else {
                            Logger.error("Panel job can't be found; can't correct accounting nor finish it: $it")
                        }
                    }
                }

            } catch (e: Exception) {
                Logger.error("Can't handle job coming from log: ${machineLog.logProperty.logId}", e)
            }
        }

        // Collects the job ids of failed MyqBillingCode entries. For the GUI user it also gathers
        // the failed entries worth reporting. Fax transfers finish the user's FAX_TX record, and
        // other entries are only logged.
        override fun onFailedJob(current: List<MachineLog>) {

            val sessions = HashSet<String>(current.size)
            val usersErrors = ArrayList<MachineLog>(current.size)
            val currentUserId = getCurrentUserId()

            current.forEach { machineLog ->

                try {
                    machineLog.billingCode?.let {
                        val code = it.toMyqBillingCode()
                        if (code != null) {
                            // The HashSet folds duplicate job ids, so each pending job is removed
                            // once even when several entries name it.
                            sessions.add(code.jobId)
                            if (currentUserId != null && currentUserId == code.userId) {
                                usersErrors.add(machineLog)
                            }
                            // A MyqBillingCode entry goes to neither the fax branch nor the
                            // generic branch.
                            return@forEach
                        }
                    }
                    if ("fax.transfer" == machineLog.originalType) {
                        val code = machineLog.billingCode?.let { it.toBillingCode() }
                        if (code != null) {
                            getInstance().getJob(code.userId, JobType.FAX_TX)?.let {
                                Logger.debug("Finishing failed fax job ${machineLog.billingCode} based on job log event")
                                getInstance().finishJob(it)
                            } ?: Logger.error("FaxTX: can't find any job belonging to user ${code.userId}")
                        } else {
                            Logger.error("FaxTX: can't parse billing code ${machineLog.billingCode}")
                        }
                    } else {
                        // A non-numeric billing code makes toInt throw; the catch below logs it
                        // and the loop goes on.
                        if (currentUserId == machineLog.billingCode?.toInt()) {
                            usersErrors.add(machineLog)
                        }
                        Logger.error("Not handling failed job with billingCode ${machineLog.billingCode} and original type ${machineLog.originalType}")
                    }
                } catch (e: Exception) {
                    Logger.error("Can't handle failed job coming from log: ${machineLog.logProperty.logId}", e)
                }
            }

            // Pending jobs are removed before open sessions are asked to finish, so those sessions
            // no longer wait on the failed jobs.
            sessions.forEach { RicohLoginSessionsManager.instance.removePendingJob(it) }
            RicohLoginSessionsManager.instance.tryFinishOpenSessions()

            if (usersErrors.isNotEmpty()) {

                // The header carries the error count, followed by one line per entry. For example,
                // two errors give the header plus two name and status lines.
                var message = Language.Gui.str("MSG_ERROR_PARTIAL_PRINT", usersErrors.size.toString())

                usersErrors.forEach {
                    message += Language.Gui.NL +
                            "${it.pdlJobDocumentName}: ${it.specialMention} ${it.pdlSubStatusDetail} ${it.plotSubStatusDetail}"
                }

                GuiManager.getInstance().showMessage(Language.Msg(message, 3))
            }
        }
    }

    /**
     * Handles job tracking states. FAX_TX is ignored. pending and processing start scan tracking
     * and create a panel job for the GUI user when none exists. completed, aborted and canceled
     * plan a finish after deviceIdleFinishDelay. Any other status is dropped.
     */
    private val jobTrackingListener = JobTrackingReceiver.JobTrackingListener { _, stateEvent ->

        val type = stateEvent.jobType
        if (type == JobType.FAX_TX) {
            Logger.debug("Ignoring FAX_TX job tracking event")
            return@JobTrackingListener
        }

        when (stateEvent.jobStatus) {
            "pending", "processing" -> {
                // Runs on every pending or processing event of a scan, including events for a job
                // that already has a record.
                if (type == JobType.SCAN) {
                    scanJobStarted()
                }
                if (getJob(stateEvent.jobId) == null) {
                    val userId = getGuiSession()?.userInfo?.user?.id
                    if (userId != null) {
                        startPanelJob(stateEvent.jobId, userId, stateEvent.jobType)
                        // Runs only when a new panel job was created, not for tracking events of
                        // known jobs.
                        BillingCodeResponseReceiver.changeBillingCodeLabel(context)
                    } else {
                        Logger.finer("No user logged in; job tracking event ignored")
                        return@JobTrackingListener
                    }
                }
                return@JobTrackingListener
            }
            "completed", "aborted", "canceled" -> {}
            else -> return@JobTrackingListener
        }

        // An unknown job id plans nothing, but a SCAN still reaches scanJobFinished below.
        getJob(stateEvent.jobId)?.let {
            Logger.debug("Finishing ${it.id} based on JobTracking ${stateEvent.jobStatus}")
            val delay = RicohPropManager.instance.deviceIdleFinishDelay()
            futureJobFinish.planFinish(it.idAsString, false, delay)
        }

        if (type == JobType.SCAN) {
            scanJobFinished()
        }
    }

    /**
     * Listeners are called in registration order.
     */
    private val listeners = LinkedList<ActiveJobsListener>()

    /**
     * True when any record is active or the device reports activity, and the property permits
     * discarding. RicohLoginManager.logout uses it to decide whether to ask before logging out.
     */
    val isDiscardActiveJob: Boolean
        get() = mfpIsActive() && RicohPropManager.instance.shouldDiscardJobs()

    fun finishJob(jobId: String, discarded: Boolean) {
        synchronized(JobRecordsManager.recordsLock) {
            getJob(jobId)?.let { finishJob(it, discarded) } ?: Logger.error("Job can't be found; can't finish it: $jobId")
        }
    }

    /**
     * A scan with counted pages is marked as processed. A discarded print or copy invalidates the
     * cached job log before jammed sheets are deducted. super.finishJob is launched on the IO
     * dispatcher, so the lock covers only the launch and not the base-class finish.
     */
    fun finishJob(job: JobRecord, discarded: Boolean) {
        synchronized(JobRecordsManager.recordsLock) {
            if (job.isScan && job.scanPages > 0) {
                job.setPagesProcessed(true)
            }
            if (discarded && (job.isPrint || job.isCopy)) {
                RestClientFactory.getRestClient().invalidateLastJobLogCache()
                deductJammedSheets(job)
            }
            CoroutineScope(Dispatchers.IO).launch {
                super.finishJob(job)
            }
        }
    }

    /**
     * Active means at least one record exists or DeviceStateHandler reports activity.
     */
    fun mfpIsActive() = isActiveJob() || DeviceStateHandler.mfpIsActive

    fun mfpIsActiveOrLogoutLocked() = mfpIsActive() || preventLogout.logoutLocked

    fun registerListener(listener: ActiveJobsListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ActiveJobsListener) {
        listeners.remove(listener)
    }

    fun setContext(context: Context) {
        this.context = context
        preventLogout = PreventLogout(context)
    }

    fun easyScanJobStarted(scanJob: ScanJob) {
        preventLogout.easyScanJobStarted(scanJob)
    }

    fun easyScanJobFinished() {
        preventLogout.easyScanJobFinished()
    }

    /**
     * Withdraws the user's permissions through CustomAuthProvider, then stops an easy scan if one
     * is running.
     */
    fun stopJobs() {
        CustomAuthProvider.setNoUserPermissions(context)
        preventLogout.stopEasyScanJobIfInProgress()
    }

    fun discardJobsAndStopSendingThem() {
        stopJobs()
        stopSendingJobs(getGuiSession())
    }

    /**
     * Every active record is finished as discarded, and the planner is cleaned up afterwards.
     */
    fun finishAllJobs() {
        val iterator = activeJobs.jobsIterator
        while (iterator.hasNext()) finishJob(iterator.next(), true)
        futureJobFinish.cleanUp()
    }

    fun replaceProcessedPages(job: RicohJobRecord, mLog: MachineLog) {
        jobAccounting.replaceProcessedPages(job, mLog)
    }

    fun deductJammedSheets(job: RicohJobRecord, mLog: MachineLog) {
        jobAccounting.deductJammedSheets(job, mLog)
    }

    @Throws(JsonConverter.JsonParseException::class)
    override fun jobFromJson(json: String): RicohJobRecord = JsonConverter.fromJson(json, RicohJobRecord::class.java) as RicohJobRecord

    override fun getJob(jobId: String) = super.getJob(jobId) as RicohJobRecord?

    fun getJob(userId: Int, type: Int) = (activeJobs.jobsCollection as Collection<RicohJobRecord>).firstOrNull { it.myqUserId == userId && it.type == type }

    /**
     * Gives the first active record with an equal label, or null if none matches.
     */
    fun getJobByLabel(billingCodeLabel: String) =
        (activeJobs.jobsCollection as Collection<RicohJobRecord>).firstOrNull { it.billingCodeLabel == billingCodeLabel }

    /**
     * With no date, the choice is left to the server by returning the last scan job. Otherwise
     * active records are searched first and the scan log second. An unparseable date becomes 0
     * through dateToMillis, so only records or logs within 5000 ms of time 0 match.
     */
    override fun getScanJob(startDate: String?) : JobRecord? {

        if (startDate == null) {
            Logger.debug("Scan2Me: Start date not given; returning the lastScanJob to let server decide")
            return getLastScanJob()
        }

        val startTime = dateToMillis(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH), startDate)
        Logger.finer("Scan2Me: Looking for a scan with date $startDate ($startTime)")

        return getActiveScanJob(startTime) ?: getLoggedScanJob(startTime)
    }

    override fun jammedSheetsDeducted() {
        jobAccounting.jammedSheetsDeducted()
    }

    /**
     * Listeners are attached after the base start and removed after the base stop.
     */
    override fun start() {
        super.start()
        DetectionEventReceiver.registerListener(jobEventListener)
        DeviceStateReceiver.registerListener(deviceStateListener)
        JobLogService.registerJobsListener(jobsListener)
        JobTrackingReceiver.registerListener(jobTrackingListener)
    }

    override fun stop() {
        super.stop()
        DetectionEventReceiver.removeListener(jobEventListener)
        DeviceStateReceiver.removeListener(deviceStateListener)
        JobLogService.removeJobsListener(jobsListener)
        JobTrackingReceiver.removeListener(jobTrackingListener)
    }

    override fun stopSendingJobs(loginSession: LoginSession?) {
        // Runs on the IO dispatcher, off the calling thread.
        CoroutineScope(Dispatchers.IO).launch {
            super.stopSendingJobs(loginSession)
        }
    }

    /**
     * Listeners hear of the removal only after the base class has removed the record.
     */
    override fun removeActiveJob(jobId: Any) {
        super.removeActiveJob(jobId)
        listeners.forEach { it.onJobRemoved(jobId) }
    }

    override fun addJob(job: JobRecord) {
        super.addJob(job)
        listeners.forEach { it.onJobAdded(job.id) }
    }

    /**
     * Base-class callers are sent to the non-discarded overload. That overload calls
     * super.finishJob directly, so this override is not entered again.
     */
    public override fun finishJob(jobRecord: JobRecord) {
        getInstance().finishJob(jobRecord, false)
    }

    public override fun deductJammedSheets(jobRecord: JobRecord) {
        jobAccounting.deductJammedSheets(jobRecord)
    }

    /**
     * Acts once per record, guarded by isCancelled. It withdraws permissions through
     * CustomAuthProvider and tells the GUI user if the job belongs to the GUI session.
     */
    private fun cancelJob(jobRecord: RicohJobRecord) {
        synchronized (recordsLock) {
            if (!jobRecord.isCancelled) {
                Logger.info("Not enough credit/quota; stopping job ${jobRecord.id}!!")
                // The permissions of the job's own kind are withdrawn
                val (copy, print, scan) = when (jobRecord.jobType) {
                    // For a print job, copy and scan stay allowed and print is withdrawn. A COPY
                    // record withdraws only copy.
                    JobType.HOST_PRINT, JobType.BOX_PRINT -> Triple(true, false, true)
                    JobType.COPY     -> Triple(false, true, true)
                    JobType.SCAN     -> Triple(true, true, false)
                    else   -> Triple(true, true, true)
                }
                // Each flag is passed twice, once for each pair of parameters. Panel jobs get
                // "MyQUser", all others "MyQPrint".
                CustomAuthProvider.setUserPermissions(context, copy, copy, print, print, scan, if (jobRecord.isPanelJob)
                    "MyQUser" else "MyQPrint")
                // The message is shown at once if the activity is visible. Otherwise it is left
                // pending on the session.
                if (getGuiSession() != null && jobRecord.loginSessionId == getGuiSessionId()) {
                    if (RicohActivity.isMyqVisible)
                        GuiManager.getInstance().showMessage(jobRecord.accountSessionHandler.errorMessage)
                    else
                        getGuiSession()!!.cancelMessagePending = true
                }
                jobRecord.isCancelled = true
            }
        }
    }

    private fun cancelPlannedJobFinish(jobs: List<String>) {
        futureJobFinish.cancelFinish(jobs)
    }

    /**
     * BOX_PRINT looks up only its tentative id. Other types reuse the first active record of that
     * type, whatever its id. When nothing is found, a record with id tentative_<type> is created
     * for userId and added.
     */
    private fun ensureTentativeJob(type: Int, userId: Int): RicohJobRecord? {
        synchronized(recordsLock) {
            val existingJob = if (type == JobType.BOX_PRINT) {
                getJob(getTentativeJobId(type))
            } else {
                getJobsByType(type).firstOrNull()
            }
            return existingJob ?:
                RicohJobRecord(type, getTentativeJobId(type)).also {
                    setInitialJobProperties(it, userId)
                    Logger.debug("Creating ${it.id} belonging to ${it.myqUserId}")
                    addJob(it)
                }
        }
    }

    /**
     * addJob notifies listeners before resources are blocked. Blocking runs on the IO dispatcher,
     * failures are only logged, and a null handler skips it.
     */
    private fun finalizeJobInitialization(jobRecord: RicohJobRecord) {
        synchronized(recordsLock) {
            addJob(jobRecord)
            CoroutineScope(Dispatchers.IO).launch { // Resources are blocked off the calling thread.
                try {
                    jobRecord.accountSessionHandler?.blockAllResources(false)
                } catch (e: Exception) {
                    Logger.error("Can't block resources for job ${jobRecord.id}", e)
                }
            }
        }
    }

    private fun getActiveScanJob(startTime: Long): RicohJobRecord? {
        return getScanJob(startTime)?.also {
            val diff = it.lastPageProcessedAt - startTime
            Logger.finer("Scan2Me: ActiveJobs - found scan finished at ${it.lastPageProcessedAt}, diff $diff) -> $it")
        }
    }

    private fun getCurrentUserId() = getGuiSession()?.userInfo?.user?.id

    /**
     * Maps a job type to the device whose state the completed-log finish checks. Fax and other
     * types give UNKNOWN.
     */
    private fun getDeviceType(jobType: Int) = when (jobType) {
        JobType.HOST_PRINT, JobType.BOX_PRINT -> DeviceState.Type.PRINTER
        JobType.COPY     -> DeviceState.Type.COPY
        JobType.SCAN     -> DeviceState.Type.SCANNER
        else   -> DeviceState.Type.UNKNOWN
    }

    private fun getGuiSession() = RicohLoginSessionsManager.instance.guiSession as RicohLoginSession?

    private fun getGuiSessionId() = RicohLoginSessionsManager.instance.guiSessionId

    /**
     * countType 2 maps to BOX_PRINT, so a panel charge for a non-MyqBillingCode code uses a box
     * print record. Unknown types give -1.
     */
    private fun getJobType(event: DetectionEvent) = when (event.countType) {
        0 -> JobType.COPY
        1 -> JobType.SCAN
        2 -> JobType.BOX_PRINT
        3 -> JobType.FAX_TX
        4 -> JobType.FAX_RX
        else -> -1
    }

    /**
     * The printer maps to BOX_PRINT, so the printer's tentative job is a panel print until
     * startMyQPrintJob turns it into HOST_PRINT.
     */
    private fun getJobType(state: DeviceState) = when (state.type) {
        DeviceState.Type.COPY -> JobType.COPY
        DeviceState.Type.PRINTER -> JobType.BOX_PRINT
        DeviceState.Type.SCANNER -> JobType.SCAN
        else -> -1
    }

    private fun getJobs(userId: Int, jobType: Int) =
        (activeJobs.jobsCollection as Collection<RicohJobRecord>).filter { it.myqUserId == userId && it.type == jobType }

    /**
     * Matches any of the given types. For example, getJobsByType(HOST_PRINT, BOX_PRINT) returns
     * both kinds of print record.
     */
    fun getJobsByType(vararg jobType: Int) = (activeJobs.jobsCollection as Collection<RicohJobRecord>).filter { it.type in jobType }

    /**
     * Builds "<type name>_<label>". A null label yields the text "null" through the string
     * template.
     */
    private fun getLegacyJobId(event: DetectionEvent) = "${JobType.toString(getJobType(event))}_${event.billingCodeLabel}"

    private fun getLegacyJobs(jobType: Int) =
        (activeJobs.jobsCollection as Collection<RicohJobRecord>).filter { it.type == jobType && it.isLegacy }

    /**
     * Blocks the calling thread on the REST scan log. The first and last entries are only logged.
     * The match is the first completed entry whose end time lies within 5000 ms of startTime.
     */
    private fun getLoggedScanJob(startTime: Long): RicohJobRecord? {

        val report = runBlocking {
            val log = RestClientFactory.getRestClient().getScanLog()
            log?.machineLog?.firstOrNull()?.let {
                Logger.debug("Scan2Me: First scan log obtained: ${it.scanEndTime} (${dateToMillis(timeUtc, it.scanEndTime)})")
            }
            log?.machineLog?.lastOrNull()?.let {
                Logger.debug("Scan2Me: Last scan log obtained: ${it.scanEndTime} (${dateToMillis(timeUtc, it.scanEndTime)})")
            }
            log?.machineLog?.firstOrNull {
                it.logProperty.getLogValue("finishState") == "completed" &&
                Math.abs(dateToMillis(timeUtc, it.scanEndTime) - startTime) < 5000
            }
        }

        return if (report != null) {
            // A missing or non-numeric billing code gives user 0.
            val userId = report.billingCode?.toIntOrNull() ?: 0
            val endDate = report.scanEndTime
            val endTime = dateToMillis(timeUtc, endDate)
            Logger.finer("Scan2Me: JobLog - found scan $endDate ($endTime, diff ${endTime - startTime}) -> $userId")
            // The record is built for the caller only: it takes the log id as its id and is not
            // added to the active jobs.
            RicohJobRecord(JobType.SCAN, report.logProperty.logId).apply {
                myqUserId = userId
            }
        } else {
            Logger.warning("Scan2Me: No scan found")
            null
        }
    }

    /**
     * A record with the event's label wins; failing that, one without a label. For example, label
     * A against records labelled B and null returns the null-labelled one.
     */
    private fun getOptionallyBilledJob(userId: Int, jobType: Int, labelName: String?): RicohJobRecord? {
        val userJobs = getJobs(userId, jobType)
        return userJobs.firstOrNull { it.billingCodeLabel == labelName } ?: userJobs.firstOrNull { it.billingCodeLabel == null }
    }

    /**
     * A tentative record is converted to a legacy id on its first page. A record without a label
     * takes the event's label, so later events with that label find it.
     */
    private fun getPanelJob(userId: Int, event: DetectionEvent) = synchronized(recordsLock) {
        val jobType = getJobType(event)
        getOptionallyBilledJob(userId, jobType, event.billingCodeLabel)?.also { job ->
            if (job.id == getTentativeJobId(jobType)) {
                // We have a tentative job that has to be converted in order to continue
                val newId = getLegacyJobId(event)
                job.isLegacy = true
                convertTentativeJob(job, newId)
            }
            if (job.billingCodeLabel == null) {
                job.billingCodeLabel = event.billingCodeLabel
            }
        }
    }

    /**
     * A record matches when its last page came within 5000 ms of startTime, in either direction.
     */
    private fun getScanJob(startTime: Long): RicohJobRecord? {
        return (activeJobs.jobsCollection as Collection<RicohJobRecord>).firstOrNull { it.isScan && (Math.abs(it.lastPageProcessedAt - startTime) < 5000) }
    }

    private fun getTentativeJob(type: Int) = getJob(getTentativeJobId(type))

    /**
     * Gives one fixed id per job type, so each type has at most one tentative record in the active
     * set.
     */
    private fun getTentativeJobId(type: Int) = "tentative_${JobType.toString(type)}"

    private fun isActiveJob() = !activeJobs.isEmpty()

    /**
     * Legacy scans wait longer, using max(sheets × delay / 10, delay). With a delay of 2000, 30
     * sheets give 6000 and 5 sheets stay at 2000. Every other record uses the plain delay.
     */
    private fun planFutureJobFinish(jobs: List<RicohJobRecord>) {
        jobs.forEach { jobRecord ->
            Logger.debug("Finishing $jobRecord based on device state change")
            val timeout = if (jobRecord.isLegacy && jobRecord.isScan)
                RicohPropManager.instance.deviceIdleFinishDelay().let { Math.max(
                    jobRecord.sheetCounters.scans.sheets.size * it / 10, it) } // A _very_ crude estimation
            else
                RicohPropManager.instance.deviceIdleFinishDelay()
            futureJobFinish.planFinish(jobRecord.idAsString, true, timeout)
        }
    }

    /**
     * A null session list does nothing. Only pending jobs already sent and without a record of
     * their own are planned.
     */
    private fun planFuturePendingJobFinish() =
        LoginSessionsManager.getInstance().allActiveSessions?.forEach { loginSession ->
            val pending: MutableList<PendingJob> = ArrayList()
            loginSession.pendingJobs.forEach { job ->
                if (job.isSent && !containsJob(job.id)) {
                    pending.add(job)
                }
            }
            pending.forEach { job ->
                Logger.debug("Finishing pending job ${job.id} based on device state change")
                futureJobFinish.planPendingJobFinish(job.id, true)
            }
        }

    /**
     * Feeds the same page info once per counted page, then marks the record processed and finishes
     * it. A count of 0 finishes it without pages.
     */
    private fun processAndFinishFaxJob(event: DetectionEvent, jobRecord: RicohJobRecord) {
        synchronized(recordsLock) {
            Logger.debug("Finishing ${JobType.toString(jobRecord.jobType)} $jobRecord based on DetectionEvent")
            val info = RicohPageInfo(event)
            val pages = event.count
            for (i in 0 until pages) {
                jobRecord.processPage(info)
            }
            jobRecord.setPagesProcessed(true)
            getInstance().finishJob(jobRecord)
        }
    }

    /**
     * Counts one page and stamps lastPageProcessedAt, which the completed-log delay and Scan2Me
     * matching read. A job already scheduled to finish is re-planned with the full delay. The
     * record is saved, and a failed policy check cancels it.
     */
    private fun processJob(job: RicohJobRecord, event: DetectionEvent) {
        synchronized(JobRecordsManager.recordsLock) {

            val info = RicohPageInfo(event)

            if (job.resetCounter) {
                Logger.debug("Resetting duplex counter for $job")
                if (event.duplexMode == "face1") {
                    info.resetCounter = true
                } else {
                    Logger.warning("Reset counter is set but expected duplexMode is face1; real value is ${event.duplexMode}")
                }
                // The flag is cleared even when the page is not face1, so a mismatch is not
                // retried on a later page.
                job.resetCounter = false
            }

            job.processPage(info)
            job.lastPageProcessedAt = System.currentTimeMillis()

            if (job.scheduledToFinish) {
                futureJobFinish.planFinish(job, RicohPropManager.instance.pageProcessedFinishDelay(), null)
            }

            saveJob(job)

            job.accountSessionHandler?.apply {
                if (!isAllowed(job)) cancelJob(job)
            } ?: Logger.error("No session handler for job ${job.id} found; can't check policies")
        }
    }

    /**
     * Calls the base removal directly, so ActiveJobsListeners get no onJobRemoved.
     * convertTentativeJob's addJob still sends onJobAdded.
     */
    private fun removeTentativeJob(jobRecord: RicohJobRecord, wakeUp: Boolean) {
        super.removeActiveJob(jobRecord.id)
        if (wakeUp)
            PackageLink.getInstance().sendTerminalStatus()
    }

    private fun scanJobFinished() = preventLogout.scanJobFinished()

    private fun scanJobStarted() = preventLogout.scanJobStarted()

    /**
     * Only fills data that is missing, and only when EduPack is enabled and the user's session has
     * class data.
     */
    private fun setEduPackData(job: RicohJobRecord, userId: Int) = synchronized(JobRecordsManager.recordsLock) {
        if (job.eduPackData == null && PropManager.getInstance().isEduPack) {
            LoginSessionsManager.getInstance().getSessionByUserId(userId)?.eduPackClassManager?.eduPackData?.let {
                Logger.debug("Setting job's eduPack data: $it")
                job.eduPackData = it
            }
        }
    }

    /**
     * Sets the user and the last selected project, then the shared properties below.
     */
    private fun setInitialJobProperties(job: RicohJobRecord, userId: Int) {
        synchronized(JobRecordsManager.recordsLock) {
            job.myqUserId = userId
            job.projectId = ProjectsManager.getInstance().lastSelectedProject?.id
            setInitialJobProperties(job)
        }
    }

    /**
     * Takes the job, project and user ids from the parsed billing code.
     */
    private fun setInitialJobProperties(job: RicohJobRecord, code: MyqBillingCode) {
        synchronized(JobRecordsManager.recordsLock) {
            job.myqJobId = code.jobId
            job.projectId = code.projectId
            job.myqUserId = code.userId
            setInitialJobProperties(job)
        }
    }

    /**
     * The login session id comes from the account session handler when there is one, else from the
     * GUI session.
     */
    private fun setInitialJobProperties(job: RicohJobRecord) {
        synchronized(JobRecordsManager.recordsLock) {
            job.myqUserName = RicohLoginSessionsManager.instance.getSessionByUserId(job.myqUserId)?.userInfo?.user?.name
            job.setLoginSessionId(job.accountSessionHandler?.loginSessionId ?: getGuiSessionId())
            job.state = 65540 // initial job state flags
        }
    }

    /**
     * Creates a panel record under the legacy id with the event's label and marks it as legacy, so
     * later events with that label find it.
     */
    private fun startLegacyJob(userId: Int, event: DetectionEvent): RicohJobRecord {
        return synchronized(JobRecordsManager.recordsLock) {
            val type = getJobType(event)
            Logger.debug("Starting ${JobType.toString(type)} legacy job $userId based on a DetectionEvent")
            startPanelJob(getLegacyJobId(event), userId, type).apply {
                billingCodeLabel = event.billingCodeLabel
                isLegacy = true
            }
        }
    }

    /**
     * A tentative BOX_PRINT record is reused as HOST_PRINT under the code's job id; otherwise a
     * new record is made. EduPack data is taken from the session's pending job when it has an
     * externalId.
     */
    private fun startMyQPrintJob(labels: MyqBillingCode): RicohJobRecord {
        synchronized(JobRecordsManager.recordsLock) {
            val jobRecord = getTentativeJob(JobType.BOX_PRINT)?.also {
                // Turn the panel print tentative job into a MyQ print job.
                it.jobType = JobType.HOST_PRINT
                convertTentativeJob(it, labels.jobId)
            } ?: RicohJobRecord(JobType.HOST_PRINT, labels.jobId)
            setInitialJobProperties(jobRecord, labels)
            Logger.debug("Starting HOST_PRINT job $labels in session ${jobRecord.loginSessionId} based on a DetectionEvent")
            RicohLoginSessionsManager.instance.getSession(jobRecord.loginSessionId)?.
                getPendingJob(jobRecord.myqJobId)?.externalId?.apply {
                    jobRecord.eduPackData = EduPackData(this)
                }
            finalizeJobInitialization(jobRecord)
            return jobRecord
        }
    }

    /**
     * Reuses and renames a tentative record of the same type when one exists, so pages already
     * counted on it carry over.
     */
    private fun startPanelJob(jobId: String, userId: Int, type: Int): RicohJobRecord {
        synchronized(JobRecordsManager.recordsLock) {
            val jobRecord = getTentativeJob(type)?.let { convertTentativeJob(it, jobId) } ?: RicohJobRecord(type, jobId)
            setInitialJobProperties(jobRecord, userId)
            Logger.debug("Starting ${JobType.toString(type)} panel job $jobId under user $userId in session ${jobRecord.loginSessionId}")
            finalizeJobInitialization(jobRecord)
            return jobRecord
        }
    }

    /**
     * Each fax event gets a new record that is added, saved and finished immediately. A
     * non-numeric billing code charges user 0, and FAX_RX records get login session 0.
     */
    private fun chargeFaxJob(event: DetectionEvent) = synchronized(JobRecordsManager.recordsLock) {
        RicohJobRecord().also { jobRecord ->
            setInitialJobProperties(jobRecord, event.billingCode.toIntOrNull() ?: 0)
            jobRecord.jobType = getJobType(event)
            if (jobRecord.jobType == JobType.FAX_RX) {
                jobRecord.setLoginSessionId(0)
            }
            Logger.info("Starting ${JobType.toString(jobRecord.jobType)} $jobRecord based on a DetectionEvent")
            addJob(jobRecord)
            saveJob(jobRecord)
            processAndFinishFaxJob(event, jobRecord)
        }
    }

    /**
     * Finds a matching panel record or starts a legacy one, attaches EduPack data, then counts the
     * page.
     */
    private fun chargePanelJob(userId: Int, event: DetectionEvent) = synchronized(JobRecordsManager.recordsLock) {
        val job = getPanelJob(userId, event) ?: startLegacyJob(userId, event)
        setEduPackData(job, userId)
        processJob(job, event)
    }

    /**
     * The billing code's job id selects the record; a missing one is created through
     * startMyQPrintJob.
     */
    private fun chargeMyQPrintJob(billingCode: MyqBillingCode, event: DetectionEvent) = synchronized(JobRecordsManager.recordsLock) {
        processJob(getJob(billingCode.jobId) ?: startMyQPrintJob(billingCode), event)
    }

    /**
     * Removal has to happen before the id changes, because it is done by the old id. Re-adding
     * stores the record under newId and notifies listeners. The remote, legacy or panel label is
     * used only in the log.
     */
    private fun convertTentativeJob(jobRecord: RicohJobRecord, newId: String): RicohJobRecord {
        val jobType = when {
            jobRecord.type == JobType.HOST_PRINT -> "remote"
            jobRecord.isLegacy -> "legacy"
            else -> "panel"
        }
        Logger.debug("Converting ${jobRecord.id} job into $jobType ${JobType.toString(jobRecord.jobType)} $newId")
        removeTentativeJob(jobRecord, false)
        jobRecord.id = newId
        addJob(jobRecord)
        return jobRecord
    }

    /**
     * Null or unparseable text gives 0 and never throws.
     */
    private fun dateToMillis(format: SimpleDateFormat, time: String?): Long {
        return time?.let {
            try {
                format.parse(it)?.time
            } catch (e: Exception) {
                Logger.finer("Can't parse date '$it'")
                0L
            }
        } ?: 0
    }
}
