/*
 * Sets the tab caption for the pressed tab view, then re-renders the job list and scrolls back to
 * its first row.
 */
package cz.obranix.embedded.ricoh.frontend

import android.view.View
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger

class SelectTabUpdateText(private val activity: JobListActivity, private val view: View) {
    suspend operator fun invoke() {
        // The view is compared against each tab view in turn; a view that matches none logs an
        // error and the caption shows the generic error string.
        activity.binding.joblistTabText.text = Language.Gui.str(when (view) {
            activity.binding.joblistTabReady -> "TAB_JOBS_READY"
            activity.binding.joblistTabFavorite -> "TAB_JOBS_FAVORITE"
            activity.binding.joblistTabPrinted -> "TAB_JOBS_PRINTED"
            activity.binding.joblistTabRoaming -> "TAB_JOBS_REMOTE"
            else -> {
                Logger.error("Unknown tab pressed " + view.id + " in session " + activity.session.id)
                "ERR_UNKNOWN_ERROR"
            }
        })
        activity.switchListOrText()
        activity.adapter.notifyDataSetChanged()

        //scroll to top
        activity.binding.joblist.setSelection(0)
    }
}
