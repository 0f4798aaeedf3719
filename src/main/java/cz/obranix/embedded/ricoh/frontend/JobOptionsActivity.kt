/*
 * Shows and edits the release options of one print job. receiveDialog finds the job by the id in
 * the intent, wraps it in a CostCalculatingJob for cost estimates and fetches its property dialog
 * from the server. initListView then binds the fields to an adapter whose value changes feed
 * applyJobOptions. Each change copies the copies, color and duplex values into the job, recomputes
 * the cost line and marks the options as changed, so leaving asks for confirmation. Printing first
 * validates the fields, then goes through recharge and project selection, sends every field and
 * leaves.
 */
package cz.obranix.embedded.ricoh.frontend

import android.view.View
import android.widget.BaseAdapter
import android.widget.TextView
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.gui.dialog.Dialog
import cz.obranix.embedded.core.net.serverlink.ServerApi
import cz.obranix.embedded.core.session.MenuAction
import cz.obranix.embedded.core.session.Project
import cz.obranix.embedded.core.session.job.CostCalculatingJob
import cz.obranix.embedded.core.session.payment.quota.QuotaSessionHandler
import cz.obranix.embedded.ricoh.core.RicohMsg
import cz.obranix.embedded.ricoh.frontend.dialog.DialogActivity
import cz.obranix.embedded.ricoh.frontend.dialog.DialogAdapter
import java.io.IOException

open class JobOptionsActivity : DialogActivity() {
    /**
     * Set by every applyJobOptions and cleared only after a print is sent. While it is true,
     * leaveDialog asks before leaving.
     */
    private var optionsChanged = false
    /**
     * Initialized only in receiveDialog, and only on the pass where no dialog exists yet.
     */
    private lateinit var job: CostCalculatingJob

    @Throws(IOException::class)
    override fun receiveDialog() {
        // The job is loaded only once. When a dialog is already present, the job, selection and
        // selected view are left untouched.
        if (dialog == null) {
            val jobId: String? = intent.getStringExtra(JOB_UID)
            // If no job matches the id, an IOException is thrown and nothing is added to selectedJobs.
            session.jobsHandler.getJobById(jobId)?.let {
                job = CostCalculatingJob(it)
                selectedJobs += it
            } ?: throw IOException("No job matches id $jobId")
            selectedView = intent.getIntExtra(SELECTED_VIEW, 0)
            dialog = ServerApi.getInstance().getJobProperties(session, jobId)

        }
    }

    override fun initListView(dialog: Dialog) {
        adapter = DialogAdapter(session, dialog, baseContext, layoutInflater, object : DialogAdapterActionsImpl() {
            override fun uponValueChanged() {
                applyJobOptions()
            }
        })
        // Without a valid project, printing is disabled and the project's own message fills the
        // status line.
        sessionProjects.noValidProject?.let {
            binding.actionPrint.isEnabled = false
            binding.accountStatus.visibility = View.VISIBLE
            it.updateTextView(binding.accountStatus, false)
        }
        updateJobCost()
    }

    override fun switchAdapters(showListOrText: Int, adapter: BaseAdapter) {
        binding.dialogOptions.setAdapter(adapter)
        binding.actionPrint.visibility = showListOrText
    }

    /**
     * Only a recharge granting PRINT_JOBS continues into project selection and printing.
     */
    override fun creditRecharged(permissions: Int) {
        if (permissions == MenuAction.PRINT_JOBS) {
            this.selectProjectAndPrintJobs()
        }
    }

    override fun getAccountStatusView(): Array<TextView?> {
        return arrayOf(binding.accountStatus)
    }

    open fun applyJobOptions() {
        dialog?.let {
            // Keeps only the three cost-relevant options, keyed by release option, and a duplicate
            // key keeps its last value. For example, fields copies=2, color=mono and staple=on
            // give {copies=2, color=mono}.
            val changedOptions = it.fields.filter {
                field -> listOf("copies","color","duplex").contains(field.releaseOption)
            }.associate { it.releaseOption to it.value }
            job.applyOptions(changedOptions)
            updateJobCost()
            optionsChanged = true
        }
    }

    override suspend fun printJobs(project: Project?) {
        // Sends the whole field map, not only the three cost options. The flag is reset afterwards
        // so leaving skips the confirmation prompt; the screen leaves as confirmed.
        session.jobsHandler.print(selectedJobIds, project, false, dialog?.fields?.associate { it.releaseOption to it.value })
        optionsChanged = false
        // Calls the superclass leaveDialog directly, so this class's confirmation prompt is
        // skipped.
        session.launchUI {
            super@JobOptionsActivity.leaveDialog(true)
        }
    }

    override fun leaveDialog(forceLeave: Boolean) {
        // With changes pending it asks first. Only Yes leaves, and No does nothing further.
        if (optionsChanged) {
            val buttons = arrayOf(
                    AlertActivity.PopUpButton(Language.Gui.str("BTN_YES"), View.OnClickListener { super@JobOptionsActivity.leaveDialog(false) }),
                    AlertActivity.PopUpButton(Language.Gui.str("BTN_NO"), View.OnClickListener { }))
            openPopUp(Language.Gui.str("MSG_JOB_PROPERTIES_GO_BACK_ACTION"), *buttons)
        } else {
            super.leaveDialog(false)
        }
    }

    open fun printJobWithChangedOptions(v: View?) {
        if (validateJobOptions()) {
            rechargeCreditSelectProjectAndPrintJobs(v)
        }
    }

    private fun validateJobOptions(): Boolean {
        // Builds one "name: message" entry per field carrying a validation message. For example,
        // two bad fields give "A: x\n B: y", and any entry blocks printing.
        val errors = dialog?.fields?.filter { field -> field.invalidMessage != null }?.map {
            "${it.name}: ${it.invalidMessage}" }
        if (!errors.isNullOrEmpty()) {
            showMessage(Language.Msg(errors.reduce { acc, s -> "$acc\n $s" }, 3))
            return false
        } else {
            return true
        }
    }

    fun rechargeCreditSelectProjectAndPrintJobs(view: View?) {
        // Passes this job's resources into the shared recharge, project selection and print flow.
        rechargeCreditSelectProjectAndPrintJobs(job.getResources(session));
    }

    open fun updateJobCost() {
        if (handler.isDisplayCost) {
            val printMsgRaw = handler.printMessage
            // canSpend also decides whether the cost line shows at level 1 or level 3.
            val canPrint = handler.canSpend(job.getResources(session), 10)
            val printMsg = sessionProjects.noValidProject?.let { it } ?: RicohMsg(Language.Msg(
                    "${Language.Gui.str("LBL_COST")} ${Language.getInstance().formatCredit(job.getCost(session))}",
                    if (canPrint) 1 else 3))
            // Short credit still allows printing when recharge is enabled or the handler is
            // quota-based. Printing is disabled whenever a required project is missing.
            binding.actionPrint.isEnabled = (canPrint || (handler.isRechargeEnabled() || handler is QuotaSessionHandler))
                                            && !sessionProjects.noProjectWhenNeeded()
            // The raw print message and a bullet come before the cost only when a valid project
            // exists. Otherwise the project message stands alone.
            val accountStatus = if (sessionProjects.noValidProject == null) {
                (printMsgRaw?.toHtml()?.plus(" • ") ?: "") + printMsg.toHtml()
            } else {
                printMsg.toHtml()
            }

            RicohMsg(accountStatus).updateHtmlTextView(binding.accountStatus)
        }
    }

    override fun valueSelected(v: View) {
        super.valueSelected(v)
        // Picking a value counts as an option change, so it recosts the job and flags the screen
        // as changed.
        applyJobOptions()
    }
}
