/*
 * Refreshes the job list screen: tells the activity of a selection change only when flagged, then
 * redraws list rows.
 */
package cz.obranix.embedded.ricoh.frontend

class AlignSelectedJobsUiAction(private val selectedJobsChanged: Boolean, private val activity: JobListActivity) {
    suspend operator fun invoke() {
        if (selectedJobsChanged) {
            activity.selectedJobsUpdated()
        }
        activity.switchListOrText()
        activity.adapter.notifyDataSetChanged()
    }
}
