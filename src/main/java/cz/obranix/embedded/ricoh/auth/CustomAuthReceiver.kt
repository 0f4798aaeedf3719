/*
 * Handles broadcasts from the device's custom authentication service. Logout button presses end
 * the session through RicohLoginManager, and service state changes are tracked and passed to
 * AuthState listeners. Display-restriction notices toggle whether device logout is allowed.
 * onReceive dispatches on the intent action and catches every exception, so a missing extra or an
 * unknown state is only logged.
 */
package cz.obranix.embedded.ricoh.auth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.ricoh.core.RicohLoginManager
import cz.obranix.embedded.ricoh.frontend.RicohActivity

internal class CustomAuthReceiver: BroadcastReceiver() {

    /**
     * Starts at logout and holds the last state this receiver instance has seen; it becomes
     * oldState for the listeners on the next change.
     */
    private var currentAuthState = AuthState.logout

    private fun onAuthButtonPress(extras: Bundle) {
        // BUTTON_TYPE is compared with the LOGIN and LOGOUT constants; a missing extra gives null
        // and falls to the else branch.
        when (extras.getString("BUTTON_TYPE")) {
            LOGIN -> {
                Logger.debug("Login button pressed; ignored")
            }
            LOGOUT -> {
                Logger.debug("Logout button pressed, logging out while the user is in ${if (RicohActivity.isMyqVisible) "MyQ" else "panel"}")
                RicohLoginManager.getInstance().logout(true)
            }
            else -> Logger.debug("Unknown Button pressed")
        }
    }

    private fun onServiceStateChanged(extras: Bundle) {
        // A missing STATE fails at !!, and a value naming no AuthState constant makes valueOf
        // throw. Both happen before currentAuthState changes, and onReceive logs them.
        val state = extras.getString("STATE")!!

        val oldState = this.currentAuthState
        this.currentAuthState = AuthState.valueOf(state)

        Logger.debug("AUTH_STATE: $oldState -> $state (start)")
        // The field is already updated when listeners run, and both log lines bracket the listener
        // calls.
        AuthState.invokeListeners(oldState, currentAuthState)
        Logger.debug("AUTH_STATE: $oldState -> $state (done)")
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            Logger.debug("Received Auth event, $intent")
            val action = intent.action
            val extras = intent.extras
            when(action) {
                "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_BUTTON_PRESSED" -> onAuthButtonPress(extras!!)
                "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED" -> onServiceStateChanged(extras!!)
                "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN" -> {
                    // RESTRICT true disallows device logout; a missing extra defaults to false,
                    // which allows it.
                    val restrict = intent.getBooleanExtra("RESTRICT", false)
                    Logger.debug("Logout is restricted: $restrict")
                    RicohLoginManager.getInstance().deviceLogoutAllowed = !restrict
                }
            }

        } catch (e: Exception) {
            Logger.error("Error in Custom auth Receiver", e)
        }
    }
}

/**
 * Values of the BUTTON_TYPE extra matched in onAuthButtonPress.
 */
const val LOGIN: String = "login"
const val LOGOUT: String = "logout"
