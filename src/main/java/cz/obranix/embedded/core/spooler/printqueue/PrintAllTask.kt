/*
 * Print task carrying no job ids; it asks the manager to print every ready job of the session with
 * the color and big-format flags.
 */
package cz.obranix.embedded.core.spooler.printqueue

import cz.obranix.embedded.core.session.LoginSession
import cz.obranix.embedded.core.session.Project
import cz.obranix.embedded.core.session.job.JobManager

/**
 * Task printing all ready jobs of a session.
 */
internal class PrintAllTask(
    session: LoginSession,
    manager: JobManager,
    project: Project?,
    private val color: Boolean,
    private val bigFormat: Boolean
) : PrintTask(session, manager, emptyList(), project, false, null) {
    override fun executeInternal() {
        val item = manager.printAllReady(session, project, color, bigFormat)
        // A null item means nothing to wait for.
        item?.waitFinished()
    }
}
