/*
 * Clears the activity's selected jobs, then hides its spin wheel.
 */
package cz.obranix.embedded.ricoh.frontend

class PrintJobsClearAndHide(private val activity: JobListActivity) {
    suspend operator fun invoke() {
        activity.clearSelectedJobs()
        activity.hideSpinWheel()
    }
}
