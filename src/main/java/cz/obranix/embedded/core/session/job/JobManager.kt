/*
 * Declares what a job source offers a login session: printing chosen jobs or all ready jobs as a
 * WorkItem, downloading and cancelling downloads, marking favorites, deleting, listing and
 * refreshing jobs. Most operations may throw any Exception, which callers must handle.
 */
package cz.obranix.embedded.core.session.job

import cz.obranix.embedded.core.WorkItem
import cz.obranix.embedded.core.session.LoginSession
import cz.obranix.embedded.core.session.Project

interface JobManager {
    @Throws(Exception::class)
    fun print(session: LoginSession, jobs: List<*>?, project: Project?, changeProject: Boolean, properties: Map<*, *>?): WorkItem
    @Throws(Exception::class)
    fun printAllReady(session: LoginSession, project: Project?, output: Boolean, delete: Boolean): WorkItem
    @Throws(Exception::class)
    fun download(session: LoginSession, jobs: List<*>?)
    @Throws(Exception::class)
    fun cancelDownload(session: LoginSession, jobs: List<*>?)
    @Throws(Exception::class)
    fun setFavorite(owner: String?, jobs: List<*>?, favorite: Boolean)
    @Throws(Exception::class)
    fun delete(session: LoginSession, jobs: List<*>?)
    fun getUidHead(): String
    /**
     * Both the returned list and its elements may be null.
     */
    fun getJobs(owner: String?, modeFilter: Int, refresh: Boolean, includeHidden: Boolean): List<PrintJob?>?
    @Throws(Exception::class)
    fun refreshJobs(userName: String, mode: Int, force: Boolean)
}
