/*
 * Shows the user's print jobs in a swipeable list and lets them select jobs to print, delete,
 * favourite, preview or edit. Choosing a tab sets selectedView. getJobs then fetches that view
 * from the session's jobs handler on an IO coroutine and swaps the shared jobs list on the UI
 * thread before notifying the adapter. The selection lives in selectedJobs from the base class,
 * and every change ends in selectedJobsUpdated, which redraws the headers, buttons and cost. Both
 * lists are touched from IO coroutines, event callbacks and UI handlers, so code that iterates
 * them locks on the list itself. Job events, deletes and favourite changes reload the list and
 * then drop selected jobs that are no longer in it.
 */
package cz.obranix.embedded.ricoh.frontend

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.wdullaer.swipeactionadapter.SwipeActionAdapter
import com.wdullaer.swipeactionadapter.SwipeDirection
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.event.CoreEvent
import cz.obranix.embedded.core.net.serverlink.ServerJob
import cz.obranix.embedded.core.session.MenuAction
import cz.obranix.embedded.core.session.Project
import cz.obranix.embedded.core.session.job.PageFormat
import cz.obranix.embedded.core.session.job.PrintJob
import cz.obranix.embedded.core.session.payment.quota.QuotaSessionHandler
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.ActivityJobListBinding
import cz.obranix.embedded.ricoh.app.databinding.JoblistItemBinding
import cz.obranix.embedded.ricoh.core.RicohMsg
import java.util.Collections
import kotlinx.coroutines.Job

/**
 * Uses session, handler, sessionProjects, selectedJobs, selectedJobIds and selectedView from the
 * base class and overrides its print, recharge and account-status hooks.
 */
class JobListActivity : AccountSessionActivity() {

    lateinit var binding: ActivityJobListBinding
    /**
     * Replaced wholesale by getJobs, and the adapter reads rows from it by position. A
     * synchronizedList only guards single calls, so iteration and clear-plus-add pairs lock on the
     * list.
     */
    val jobs: MutableList<PrintJob> = Collections.synchronizedList(mutableListOf())
    /**
     * Built before onCreate; onCreate wraps it in a SwipeActionAdapter, and that wrapper is what
     * the ListView holds.
     */
    val adapter = JobListAdapter(this)

    /**
     * Redraws the rows after the refresh so their checkboxes clear too; used by back, by the
     * preview's OK result and by the options screen's OK result.
     */
    internal fun clearSelectedJobs() {
        selectedJobs.clear()
        selectedJobsUpdated()
        adapter.notifyDataSetChanged()
    }

    private fun enablePrintButton() {
        binding.actionPrint.isEnabled = noProhibitedJobSelected()
    }

    /**
     * An empty selection gives true, so the print button is enabled whenever nothing prohibited is
     * selected; updateCost tightens this with canPrint when jobs are selected.
     */
    private fun noProhibitedJobSelected() = synchronized(selectedJobs) { selectedJobs.none { it.isProhibited } }

    /**
     * An empty selection counts as all favourite, so the button shows the unfavourite icon and
     * updateFavorites(view) would then pass false.
     */
    private fun getAreAllSelectedFavorite() = synchronized(selectedJobs) { selectedJobs.isEmpty() || selectedJobs.all { it.isFavorite } }

    /**
     * Removes selected jobs that are no longer listed and reports whether any were removed. It
     * locks selectedJobs, then jobs only for the copy, which is the same order as selectAll.
     * Example: selection {A, B} and jobs [B, C] give toRemove {A}, the selection becomes {B}, and
     * it returns true.
     */
    private fun alignSelectedJobs(): Boolean {
        return synchronized(selectedJobs) {
            val toRemove = HashSet(selectedJobs)
            toRemove.removeAll(synchronized(jobs) { jobs.toSet() })
            selectedJobs.removeAll(toRemove)
            toRemove.isNotEmpty()
        }
    }

    /**
     * Runs off the UI thread. It selects the current view in the jobs handler, fetches that view's
     * jobs, then clears, refills and notifies inside one UI block. Any exception is logged and the
     * previous list stays on screen.
     */
    suspend fun getJobs() {
        try {
            val jobsHandler = session.jobsHandler
            jobsHandler.selectView(selectedView, true)
            val jobs = jobsHandler.getJobs(null) as MutableList<PrintJob>
            session.withUI {
                synchronized(this@JobListActivity.jobs) {
                    this@JobListActivity.jobs.clear()
                    this@JobListActivity.jobs.addAll(jobs)
                }
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            Logger.error("Exception when getting jobs in session ${session.id}", e)
        }
    }

    fun getPageFormat(job: PrintJob): String {
        return PageFormat.toString(job.format)
    }

    /**
     * Returns the cost followed by a bullet separator. It returns an empty string when costs are
     * hidden or the cost is exactly 0.0, so free jobs show no cost part.
     */
    fun formatCost(job: PrintJob): String {
        val cost = job.getCost(session, false)
        return if (handler.isDisplayCost() && cost != 0.0) Language.instance.formatCredit(cost) + " • " else ""
    }

    /**
     * Adds a project part only when projects are enabled. A project with id 0 shows the no-project
     * label, and a null project shows the unknown label.
     */
    fun formatProjectName(job: PrintJob): String {
        return if (sessionProjects.isProjectsEnabled) {
            job.project?.let {
                " • ${if (it.id == 0) Language.Gui.str("LBL_NO_PROJECT") else it.name}"
            } ?: " • ${Language.Gui.str("LBL_PROJECT_UNKNOWN")}"
        } else ""
    }

    /**
     * Only a ServerJob has a site; other jobs, and server jobs with a null or empty site, give an
     * empty string.
     */
    fun formatSiteName(job: PrintJob) = (job as? ServerJob)?.let { if (it.site.isNullOrEmpty()) "" else " • ${it.site}" } ?: ""

    /**
     * This job-history policy decides whether the printed and favourite tabs and the favourite
     * button are shown, and whether a normal left swipe favourites or deletes.
     */
    private fun keepJobsForReprint() = session.userInfo.printerData.policies.isAllowJobHistory

    private fun switchFavUnfav() {
        binding.actionFav.setImageResource(if (getAreAllSelectedFavorite()) R.drawable.jobs_btn_unfav else R.drawable.jobs_btn_fav)
    }

    /**
     * With no selection the tabs are shown; otherwise the action header with the count is shown.
     * Options need exactly one server job, preview needs exactly one job that has a preview, and
     * favourite needs every selected job to be a server job.
     */
    private fun switchHeaders() {
        if (selectedJobs.isEmpty()) {
            binding.tabsHeader.visibility = View.VISIBLE
            binding.actionHeader.visibility = View.INVISIBLE
        } else {
            binding.tabsHeader.visibility = View.INVISIBLE
            binding.actionHeader.visibility = View.VISIBLE
            binding.joblistSelectedText.text = Language.Gui.str("LBL_SELECTED") + ": ${selectedJobs.size}"
            val onlyServerJobs = onlyServerJobsSelected()
            binding.actionOptions.isEnabled = selectedJobs.size == 1 && onlyServerJobs
            binding.actionPreview.isEnabled = selectedJobs.size == 1 && selectedJobs.first().isPreview
            binding.actionFav.isEnabled = onlyServerJobs
        }
    }

    fun switchListOrText() {
        if (jobs.isEmpty()) {
            binding.joblist.visibility = View.GONE
            binding.emptyList.visibility = View.VISIBLE
        } else {
            binding.joblist.visibility = View.VISIBLE
            binding.emptyList.visibility = View.GONE
        }
    }

    /**
     * Every reload goes through here so the empty-list text follows the new contents.
     */
    private suspend fun updateJobs() {
        getJobs()
        session.withUI { switchListOrText() }
    }

    /**
     * Printing is allowed when the spend check passes, recharge is enabled or the handler is
     * quota-based, and only if no required project is missing. Example: check false with recharge
     * enabled and a valid project gives true.
     */
    private fun canPrint(check: Boolean) =
            (check || handler.isRechargeEnabled() || handler is QuotaSessionHandler) && !sessionProjects.noProjectWhenNeeded()

    /**
     * This is the single refresh after any selection change. Holding the selection lock keeps all
     * four updates on the same selection.
     */
    fun selectedJobsUpdated() {
        synchronized(selectedJobs) {
            switchFavUnfav()
            enablePrintButton()
            switchHeaders()
            updateCost()
        }
    }

    /**
     * With nothing selected, the account status is shown in place of a cost. Otherwise the
     * selection's resources are checked with the handler, and the label shows either the
     * missing-project message or, when costs are displayed, the cost at level 1 if affordable or
     * level 3 if not. With neither, the label is hidden. The print button set here overrides
     * enablePrintButton, which runs just before it.
     */
    private fun updateCost() {
        val ids = selectedJobIds
        if (ids.isEmpty()) {
            updateAccountStatus()
        } else {
            val resources = synchronized(selectedJobs) { session.jobsHandler.getJobResources(selectedJobs) }
            val check = handler.canSpend(resources, 10)
            binding.selectedCost.visibility = (sessionProjects.noValidProject ?: if (handler.isDisplayCost()) RicohMsg(Language.Msg(Language.Gui.str("LBL_COST") + " " + Language.instance.formatCredit(resources.amount), if (check) 1 else 3)) else null)?.let {
                it.updateTextView(binding.selectedCost, false)
                View.VISIBLE
            } ?: View.GONE
            binding.actionPrint.isEnabled = canPrint(check) && noProhibitedJobSelected()
        }
    }

    /**
     * An empty selection counts as true.
     */
    private fun onlyServerJobsSelected(): Boolean {
        return synchronized(selectedJobs) { selectedJobs.isEmpty() || selectedJobs.all { it is ServerJob } }
    }

    fun hideSpinWheel() {
        binding.spinWheel.root.visibility = View.GONE
    }

    fun showSpinWheel() {
        binding.spinWheel.root.visibility = View.VISIBLE
    }

    /**
     * With a selection, back only clears it; the screen finishes only when nothing is selected.
     */
    fun backButtonPressed(view: View?) {
        if (selectedJobs.isEmpty()) {
            finish()
        } else {
            clearSelectedJobs()
        }
    }

    /**
     * Continues the print flow only when the recharge was started for the print-jobs action.
     */
    override fun creditRecharged(check: Int) {
        if (check == MenuAction.PRINT_JOBS) selectProjectAndPrintJobs()
    }

    /**
     * The Yes listener reads selectedJobIds when clicked. A swipe calls this with a null view
     * after adding the swiped job to the selection only for this action, so No clears the
     * selection again; from the button, No keeps it.
     */
    fun deleteJobs(view: View?) {
        openPopUp(
                Language.Gui.str("MSG_DELETE"),
                AlertActivity.PopUpButton(
                        Language.Gui.str("BTN_YES"), listener = View.OnClickListener { deleteJobs(selectedJobIds) }
                ),
                AlertActivity.PopUpButton(
                        Language.Gui.str("BTN_NO"), listener = View.OnClickListener { if (view == null) selectedJobs.clear() }
                )
        )
    }

    /**
     * The credit label is left out while a needed project is missing; the second slot is always
     * null.
     */
    override fun getAccountStatusView() = arrayOf(if (sessionProjects.noProjectWhenNeeded()) null else binding.creditAmount, null)

    /**
     * Reads the first selected job; switchHeaders enables preview only when exactly one job is
     * selected. The current print-button state is passed along.
     */
    fun openJobPreview(view: View) {
        val jobId = selectedJobs.first().uid
        val intent = Intent(baseContext, JobPreviewActivity::class.java)
        intent.putExtra("jobUid", jobId)
        intent.putExtra("selectedView", selectedView)
        intent.putExtra("IS_PRINT_ENABLED", binding.actionPrint.isEnabled)
        // Handled in onActivityResult, together with the preview's result codes.
        startActivityForResult(intent, REQUEST_JOB_PREVIEW)
    }

    /**
     * switchHeaders enables options only for a single server job.
     */
    fun openJobOptionsDialog(view: View?) {
        val jobId = selectedJobs.first().uid
        val intent = Intent(baseContext, JobOptionsActivity::class.java)
        intent.putExtra("jobUid", jobId)
        intent.putExtra("selectedView", selectedView)
        startActivityForResult(intent, REQUEST_JOB_OPTIONS)
    }

    /**
     * The tapped view's tag holds its PrintJob, and the prohibited reason is shown at level 3.
     */
    fun openProhibitedDialog(view: View) {
        showMessage(Language.Msg((view.tag as PrintJob).prohibitedMessage, 3))
    }

    /**
     * For the preview, OK clears the selection and print stores the job for onResume. Delete and
     * favourite act only on the returned id, whatever else is selected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_JOB_PREVIEW) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    clearSelectedJobs()
                }
                RESULT_PRINT_JOB -> {
                    val jobId = data?.getStringExtra("jobUid")
                    if (jobId != null) {
                        jobToBePrinted = session.jobsHandler.getJobById(jobId)
                    }
                }
                RESULT_DELETE_JOB -> {
                    val jobId = data?.getStringExtra("jobUid")
                    if (jobId != null) {
                        deleteJobs(listOf(jobId))
                    }
                }
                RESULT_UPDATE_JOB_FAVORITE -> {
                    // A missing extra gives false, so the job is unfavourited.
                    val isFavorite: Boolean = data?.getBooleanExtra("IS_FAVORITE", false) ?: false
                    val jobId = data?.getStringExtra("jobUid")
                    if (jobId != null) {
                        updateFavorites(listOf(jobId), isFavorite)
                    }
                }
            }

        }

        if (requestCode == REQUEST_JOB_OPTIONS && resultCode == Activity.RESULT_OK) {
            clearSelectedJobs()
        }
        // A print from the options screen came while this screen was paused, without its job
        // listener: the list is read again.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_JOB_PREVIEW || requestCode == REQUEST_JOB_OPTIONS)) session.launchIO { updateJobs() }
    }

    /**
     * Stops when the base class is already finishing, leaving binding unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        binding = ActivityJobListBinding.inflate(layoutInflater)

        binding.emptyList.text = Language.Gui.str("LBL_NO_JOBS")

        // The lambda's adapter shadows the field and refers to the swipe wrapper.
        binding.joblist.adapter = SwipeActionAdapter(adapter).also { adapter ->
            adapter.setListView(binding.joblist)
            // shouldDismiss returns false below, so swiped rows stay in place, and each action
            // works through the selection instead.
            adapter.setFadeOut(false)
            adapter.setDimBackgrounds(false)
            adapter.setFixedBackgrounds(false)
            adapter.setSwipeActionListener(object : SwipeActionAdapter.SwipeActionListener {

                // Each swiped job is added to the selection before its action, so the delete,
                // favourite and print paths all act on the selection. Far left always deletes,
                // normal left favourites when history is kept and deletes otherwise, and either
                // right swipe goes to recharge and print.
                override fun onSwipe(positions: IntArray, directions: Array<SwipeDirection>) {
                    synchronized(selectedJobs) {
                        positions.zip(directions).forEach {
                            selectedJobs.add(jobs[it.first])
                            when (it.second) {
                                SwipeDirection.DIRECTION_FAR_LEFT -> deleteJobs(null)
                                SwipeDirection.DIRECTION_NORMAL_LEFT -> {
                                    if (keepJobsForReprint())
                                        // The swiped job is the whole selection, so this sets it
                                        // as favourite unless it already is one.
                                        this@JobListActivity.updateFavorites(null)
                                    else deleteJobs(null)
                                }
                                SwipeDirection.DIRECTION_FAR_RIGHT, SwipeDirection.DIRECTION_NORMAL_RIGHT -> rechargeCreditSelectProjectAndPrintJobs(null)
                                else -> Logger.error("Internal error; unknown swipe direction: ${it.second} in session ${session.id}")
                            }
                        }
                    }
                }

                override fun shouldDismiss(position: Int, direction: SwipeDirection): Boolean {
                    return false
                }

                // Swipes are offered only when nothing is selected, which makes the selection
                // built in onSwipe exactly the swiped job. A right swipe is offered only for an
                // in-range position whose job alone passes canPrint; left swipes are always
                // offered.
                override fun hasActions(position: Int, direction: SwipeDirection): Boolean {
                    return if (selectedJobs.isEmpty()) when (direction) {
                        SwipeDirection.DIRECTION_FAR_RIGHT, SwipeDirection.DIRECTION_NORMAL_RIGHT -> if (position < jobs.size) canPrint(handler.canSpend(session.jobsHandler.getJobResources(setOf(jobs[position])), 10)) else false
                        else -> true
                    } else false
                }

                override fun onSwipeStarted(listView: ListView?, position: Int, direction: SwipeDirection?) {}

                override fun onSwipeEnded(listView: ListView?, position: Int, direction: SwipeDirection?) {}

            })

            adapter.addBackground(SwipeDirection.DIRECTION_FAR_LEFT, R.layout.joblist_item_delete)
            // This background must follow the same policy that onSwipe uses to choose between
            // favourite and delete.
            adapter.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, if (keepJobsForReprint()) R.layout.joblist_item_fav else R.layout.joblist_item_delete)
            adapter.addBackground(SwipeDirection.DIRECTION_FAR_RIGHT, R.layout.joblist_item_print)
            adapter.addBackground(SwipeDirection.DIRECTION_NORMAL_RIGHT, R.layout.joblist_item_print)
        }

        // Toggles the tapped job. The row's tag is its item binding, so select recolours it
        // directly, and the refresh runs under the same lock.
        binding.joblist.setOnItemClickListener { _, view, position, _ ->
            synchronized(selectedJobs) {
                val job = binding.joblist.getItemAtPosition(position) as PrintJob
                val contains = selectedJobs.contains(job)
                select(view.tag as JoblistItemBinding, !contains)
                if (contains) selectedJobs.remove(job) else selectedJobs.add(job)
                selectedJobsUpdated()
            }
        }
        // Starts on the ready tab, view 0.
        selectTab(binding.joblistTabReady)
        setContentView(binding.root)
    }

    /**
     * Used by the print button, the right swipe and the job stored by the preview; the selection's
     * resources go to the base class overload.
     */
    fun rechargeCreditSelectProjectAndPrintJobs(view: View?) {
        rechargeCreditSelectProjectAndPrintJobs(session.jobsHandler.getJobResources(selectedJobs))
    }

    /**
     * The ids are read once before launching, so the selection as it stands now is what gets
     * printed. Printing is disabled and the spinner shown during the call. finally hides the
     * spinner and re-enables the button from the prohibited check, after success or failure.
     */
    override suspend fun printJobs(project: Project?) {
        if (selectedJobIds.isEmpty()) {
            Logger.debug("Asked to print an empty list of jobs; ignoring")
            return
        }
        val ids = selectedJobIds
        session.launchIO {
            try {
                session.withUI {
                    binding.actionPrint.isEnabled = false; binding.spinWheel.root.visibility = View.VISIBLE
                }
                session.jobsHandler.print(ids, project, false)
            } catch (e: Exception) {
                Logger.error("Unable to print jobs: $ids in session ${session.id}", e)
                showMessage(Language.Msg(Language.Gui.str("MSG_DIALOG_FAILED") + "\n${e.message}", 3))
            } finally {
                session.withUI {
                    binding.spinWheel.root.visibility = View.GONE
                    enablePrintButton()
                }
            }
        }
    }

    /**
     * Paired with the add in onResume, so only a resumed screen reloads on job events.
     */
    override fun onPause() {
        super.onPause()
        CoreEvent.getInstance().removeEventListener(jobEventListener)
    }

    /**
     * Tab and button visibility are re-read from the policies on every resume. A job the preview
     * asked to print is selected and printed here, after the listener is back.
     */
    override fun onResume() {
        super.onResume()
        binding.joblistTabPrinted.visibility = if (keepJobsForReprint()) View.VISIBLE else View.GONE
        binding.joblistTabFavorite.visibility = if (keepJobsForReprint()) View.VISIBLE else View.GONE
        binding.actionFav.visibility = if (keepJobsForReprint()) View.VISIBLE else View.GONE
        binding.joblistTabRoaming.visibility = if (session.userInfo.printerData.policies.isAllowRemoteJobs) View.VISIBLE else View.GONE
        binding.actionPreview.visibility = if (PropManager.instance.isJobPreviewEnabled) View.VISIBLE else View.GONE
        CoreEvent.getInstance().addEventListener(jobEventListener)
        jobToBePrinted?.let {
            selectedJobs.add(it)
            jobToBePrinted = null
            rechargeCreditSelectProjectAndPrintJobs(null)
        }
    }

    /**
     * Set only by the preview's print result; onResume consumes it and clears it.
     */
    private var jobToBePrinted: PrintJob? = null

    // Reloads the list when any of the job-related event flags (2060) is fired
    private val jobEventListener = CoreEvent.CoreEventListenerBase { event ->
        if (Utils.isAnyFlagSet(event, 2060)) session.launchIO {
            // After the reload, selected jobs that are gone from the new list are dropped.
            updateJobs()
            alignSelectedJobsUI()
        }
    }

    /**
     * selectedView is set before the reload because getJobs reads it, and an unknown view falls
     * back to ready. The favourite tab hides the tab text, and the printed and favourite tabs hide
     * delete. The spinner is hidden in finally even when loading fails.
     */
    fun selectTab(view: View) = session.launchIO {
        try {
            session.withUI { binding.spinWheel.root.visibility = View.VISIBLE }
            // view ids: 0 ready, 1 favorite, 2 printed, 3 roaming
            selectedView = when (view) {
                binding.joblistTabReady -> 0
                binding.joblistTabFavorite -> 1
                binding.joblistTabPrinted -> 2
                binding.joblistTabRoaming -> 3
                else -> {
                    Logger.error("Unknown tab pressed ${view.id} in session ${session.id}")
                    0
                }
            }
            updateJobs()
            session.withUI {
                if (view == binding.joblistTabFavorite) binding.joblistTabText.visibility = View.GONE else binding.joblistTabText.visibility = View.VISIBLE
                if (view == binding.joblistTabPrinted || view == binding.joblistTabFavorite) binding.actionDelete.visibility = View.GONE else binding.actionDelete.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            Logger.error("Unable to select tab $selectedView in session ${session.id}", e)
        } finally {
            session.withUI { binding.spinWheel.root.visibility = View.GONE }
        }
    }

    /**
     * Changes only the row's look; the caller updates selectedJobs.
     */
    fun select(binding: JoblistItemBinding, check: Boolean) {
        binding.jobCheckbox.isChecked = check
        val textColor = ContextCompat.getColor(this, if (check) R.color.dialog_text else R.color.black)
        binding.jobName.setTextColor(textColor)
        binding.jobOwner.setTextColor(textColor)
    }

    /**
     * Toggles everything: if all listed jobs are already selected the selection is cleared,
     * otherwise all are added. It locks the selection before jobs, as alignSelectedJobs does.
     * Example: jobs [A, B] with {A} selected gives {A, B}, and running it again gives an empty
     * selection.
     */
    fun selectAll(view: View?) = try {
            showSpinWheel()
            synchronized(selectedJobs) {
                synchronized(jobs) {
                    if (selectedJobs.containsAll(jobs)) selectedJobs.clear() else selectedJobs.addAll(jobs)
                }
            }
            selectedJobsUpdated()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            Logger.error("Unable to select all jobs: $selectedJobIds in session ${session.id}", e)
        } finally {
            hideSpinWheel()
        }

    /**
     * Shows the handler's print message in the credit label, or the missing-project message in its
     * place. When there is no message, the label is left as it was.
     */
    override fun updateAccountStatus() {
        session.launchUI {
            try {
                handler.getPrintMessage()?.let { message ->
                    binding.creditAmount.visibility = View.VISIBLE
                    (sessionProjects.noValidProject
                            ?: formatMessage(message)).updateTextView(binding.creditAmount, false)
                }
            } catch (e: Exception) {
                Logger.error("Unable to update credit/quota status in session ${session.id}", e)
            }
        }
    }

    /**
     * The print button is always re-evaluated, while the full refresh and the row redraw happen
     * only when jobs were dropped.
     */
    internal suspend fun alignSelectedJobsUI() {
        val aligned = alignSelectedJobs()
        session.withUI {
            enablePrintButton()
            if (aligned) {
                selectedJobsUpdated()
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Makes every selected job a favourite unless all of them already are, in which case all are
     * unfavourited.
     */
    fun updateFavorites(view: View?) = updateFavorites(selectedJobIds, !getAreAllSelectedFavorite())

    /**
     * The ids come from the caller, before the alignment below. The list is reloaded in finally
     * after success or failure.
     */
    private fun updateFavorites(ids: List<String>, check: Boolean) = session.launchIO {
        try {
            session.withUI {
                binding.actionPrint.isEnabled = false; binding.spinWheel.root.visibility = View.VISIBLE
            }
            alignSelectedJobs()
            session.jobsHandler.setFavorite(ids, check)
        } catch (e: Exception) {
            Logger.error("Unable to update favorites: $ids in session ${session.id}", e)
            showMessage(Language.Msg(Language.Gui.str("MSG_DIALOG_FAILED") + "\n${e.message}", 3))
        } finally {
            updateJobs()
            session.withUI {
                binding.spinWheel.root.visibility = View.GONE
                enablePrintButton()
            }
        }
    }

    /**
     * Called from the delete confirmation with the selection and from the preview with a single
     * id.
     */
    private fun deleteJobs(ids: List<String>) {
        session.launchIO {
            try {
                session.withUI { binding.spinWheel.root.visibility = View.VISIBLE }
                session.jobsHandler.delete(ids)
            } catch (e: Exception) {
                Logger.error("Unable to delete jobs: $ids in session ${session.id}", e)
                showMessage(Language.Msg(Language.Gui.str("MSG_DIALOG_FAILED") + "\n${e.message}", 3))
            } finally {
                // Reloads after both success and failure. The server's announcement of a job this
                // session deleted raises no job event, so the selection is aligned here.
                updateJobs()
                alignSelectedJobsUI()
                session.withUI { binding.spinWheel.root.visibility = View.GONE }
            }
        }
    }
}
