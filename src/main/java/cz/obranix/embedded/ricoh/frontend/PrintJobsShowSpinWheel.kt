/*
 * Suspendable action that just shows the job list's spin wheel.
 */
package cz.obranix.embedded.ricoh.frontend

class PrintJobsShowSpinWheel(private val activity: JobListActivity) {
    suspend operator fun invoke() {
        activity.showSpinWheel()
    }
}
