package cz.obranix.embedded.ricoh.core

import android.content.Context
import android.content.Intent
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.gui.GuiState
import cz.obranix.embedded.core.net.dto.user.OfflineUser
import cz.obranix.embedded.core.net.dto.user.Policies
import cz.obranix.embedded.core.session.LoginManager
import cz.obranix.embedded.ricoh.auth.AuthState
import cz.obranix.embedded.ricoh.frontend.AlertActivity
import cz.obranix.embedded.ricoh.frontend.LogoutActivity
import cz.obranix.embedded.ricoh.frontend.MenuActivity
import cz.obranix.embedded.ricoh.frontend.RicohActivity

const val UNAUTHENTICATED_USER_NAME = "*unauthenticated"

class RicohLoginManager : LoginManager() {
    private lateinit var context: Context
    private val unauthenticatedUser = OfflineUser().apply {
        id = 0
        username = UNAUTHENTICATED_USER_NAME
        fullname = "Unauthenticated user"
        policies = Policies().apply {
            isPrint = true // Can print
        }
    }
    /**
     * Set from outside. When false, logout is not allowed and the discard prompt opens on
     * LogoutActivity.
     */
    var deviceLogoutAllowed = true

    override fun getUser(username: String?): OfflineUser? = super.getUser(username)?.let { it }
        ?:
        if (RicohPropManager.instance.isRejectUnauthorizedJobs) null
        else {
            Logger.info("Job submitted by an unknown user")
            unauthenticatedUser
        }

    override fun isLogoutAllowed() =
        super.isLogoutAllowed() && !GuiState.`is`(150) && deviceLogoutAllowed

    /**
     * A plain logout always checks jobs first.
     */
    override fun logout(): Boolean = logout(true)

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * With isCheckJobs, a login state and discardable jobs, it shows the discard prompt and
     * returns false. Otherwise, when checking, it stops jobs and then runs the base logout.
     */
    fun logout(isCheckJobs: Boolean): Boolean {
        if (isCheckJobs && RicohJobRecordsManager.getInstance().isDiscardActiveJob && AuthState.getCurrentAuthState() == AuthState.login) {
            if (!RicohActivity.isMyqVisible) {
                // LogoutActivity is chosen when logout is not allowed, MenuActivity otherwise.
                // Both are started as a new task because the context may not be an activity.
                val c = if (!isLogoutAllowed()) LogoutActivity::class.java else MenuActivity::class.java
                context.startActivity(Intent(context, c).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            // Ask the user whether the active jobs may be discarded before logging out, on the
            // activity just brought forward once it is resumed
            RicohActivity.runOnVisible {
                openPopUp(
                    Language.Gui.str("MSG_DISCARD_JOBS"),
                    *arrayOf(
                        AlertActivity.PopUpButton(Language.Gui.str("BTN_YES")) {
                            RicohJobRecordsManager.getInstance().discardJobsAndStopSendingThem()
                            super.logout()
                        },
                        AlertActivity.PopUpButton(Language.Gui.str("BTN_NO")) {
                        })
                )
            }
            // Returns false immediately. The actual logout happens later, and only if the user
            // answers yes.
            return false
        }
        // With isCheckJobs false, permissions and easy scans are left alone before the base
        // logout.
        if (isCheckJobs) RicohJobRecordsManager.getInstance().stopJobs()
        return super.logout()
    }

    companion object {
        @JvmStatic
        fun getInstance() = LoginManager.getInstance() as RicohLoginManager
    }
}
