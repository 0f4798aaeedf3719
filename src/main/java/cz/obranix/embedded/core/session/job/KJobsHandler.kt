/*
 * Adds coroutine printing on top of JobsHandler by turning job ids into tasks on the shared
 * PrintQueue. Jobs are read from jobsMap under jobsLock, kept only if accountSessionHandler allows
 * them, and split by whether ServerJobManager owns them; the resulting tasks are then awaited
 * together. The Async variants launch the same work in the session scope and return without
 * waiting.
 */
package cz.obranix.embedded.core.session.job

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.net.serverlink.ServerJobManager
import cz.obranix.embedded.core.session.KLoginSession
import cz.obranix.embedded.core.session.Project
import cz.obranix.embedded.core.spooler.LocalJobManager
import cz.obranix.embedded.core.spooler.RemoteJobManager
import cz.obranix.embedded.core.spooler.printqueue.PrintQueue
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

open class KJobsHandler(session: KLoginSession) : JobsHandler(session) {

    suspend fun printAllReady(project: Project?) {
        Logger.debug("Starting a PrintAll command.")
        // Local and remote managers are refreshed for the user first so the jobsMap rebuilt below
        // includes their current jobs.
        LocalJobManager.getInstance().refreshJobs(session.userInfo.user.username, 0, false)
        RemoteJobManager.getInstance().refreshJobs(session.userInfo.user.username, 0, false)

        val serverJobManager = ServerJobManager.getInstance()
        val jobs = ArrayList<PrintJob>()

        synchronized(jobsLock) {
            // Resetting viewId and rebuilding jobsMap inside the lock keeps the snapshot
            // consistent with other users of jobsLock.
            viewId = 0
            buildJobsMap()
            jobs.addAll(jobsMap.values.filter { it.manager != serverJobManager && session.accountSessionHandler.isAllowed(it) }) //server jobs are handled by the print-all task
        }
        logPrintAllReady(jobs)
        val localTask = PrintQueue.instance.addPrintTask(session, jobs, project, false, null)
        // Server jobs are excluded from the local list because this separate print-all task
        // handles them through the ServerJobManager.
        val serverTask = PrintQueue.instance.addPrintAllTask(session, serverJobManager, project, true, true)
        session.markForUpdate(true, true, true)

        // Suspends until both the local and the server task finish.
        joinAll(localTask, serverTask)
    }

    fun printAllReadyAsync(project: Project?) {
        session.scope.launch {
            printAllReady(project)
        }
    }

    fun printAsync(jobs: List<String?>?, project: Project?, changeProject: Boolean) = printAsync(jobs, project, changeProject, emptyMap())

    fun printAsync(jobs: List<String?>?, project: Project?, changeProject: Boolean, properties: Map<String, Any>?) {
        session.scope.launch {
            print(jobs, project, changeProject, properties)
        }
    }

    suspend fun print(jobs: List<String?>?, project: Project?, changeProject: Boolean) = print(jobs, project, changeProject, emptyMap())

    suspend fun print(jobs: List<String?>?, project: Project?, changeProject: Boolean, properties: Map<String, Any>?) {
        Logger.debug("Starting print for jobs [${jobs?.joinToString(" ")}].")
        val locals = ArrayList<PrintJob>()
        val server = ArrayList<PrintJob>()
        val serverJobManager = ServerJobManager.getInstance()
        // A null or empty id list selects every job in jobsMap; ids with no entry are dropped by
        // mapNotNull.
        synchronized(jobsLock) {
            (jobs?.takeIf { it.isNotEmpty() } ?: jobsMap.keys)
                    .mapNotNull { jobsMap[it] }
                    .filter { job -> session.accountSessionHandler.isAllowed(job) }
                    .forEach {
                        if (serverJobManager == it.manager) server.add(it)
                        else locals.add(it)
                    }
        }
        logPrint(locals, server)

        val localTask = PrintQueue.instance.addPrintTask(session, locals, project, changeProject, properties)
        // Both tasks are queued even when one of the lists is empty.
        val serverTask = PrintQueue.instance.addPrintTask(session, server, project, changeProject, properties)
        joinAll(localTask, serverTask)
    }
}
