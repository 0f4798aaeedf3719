package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.session.LoginSessionsManager
import cz.obranix.embedded.ricoh.core.session.job.RicohJobRecord
import cz.obranix.embedded.ricoh.job.log.dto.MachineLog

import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlin.math.min

/**
 * Helper class for finishing jobs with a certain delay.
 */
internal class FinishJobPlanner {

    /**
     * Guards both collections. All access to either of them, including cleanUp from executor
     * tasks, synchronizes on this map.
     */
    private val scheduledJobFutures: HashMap<String, ScheduledFuture<*>> = HashMap()

    // jobs whose planned finish may be canceled by cancelFinish(jobIds)
    private val cancellableJobFinishes: HashSet<String> = HashSet()

    /**
     * A single thread, so scheduled finishes run one at a time.
     */
    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)


    private fun cancelFuture(jobId: String, future: ScheduledFuture<*>) {
        Logger.debug("FinishLater: canceling job $jobId finish which was planned to happen in ${future.getDelay(TimeUnit.MILLISECONDS)}ms")
        // false: a finish that is already running is not interrupted.
        future.cancel(false)
    }

    /**
     * Plans [finish] for the job with the given [jobId] after [delay] in milliseconds, cancelling the plan it replaces.
     * When it has run, the job is cleaned up only if this plan was not replaced meanwhile. Callers hold the lock.
     */
    private fun schedule(jobId: String, delay: Long, finish: () -> Unit) {
        lateinit var future: ScheduledFuture<*>
        future = executor.schedule({
            finish()
            synchronized(scheduledJobFutures) {
                if (scheduledJobFutures[jobId] === future) {
                    cleanUp(jobId)
                }
            }
        }, delay, TimeUnit.MILLISECONDS)
        scheduledJobFutures.put(jobId, future)?.let { cancelFuture(jobId, it) }
    }

    private fun cleanUp(jobId: String) {
        synchronized(scheduledJobFutures){
            scheduledJobFutures.remove(jobId)
            cancellableJobFinishes.remove(jobId)
            Logger.debug("FinishLater: job $jobId is being cleaned up; scheduled jobs: ${scheduledJobFutures.keys}; cancellable jobs: $cancellableJobFinishes")
        }
    }

    /**
     * Cancels the planned finish of the provided [jobIds].
     * Only finishes planned as cancellable are canceled; the others are left untouched.
     *
     * @param jobIds The IDs of the jobs the finish of which should be canceled.
     */
    fun cancelFinish(jobIds: List<String>) {
        synchronized(scheduledJobFutures) {
            jobIds.forEach {
                // remove returns true only if the job was marked cancellable, so other planned
                // finishes stay scheduled.
                if (cancellableJobFinishes.remove(it)) {
                    scheduledJobFutures.remove(it)?.let { future -> cancelFuture(it, future) }
                }
            }
        }
    }

    /**
     * Cancels job finish for the provided [jobId].
     */
    fun cancelFinish(jobId: String) {
        synchronized(scheduledJobFutures) {
            // Cancels regardless of the cancellable mark.
            scheduledJobFutures.remove(jobId)?.let { cancelFuture(jobId, it) }
            cancellableJobFinishes.remove(jobId)
        }
    }

    /**
     * Plans the job with the given [jobId] to be finished after [finishDelay] in milliseconds, unless it is already
     * planned to be finished earlier or at the same time.
     *
     * @param jobId The ID of the job to be planned to finish.
     * @param cancellable Whether the planned finish can be canceled by [cancelFinish] with a list of job IDs.
     * @param finishDelay A delay in ms after which the job should be finished.
     */
    fun planFinish(jobId: String, cancellable: Boolean, finishDelay: Long) {
        synchronized(scheduledJobFutures) {
            val existingFuture = scheduledJobFutures[jobId]
            // Replaces only a later finish; an equal or earlier one is kept. For example, with
            // 3000 ms left, a request for 5000 ms is ignored and a request for 1000 ms
            // reschedules.
            if (existingFuture == null || (existingFuture.getDelay(TimeUnit.MILLISECONDS) > finishDelay )) {
                Logger.info("FinishLater (IDLE): job $jobId is being planned to finish in ${finishDelay}ms")
                schedule(jobId, finishDelay) {
                    Logger.debug("FinishLater: time is up; finishing job $jobId")
                    finishJob(jobId)
                }
                // The cancellable mark is only added here, never cleared, so an earlier mark
                // survives a replan.
                if (cancellable) {
                    cancellableJobFinishes.add(jobId)
                }
            }
        }
    }

    /**
     * Plans the pending job with the given [jobId] to be finished after [RicohPropManager.deviceIdleFinishDelay]
     * in milliseconds, replacing any finish planned for it before.
     *
     * @param jobId The ID of the pending job to be planned to finish.
     * @param cancellable Whether the planned finish can be canceled by [cancelFinish] with a list of job IDs.
     */
    fun planPendingJobFinish(jobId: String, cancellable: Boolean) {
        // Read outside the lock.
        val delay = RicohPropManager.instance.deviceIdleFinishDelay()

        Logger.info("FinishLater (IDLE): pending job $jobId is being planned to finish in ${delay}ms")

        synchronized(scheduledJobFutures) {
            // Always replaces any earlier plan for this job, even one that is due sooner.
            schedule(jobId, delay) {
                Logger.warning("FinishLater: the job failed to print; finishing pending job $jobId")
                LoginSessionsManager.getInstance().removePendingJob(jobId)
                RicohLoginSessionsManager.instance.tryFinishOpenSessions()
            }
            if (cancellable) {
                cancellableJobFinishes.add(jobId)
            }
        }
    }

    /**
     * Plans the provided [RicohJobRecord] to be finished after [finishDelay] in milliseconds, or earlier if a finish
     * is already planned for the same [RicohJobRecord.getIdAsString] with a shorter delay. When the time is up, the
     * job is finished only if its [RicohJobRecord.getLastPageProcessedAt] has not changed meanwhile.
     *
     * @param job The job to be planned to finish.
     * @param finishDelay A delay in ms after which the job should be finished.
     * @param log An optional [MachineLog] used to deduct jammed sheets before the job is finished; if null, jammed
     * sheets are deducted using a new job log.
     */
    fun planFinish(job: RicohJobRecord, finishDelay: Long, log: MachineLog?) {
        synchronized(scheduledJobFutures) {
            val existingFuture = scheduledJobFutures[job.getIdAsString()]
            // Keeps the earlier deadline. For example, with 2000 ms left and 5000 ms requested,
            // the job is rescheduled at 2000 ms.
            val delay = if (existingFuture == null)
                finishDelay
            else
                min(finishDelay, existingFuture.getDelay(TimeUnit.MILLISECONDS))

            Logger.info("FinishLater (JobLog): $job is being planned to finish in ${finishDelay}ms")

            // Captured before the delay so finishJob can tell whether pages were processed
            // meanwhile.
            val lastPageProcessedAt = job.lastPageProcessedAt // save this value as it is needed later
            schedule(job.getIdAsString(), delay) {
                finishJob(job, lastPageProcessedAt, log)
            }
        }
    }

    /**
     * Finishes the provided [jobRecord] if its [RicohJobRecord.getLastPageProcessedAt] still equals the saved
     * [lastPageProcessedAt]; otherwise the job seems to be still being printed and is skipped.
     *
     * @param jobRecord The job which is to be finished.
     * @param lastPageProcessedAt The value read when the finish was planned.
     * @param log An optional [MachineLog] used to deduct jammed sheets before the job is finished; if null, jammed
     * sheets are deducted using a new job log.
     */
    private fun finishJob(jobRecord: RicohJobRecord, lastPageProcessedAt: Long, log: MachineLog?) {
        // A changed timestamp means printing went on; the job is skipped and not rescheduled here.
        if (jobRecord.lastPageProcessedAt == lastPageProcessedAt) {
            Logger.debug("FinishLater: printing seems over; finishing $jobRecord")
            if (log != null) {
                Logger.debug("FinishLater: deducting jammed sheets using the original job log")
                // Sheets are deducted from the given log first; false then keeps finishJob from
                // deducting again with a new log.
                RicohJobRecordsManager.getInstance().deductJammedSheets(jobRecord, log) // tries to deduct sheets before finish
                RicohJobRecordsManager.getInstance().finishJob(jobRecord, false)
            }
            else {
                Logger.debug("FinishLater: deducting jammed sheets using a new job log")
                RicohJobRecordsManager.getInstance().finishJob(jobRecord, true)
            }
        } else {
            Logger.debug("FinishLater: time is up; but the job seems to be still being printed; skipping finishing $jobRecord")
        }
    }

    /**
     * Finishes the job with the given [jobId].
     */
    private fun finishJob(jobId: String) {
        Logger.debug("FinishLater: finishing job $jobId")
        RicohJobRecordsManager.getInstance().finishJob(jobId, true)
    }

    /**
     * Forgets all plans without canceling their futures, so already scheduled tasks still run.
     */
    fun cleanUp() {
        synchronized(scheduledJobFutures) {
            scheduledJobFutures.clear()
            cancellableJobFinishes.clear()
        }
    }
}
