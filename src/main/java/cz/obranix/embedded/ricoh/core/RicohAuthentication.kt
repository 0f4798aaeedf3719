/*
 * Drives device login and logout by sending broadcast intents, and guards each login with a timer.
 * loginUser sends the credentials and starts a coroutine that sets the GUI back to idle after
 * DEVICE_LOGIN_TIMEOUT. The auth state listener cancels that coroutine once the state change marks
 * the start of a user login. The listener is registered only between start and stop. setContext
 * must be called before loginUser or logoutUser, because reading the lateinit context earlier
 * throws.
 */
package cz.obranix.embedded.ricoh.core

import android.content.Context
import android.content.Intent

import cz.obranix.embedded.core.AppState
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.Terminal
import cz.obranix.embedded.core.device.Authentication
import cz.obranix.embedded.core.event.CoreEvent
import cz.obranix.embedded.core.gui.GuiState
import cz.obranix.embedded.ricoh.auth.AuthState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RicohAuthentication  : Authentication() {
    private lateinit var context : Context
    /**
     * Timeout coroutine from the latest loginUser call; each new login cancels and replaces it.
     */
    private var delayedLogoutUserJob : Job? = null

    private var authStateListener =
        AuthState.HasChanged { previous: AuthState, current: AuthState  ->
            if (AuthState.userLoginStart(previous, current)) {
                delayedLogoutUserJob?.cancel()
            }
        }

    fun setContext(context: Context) {
        this.context = context
    }

    fun loginUser(userId: String, password: String?) {
        Logger.debug("loginUser $userId")
        val applicationContext = context.applicationContext
        val intent = Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN")
        intent.putExtra("USER_ID", userId)
        intent.putExtra("PASSWORD", password)
        applicationContext.sendBroadcast(intent)

        // Log the user out if the device does not finish the login in time
        delayedLogoutUserJob?.cancel()
        // The main dispatcher runs the GUI state change on the UI thread.
        delayedLogoutUserJob = CoroutineScope(Dispatchers.Main).launch {
            delay(DEVICE_LOGIN_TIMEOUT)
            Logger.warning("Device login process did not finish in 10 seconds; logging out the user")
                GuiState.setIfValid(GuiState.IDLE)
        }
    }

    fun logoutUser(stopJobs: Boolean) : Boolean {

        // Returns false without sending anything when no user is logged in, so callers can tell
        // whether a logout was requested.
        if (AuthState.getCurrentAuthState() != AuthState.login) {
            Logger.debug("No user logged in; no need to logout")
            return false
        }
        Logger.debug("logoutUser")
        if (stopJobs) {
            RicohJobRecordsManager.getInstance().stopJobs()
        }
        context.sendBroadcast(Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGOUT"))
        return true
    }

    override fun processDeviceLogout() {
        Logger.debug("ProcessDeviceLogout")
        // Runs under Terminal.appLock and only while the app is running. Admin mode and the local
        // session are left first, and event 1 is raised only if the login manager logout returns
        // true.
        synchronized(Terminal.appLock) {
            if (AppState.isRunning()) {
                RicohTerminal.getInstance().leaveAdminMode()
                RicohTerminal.getInstance().leaveLocalSession()
                if (RicohLoginManager.getInstance().logout(false)) {
                    CoreEvent.getInstance().invoke(1)
                }
            }

        }

    }

    override fun start() {
        super.start()
        // Tying registration to start and stop means the login timeout can only be cancelled by a
        // state change while this is started.
        AuthState.registerListener(authStateListener)
    }

    override fun stop() {
        super.stop()
        AuthState.removeListener(authStateListener)
    }
    companion object {
        /**
         * Casts the shared base instance, so it throws if that instance is another Authentication
         * subclass.
         */
        @JvmStatic
        val instance : RicohAuthentication
            get() = Authentication.instance as RicohAuthentication
    }
}
