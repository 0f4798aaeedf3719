/*
 * Fetches jobs via the activity first, then aligns the selected-jobs UI.
 */
package cz.obranix.embedded.ricoh.frontend

class JobEventListenerAction(private val activity: JobListActivity) {
    suspend operator fun invoke() {
        activity.getJobs()
        activity.alignSelectedJobsUI()
    }
}
