/*
 * Serializes print work: each request becomes PrintTask objects launched as coroutines, but a
 * single-permit semaphore lets only one run at a time. While a task waits or runs, its job ids and
 * the task itself sit in two concurrent maps that the query methods read and a completion handler
 * clears. start must be called before adding tasks, because it creates the scope.
 */
package cz.obranix.embedded.core.spooler.printqueue

import android.annotation.SuppressLint
import cz.obranix.embedded.core.CoreModule
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.event.CoreEvent
import cz.obranix.embedded.core.net.serverlink.ServerJobManager
import cz.obranix.embedded.core.session.LoginSession
import cz.obranix.embedded.core.session.LoginSessionsManager
import cz.obranix.embedded.core.session.Project
import cz.obranix.embedded.core.session.job.JobManager
import cz.obranix.embedded.core.session.job.PrintJob
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

/**
 * Class for asynchronous print jobs
 */
@SuppressLint("StaticFieldLeak")
open class PrintQueue(private val dispatcher: CoroutineDispatcher = Dispatchers.IO) : CoreModule {
    companion object {
        @JvmStatic
        lateinit var instance: PrintQueue
    }

    /**
     * Replaced by cleanQueue while other threads may launch into it, so reads must see the newest
     * scope.
     */
    @Volatile
    private lateinit var scope: CoroutineScope
    // Lets only one task print at a time
    private val semaphore = Semaphore(1)
    /**
     * Used as a concurrent set: each job id maps to itself.
     */
    internal val printingJobIds = ConcurrentHashMap<Any, Any>()
    internal val processingTasks = ConcurrentHashMap<String, PrintTask>()

    /**
     * Already complete, so callers can join it without waiting when there is nothing to print.
     */
    private fun completeJob(): CompletableJob = Job().apply { complete() }

    /**
     * task.execute is a plain blocking call, so cancelling the scope only stops tasks still
     * suspended in acquire, not one already printing.
     */
    private suspend fun executeTask(task: PrintTask) {
        semaphore.acquire()
        try {
            task.execute()
        } catch (e: Exception) {
            Logger.error("Error while printing job", e)
        } finally {
            semaphore.release()
        }
    }

    /**
     * Registers each task before launching it, so isJobPrinting and isSessionPrinting report it
     * while it still waits for the semaphore.
     */
    private fun launchTasks(tasks: List<PrintTask>): Job {
        val jobs = tasks.map { task ->
            task.jobIds.forEach {
                printingJobIds[it] = it
            }
            processingTasks[task.id] = task
            scope.launch { executeTask(task) }.apply {
                // Runs on normal end and on cancellation alike, so a cleaned queue also drops its
                // entries and hands the session back.
                invokeOnCompletion {
                    task.jobIds.forEach { printingJobIds.remove(it) }
                    processingTasks.remove(task.id)
                    if (task.session == LoginSessionsManager.getInstance().guiSession) {
                        CoreEvent.getInstance().invoke(2052)
                    } else LoginSessionsManager.getInstance().tryFinishSession(task.session)
                }
            }
        }
        // The returned job ends once every task of this request has ended; it lives in the same
        // scope, so cleanQueue cancels it too.
        return scope.launch { jobs.joinAll() }
    }

    fun addPrintTask(
            session: LoginSession,
            manager: JobManager,
            jobIds: List<Any>,
            project: Project?,
            changeProject: Boolean,
            properties: Map<String, Any>?
    ): Job {
        if (jobIds.isEmpty()) {
            return completeJob()
        }
        Logger.debug("Adding ${jobIds.size} job/s to the print queue.")
        val task = PrintTask(session, manager, jobIds, project, changeProject, properties)
        return launchTasks(listOf(task))
    }

    fun addPrintTask(
            session: LoginSession,
            jobs: List<PrintJob>,
            project: Project?,
            changeProject: Boolean,
            properties: Map<String, Any>?
    ): Job {
        if (jobs.isEmpty()) return completeJob()

        Logger.debug("Adding ${jobs.size} job/s to the print queue.")

        // Group jobs by manager
        val tasks = jobs.groupBy { it.manager }.map { (manager, jbs) ->
            PrintTask(session, manager, jbs.map { it.id }, project, changeProject, properties)
        }
        // Each manager gets its own task, so a request spanning three managers takes the semaphore
        // three separate times.
        return launchTasks(tasks)
    }

    fun addPrintAllTask(
            session: LoginSession,
            manager: JobManager,
            project: Project?,
            color: Boolean,
            bigFormat: Boolean
    ): Job {
        val task = PrintAllTask(session, manager, project, color, bigFormat)
        return launchTasks(listOf(task))
    }

    fun cleanQueue() {
        val outdatedScope = scope
        // The fresh scope is installed before the old one is cancelled, so tasks added from now on
        // are not caught by the cancel.
        scope = CoroutineScope(dispatcher + SupervisorJob())
        outdatedScope.cancel(CancellationException("Queue cleaning after session termination"))
    }

    /**
     * ConcurrentHashMap.contains checks values; here they equal the keys.
     */
    fun isJobPrinting(jobId: Any): Boolean = printingJobIds.contains(jobId)

    fun isServerPrintAllPendingForSession(session: LoginSession): Boolean {
        if (processingTasks.values.isEmpty()) return false
        for (task in processingTasks.values) {
            // Matches the session by identity, not by id.
            if (task is PrintAllTask && task.manager is ServerJobManager && task.session === session) {
                return true
            }
        }
        return false
    }

    fun isSessionPrinting(sessionId: Long): Boolean {
        // Non-positive ids never match.
        if (sessionId <= 0) return false
        return processingTasks.values.any { it.session.id == sessionId }
    }

    override fun start() {
        scope = CoroutineScope(dispatcher + SupervisorJob())
    }

    override fun stop() {
        scope.cancel(CancellationException("PrintQueue stopped"))
    }
}
