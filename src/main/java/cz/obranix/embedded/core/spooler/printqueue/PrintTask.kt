package cz.obranix.embedded.core.spooler.printqueue

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.session.LoginSession
import cz.obranix.embedded.core.session.Project
import cz.obranix.embedded.core.session.job.JobManager
import java.util.UUID

/**
 * Processing unit of the print queue for a single job manager.
 */
internal open class PrintTask(
    val session: LoginSession,
    val manager: JobManager,
    val jobIds: List<Any>,
    val project: Project?,
    private val changeProject: Boolean,
    /**
     * Additional job properties
     */
    val properties: Map<String, Any>?
) {
    /**
     * Random per instance; it is the task's key in processingTasks.
     */
    val id = UUID.randomUUID().toString()

    /**
     * Checks whether the task may start; returns false for early termination.
     */
    open fun canStart(): Boolean {
        // A session that ended while the task waited for the queue is not printed for.
        if (session.isFinished) {
            Logger.error("$this session no longer active, aborting.")
            return false
        }
        Logger.info("$this starting.")
        return true
    }

    /**
     * Executes the task. If there is a failure, log the exception.
     */
    fun execute() {
        if (!canStart()) return
        // Exceptions end here, so a failing task never stops the queue.
        try {
            executeInternal()
        } catch (e: Exception) {
            Logger.error("$this failed.", e)
        }
    }

    /**
     * Actual task implementation, rethrow exceptions and do not log them.
     */
    open fun executeInternal() {
        val item = manager.print(session, jobIds, project, changeProject, properties)
        // Waiting keeps the queue's single permit held until printing finishes, so the next task
        // cannot start early.
        item?.waitFinished()
    }

    override fun toString() =
            "PrintTask {manager ${manager.getUidHead()}, session ${session.id}, user '${session.userInfo.user.username}'" +
                    ", jobs '$jobIds'}"
}
