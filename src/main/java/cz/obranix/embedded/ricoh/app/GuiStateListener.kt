/*
 * Turns GUI state transitions and authentication state changes into Ricoh activity launches and
 * follow-up state changes. registerInitListener adds a one-shot listener that waits for the app
 * state check to pass. It then calls registerListener, which attaches this object to GuiState,
 * authStateListener to AuthState and loginSessionListener to the session manager; removeListener
 * detaches the same three. Each GUI change starts the screen for the new state on whichever
 * RicohActivity is visible, or only logs an error when none is. Logout runs through AuthState:
 * logout_operating requests LOGOUT_REQUESTED, and a finished logout ends in finalizeLogout, which
 * picks the state to settle on.
 */
package cz.obranix.embedded.ricoh.app

import android.content.Intent
import cz.obranix.embedded.core.AppState
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.core.Terminal
import cz.obranix.embedded.core.device.Authentication
import cz.obranix.embedded.core.gui.GuiState
import cz.obranix.embedded.core.gui.GuiState.GuiStateListenerBase
import cz.obranix.embedded.core.gui.GuiSwitchReason
import cz.obranix.embedded.core.session.LoginSession
import cz.obranix.embedded.core.session.LoginSessionsManager
import cz.obranix.embedded.core.session.LoginSessionsManager.LoginSessionListenerBase
import cz.obranix.embedded.ricoh.auth.AuthState
import cz.obranix.embedded.ricoh.auth.AuthState.HasChanged
import cz.obranix.embedded.ricoh.core.RicohAuthentication
import cz.obranix.embedded.ricoh.core.RicohJobRecordsManager
import cz.obranix.embedded.ricoh.core.RicohLoginSessionsManager
import cz.obranix.embedded.ricoh.frontend.LoginActivity
import cz.obranix.embedded.ricoh.frontend.LogoutActivity
import cz.obranix.embedded.ricoh.frontend.MenuActivity
import cz.obranix.embedded.ricoh.frontend.RegisterCardActivity
import cz.obranix.embedded.ricoh.frontend.RicohActivity
import cz.obranix.embedded.ricoh.frontend.SelectAccountActivity
import cz.obranix.embedded.ricoh.frontend.StatusActivity

class GuiStateListener : GuiStateListenerBase() {
	/**
	 * Kept in a field so the one-shot listener can remove itself from GuiState; null until
	 * registerInitListener runs.
	 */
	private var initListener: GuiStateListenerBase? = null

	private val loginSessionListener: LoginSessionListenerBase =
		object : LoginSessionListenerBase() {
			override fun guiSessionLogin(session: LoginSession) {
				// A GUI session login opens the menu and logs in the internal user only while the
				// GUI is already in JOB_SELECTION; in any other state it is ignored.
				if (GuiState.`is`(GuiState.JOB_SELECTION)) {
					startMenuActivity()
					// Uses the same fixed internal credentials as the JOB_SELECTION branch of
					// stateChanged.
					RicohAuthentication.instance.loginUser("MyQInternalUserLoginId", "MyQPassword")
				}
			}
		};

	/**
	 * A failed logout, judged from the previous and current states together, takes priority over
	 * whatever the current state is.
	 */
	private val authStateListener = HasChanged { previous, current ->
		if (AuthState.userLogoutFail(previous, current)) {
			Logger.debug("Logout has failed: " + GuiState.toString(GuiState.get()) + "; "
					+ GuiSwitchReason.get())
			GuiState.setIfValid(GuiState.LOGOUT_PROHIBITED)
		} else when (current) {
			AuthState.logout -> {
				finalizeLogout()
			}
			AuthState.logout_operating -> {
				GuiState.setIfValid(GuiState.LOGOUT_REQUESTED)

				RicohActivity.visibleActivity?.let {
					it.startActivity(Intent(it, LogoutActivity::class.java))
				} ?: Logger.error("No visible activity to start LogoutActivity")

				// Device logout is triggered only after LOGOUT_REQUESTED has been requested and
				// the logout screen has been started or the error logged.
				Authentication.getInstance().processDeviceLogout()
			}
			else -> {

			}
		}
	}

	/**
	 * Requests the resting state after logout in priority order. Discarding an active job keeps
	 * logout prohibited; otherwise an offline terminal without offline login goes to OFFLINE;
	 * everything else goes to IDLE. For example, offline with offline login active gives IDLE.
	 */
	private fun finalizeLogout() {
		Logger.debug("Finalizing logout")
		if (RicohJobRecordsManager.getInstance().isDiscardActiveJob)
			GuiState.setIfValid(GuiState.LOGOUT_PROHIBITED)
		else if (Terminal.getInstance().isOffline && !PropManager.getInstance().isOfflineLoginActive())
			GuiState.setIfValid(GuiState.OFFLINE)
		else
			GuiState.setIfValid(GuiState.IDLE)
	}

	private fun startMenuActivity() {
		val activity = RicohActivity.visibleActivity
		if (activity != null) {
			// Without a GUI session nothing is launched and no error is logged.
			val guiSession = RicohLoginSessionsManager.instance.guiSession ?: return
			// The guest screen is fetched on an IO coroutine, and the intent is started back on
			// the UI through withUI. The activity captured before the launch is used even if
			// another one has become visible meanwhile.
			guiSession.launchIO {
				val guestScreen = guiSession.getGuestScreenSuspend()

				guiSession.withUI {
					val intent = Intent(activity, MenuActivity::class.java)
					if (guestScreen != null) {
						intent.putExtra("GUEST_SCREEN", guestScreen)
					}
					activity.startActivity(intent)
				}
			}
		} else {
			Logger.error("No visible activity to start MenuActivity")
		}
	}

	/**
	 * This is a one-shot listener. On the first GUI change seen while AppState is 100, it attaches
	 * the full listeners, routes that change through them and removes itself, so registerListener is not repeated.
	 */
	fun registerInitListener() {
		initListener = object : GuiStateListenerBase() {
			override fun stateChanged(oldState: Int, newState: Int) {
				if (AppState.`is`(100)) {
					registerListener()
					GuiState.removeListener(initListener)
					// The event being sent holds the listeners from before registerListener, so
					// this change (e.g. to 40 once the device is initialized) is routed here.
					this@GuiStateListener.stateChanged(oldState, newState)
					// After routing, the login screen is also started when offline login is active
					// and the new state is not IDLE, because the IDLE branch of stateChanged
					// already starts it.
					if (newState != GuiState.IDLE && PropManager.getInstance().isOfflineLoginActive()) {
						RicohActivity.visibleActivity?.let {
							it.startActivity(Intent(it, LoginActivity::class.java))
						} ?: Logger.error("No visible activity to start LoginActivity")
					}
				}
			}
		}
		GuiState.addListener(initListener)

	}

	/**
	 * Pair with removeListener, which detaches exactly these three objects.
	 */
	fun registerListener() {
		GuiState.addListener(this)
		AuthState.registerListener(authStateListener)
		LoginSessionsManager.getInstance().addSessionListener(loginSessionListener)
	}

	fun removeListener() {
		GuiState.removeListener(this)
		AuthState.removeListener(authStateListener)
		LoginSessionsManager.getInstance().removeSessionListener(loginSessionListener)
	}

	/**
	 * Every branch, including LOGOUT_REQUESTED which starts no activity, needs a visible activity;
	 * without one the change is only logged.
	 */
	override fun stateChanged(oldState: Int, newState: Int) {
		RicohActivity.visibleActivity?.let {
			when (newState) {
				GuiState.IDLE -> it.startActivity(Intent(it, LoginActivity::class.java))
				GuiState.ACCOUNT_SELECTION -> it.startActivity(Intent(it, SelectAccountActivity::class.java))
				GuiState.JOB_SELECTION -> {
					startMenuActivity()
					// The internal login happens here only when arriving from account selection;
					// other entries into JOB_SELECTION rely on the session login listener.
					if (oldState == GuiState.ACCOUNT_SELECTION)
						RicohAuthentication.instance
							.loginUser("MyQInternalUserLoginId", "MyQPassword")
				}
				GuiState.LOGOUT_REQUESTED -> {
					// A false result from logoutUser(false) is settled here directly: back to IDLE
					// when coming from account selection, otherwise through finalizeLogout.
					if (!RicohAuthentication.instance.logoutUser(false)) {
						if (oldState == GuiState.ACCOUNT_SELECTION) {
							GuiState.setIfValid(GuiState.IDLE)
						} else {
							finalizeLogout()
						}
					}
				}
				GuiState.IDC_REGISTRATION -> it.startActivity(Intent(it, RegisterCardActivity::class.java))
				GuiState.LOGOUT_PROHIBITED -> it.startActivity(Intent(it, LogoutActivity::class.java))
				GuiState.OFFLINE -> {
					// Going offline logs the user out and ignores the result before showing the
					// status screen.
					RicohAuthentication.instance.logoutUser(false)
					it.startActivity(Intent(it, StatusActivity::class.java))
				}
				else -> it.startActivity(Intent(it, StatusActivity::class.java))
			}
		} ?: Logger.error("No visible activity to process GuiState change from " + GuiState.toString(oldState) + " to " + GuiState.toString(newState))
	}
}
