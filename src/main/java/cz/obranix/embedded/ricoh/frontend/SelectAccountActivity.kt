/*
 * Lets a logged-in user pick one of the session's accounts. The list adapter renders each account
 * through AccountChecker and tracks a single selectedPosition. Tapping a row selects it, redraws
 * the list and reveals the select button, whose confirmAccount initializes the account on the
 * session's IO scope. An idle timer is stopped on pause and restarted on resume and on every user
 * interaction; when it expires, the screen returns to the idle state.
 */
package cz.obranix.embedded.ricoh.frontend

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.gui.GuiState
import cz.obranix.embedded.core.net.dto.user.Account
import cz.obranix.embedded.core.session.payment.AccountChecker
import cz.obranix.embedded.ricoh.app.databinding.AccountListItemBinding
import cz.obranix.embedded.ricoh.app.databinding.ActivitySelectAccountBinding

class SelectAccountActivity : LoginSessionActivity() {
    private lateinit var binding: ActivitySelectAccountBinding
    /**
     * On expiry this acts like the back button: the GUI state goes to IDLE and the activity
     * finishes.
     */
    private val idleTimer = IdleTimer(this) {
        Logger.debug("Time is up; leaving account selection")
        backButtonPressed(null)
    }
    /**
     * Adapter which does not recycle views.
     */
    private val adapter = object : BaseAdapter() {
        override fun getCount(): Int {
            return accounts.size
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val tag = convertView?.tag
            val accountBinding = (if (tag is AccountListItemBinding) tag else null)
                ?: AccountListItemBinding.inflate(layoutInflater, parent, false)
            // Disabled accounts are still listed but cannot be ticked. A row is checked only when
            // it is the selected position.
            val checker = AccountChecker(getItem(position))
            accountBinding.accountCheckbox.text = checker.buildDescription()
            accountBinding.accountCheckbox.isEnabled = checker.isEnabled
            accountBinding.accountCheckbox.isChecked = selectedPosition == position
            accountBinding.accountCheckbox.setOnClickListener {
                // Redrawing the whole list clears the tick on the previously selected row, so at
                // most one row is checked.
                selectedPosition = position
                notifyDataSetChanged()
                binding.selectAccount.visibility = View.VISIBLE
            }
            val root = accountBinding.root
            root.tag = binding
            return root
        }

        override fun getItem(position: Int) = accounts[position]
        override fun getItemId(position: Int) = position.toLong()
    }
    /**
     * -1 means nothing is selected yet.
     */
    private var selectedPosition = -1


    /**
     * Read from the session on every access, so the count and the items follow the session's
     * current user info.
     */
    private val accounts: Array<Account>
        get() = session.userInfo.accounts

    fun backButtonPressed(view: View?) {
        GuiState.setIfValid(GuiState.IDLE)
        finish()
    }

    fun confirmAccount(view: View) {
        // Both outcomes run inside the session's launchIO block. On success the GUI moves to job
        // selection and the activity closes. On failure the error is logged and shown with its
        // message cut to 120 characters, and the activity stays open.
        session.launchIO {
            try {
                session.initializeAccount(accounts[selectedPosition])
                GuiState.set(GuiState.JOB_SELECTION)
                finish()
            } catch (e: Exception) {
                Logger.error("Account initialization failed in session ${session.id}", e)
                showMessage(Language.Msg("${Language.Gui.str("MSG_LOGIN_FAILED")}\n${e.message?.ellipsize(120)}", 3))
            }
        }
    }

    /**
     * ${@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the superclass already finished the activity, the layout is never inflated and
        // binding stays uninitialized.
        if (isFinishing) return
        binding = ActivitySelectAccountBinding.inflate(layoutInflater)
        binding.accountListTabText.setText(Language.Gui.str("LBL_SELECT_ACCOUNT"))
        binding.accountList.adapter = adapter
        setContentView(binding.root)
    }

    override fun onPause() {
        super.onPause()
        idleTimer.removeIdleCheck()
    }

    override fun onResume() {
        super.onResume()
        idleTimer.restartIdleCheck()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        idleTimer.restartIdleCheck()
    }
}
