package cz.obranix.embedded.ricoh.frontend

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.event.CoreEvent
import cz.obranix.embedded.core.net.dto.Resources
import cz.obranix.embedded.core.session.AccountInfo
import cz.obranix.embedded.core.session.MenuAction
import cz.obranix.embedded.core.session.payment.AccountSessionHandler
import cz.obranix.embedded.core.session.payment.credit.CreditSessionHandler
import cz.obranix.embedded.ricoh.core.RicohMsg

abstract class AccountSessionActivity : ProjectEnabledActivity() {
    /**
     * Account session handler.
     */
    lateinit var handler: AccountSessionHandler
        private set

    /**
     * Credit session handler.
     */
    var creditHandler: CreditSessionHandler? = null
        private set

    /**
     * Cached account info.
     */
    var accountInfo: AccountInfo? = null
        private set

    abstract fun getAccountStatusView(): Array<TextView?>

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here leaves handler unset, and so does a session without an account handler;
        // reading handler later then throws.
        if (isFinishing) return

        // creditHandler stays null unless the account handler is also a CreditSessionHandler.
        session.accountSessionHandler?.let { sessionHandler ->
            handler = sessionHandler
            (sessionHandler as? CreditSessionHandler)?.let {
                Logger.debug("Credit session handler present")
                creditHandler = it
            }
        }
    }

    private val coreEventListener = CoreEvent.CoreEventListenerBase { flags ->
        // Flag 256 signals a change of the account handler state
        if (Utils.isAnyFlagSet(flags, 256)) {
            updateAccountStatus()
            updateAccountInfo()
        }
    }

    public override fun onPause() {
        super.onPause()
        // Remove core event listener
        CoreEvent.getInstance().removeEventListener(coreEventListener)
    }

    /**
     * Status and info are refreshed before the listener is added, so the first view reflects the
     * current state even without an event.
     */
    public override fun onResume() {
        super.onResume()
        // Update status
        updateAccountStatus()
        updateAccountInfo()
        // Add core event listener
        CoreEvent.getInstance().addEventListener(coreEventListener)
    }

    open fun updateAccountStatus() {
        session.launchUI {
            try {
                // The index advances for null messages too, so message N always maps to status
                // view N; a null leaves that view as it was, and messages beyond the array are
                // skipped.
                var i = 0
                // Get the list of account session messages that shouldn't be null
                handler.getMessages().forEach { accountMessage ->
                    if (accountMessage != null) {
                        // Fetch available status view widget
                        getAccountStatusView().getOrNull(i)?.let { statusView ->
                            statusView.visibility = View.VISIBLE
                            formatMessage(accountMessage).updateTextView(statusView)
                        }
                    }
                    // Move index to fill next status view item
                    i++
                }
            } catch (ex: Exception) {
                Logger.error("Unable to update credit in session ${session.id}", ex)
            }
        }
    }

    private fun updateAccountInfo() {
        session.launchIO {
            // This runs on an IO coroutine, so accountInfo may still hold the previous value right
            // after onResume.
            accountInfo = handler.accountInfo
        }
    }

    private val separator  = " \u2022 "

    private val MAX_QUOTA_NAME_LENGTH = 80
    val MAX_QUOTA_TEXT_LENGHT = 50

    fun String.ellipsize(): String = ellipsize(MAX_QUOTA_TEXT_LENGHT)

    /**
     * A message without the separator is passed through unchanged. Otherwise only the name before
     * the first separator is ellipsized, to 80, and one following part is kept, e.g. "Quota • 5
     * pages" keeps "5 pages" as is.
     */
    fun formatMessage(message: Language.Msg): RicohMsg {
        // Split message to parts
        val messageParts = message.text.split (separator)
        return if (messageParts.size == 1) {
            RicohMsg(message)
        } else {
            val messageNameFormatted = messageParts[0].ellipsize(MAX_QUOTA_NAME_LENGTH)
            // Ellipsize the quota name and format output message
            val messageTextFormatted = messageNameFormatted + separator + messageParts[1]
            // The level is carried over from the original message.
            RicohMsg(messageTextFormatted, message.level, null)
        }
    }

    /**
     * Recharge credit or configure job options before.
     *
     * @param required Resources required by the job.
     */
    fun rechargeCreditSelectProjectAndPrintJobs(required: Resources) {
        when {
            handler.canSpend(required, 10) -> selectProjectAndPrintJobs()
            // The recharge screen gets menu action 3, which comes back to creditRecharged.
            handler.isRechargeEnabled -> rechargeCredit(MenuAction.PRINT_JOBS, required)
            else -> handler.showErrorMessage()
        }
    }

    fun AccountSessionHandler.showErrorMessage() {
        val errMsg = getErrorMessage()
        showMessage(errMsg)
    }

    open fun creditRecharged(menuAction: Int) {

    }

    fun rechargeCredit(menuAction: Int) {
        // Only menu action 2 attaches required resources; other actions pass null.
        rechargeCredit(menuAction, when (menuAction) {
            MenuAction.PRINT_ALL -> session.getJobsHandler().getPrintAllResources()
            else -> null
        })
    }

    /**
     * Start the credit recharge activity for result.
     *
     * @param menuAction Current menu action.
     * @param resources Resources required by the job.
     */
    fun rechargeCredit(menuAction: Int, resources: Resources?) {
        val rechargeIntent = Intent(baseContext, CreditRechargeActivity::class.java)
        rechargeIntent.putExtra("MENU_ACTION", menuAction)

        if (resources != null) {
            rechargeIntent.putExtra("REQUIRED_RESOURCES", resources)
        }

        startActivityForResult(rechargeIntent, RECHARGE_CREDIT)
    }

    /**
     * Started without a result, so creditRecharged is never called for this recharge.
     */
    fun rechargeCredit() {
        val rechargeIntent = Intent(baseContext, CreditRechargeActivity::class.java)

        startActivity(rechargeIntent)
    }

    /**
     * Handle special recharge cases.
     *
     * @param requestCode Request code.
     * @param resultCode  Result code.
     * @param intent      Result intent.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // A missing intent or extra yields menu action 0.
                RECHARGE_CREDIT -> creditRecharged(intent?.getIntExtra("MENU_ACTION", 0) ?: 0)
            }
        }
    }
}

const val RECHARGE_CREDIT = 2
