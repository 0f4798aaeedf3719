/*
 * Suspendable action that just hides the job list's spin wheel.
 */
package cz.obranix.embedded.ricoh.frontend

class DeleteJobsHideSpinWheel(private val activity: JobListActivity) {
    suspend operator fun invoke() {
        activity.hideSpinWheel()
    }
}
