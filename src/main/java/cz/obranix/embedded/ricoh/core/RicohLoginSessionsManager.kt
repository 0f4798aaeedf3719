/*
 * Creates the session for each login: direct-print logins get the generic session, and all others
 * get a RicohLoginSession carrying the Android context. setContext must be called before the first
 * non-direct session is made, because the context is lateinit. While the manager is started, a
 * listener initializes the session's projects on GUI login.
 */
package cz.obranix.embedded.ricoh.core

import android.content.Context

import cz.obranix.embedded.core.net.dto.user.Delegate
import cz.obranix.embedded.core.net.dto.user.UserInfo
import cz.obranix.embedded.core.session.DirectPrintLoginSession
import cz.obranix.embedded.core.session.KLoginSession
import cz.obranix.embedded.core.session.LoginSession
import cz.obranix.embedded.core.session.LoginSessionsManager

open class RicohLoginSessionsManager : LoginSessionsManager() {
    private lateinit var context: Context

    override fun makeSession(
        userInfo: UserInfo,
        isDirect: Boolean,
        delegates: Array<Delegate?>?,
        forceRemoteInit: Boolean
    ): KLoginSession =
        if (isDirect) {
            DirectPrintLoginSession(userInfo, delegates, forceRemoteInit)
        } else {
            RicohLoginSession(userInfo, delegates, forceRemoteInit, context)
        }

    fun setContext(context: Context) {
        this.context = context
    }

    override fun start() {
        super.start()
        // Registered only after the base start, and removed again in stop.
        addSessionListener(initProjectsListener)
    }

    override fun stop() {
        super.stop()
        removeSessionListener(initProjectsListener)
    }

    private val initProjectsListener = object : LoginSessionListenerBase() {
        override fun guiSessionLogin(session: LoginSession) {
            // The cast fails for any session that is not a RicohLoginSession.
            with(session as RicohLoginSession) {
                sessionProjects.initProjects()
            }
        }
    }

    companion object {
        /**
         * Assumes the base singleton was created as this type; otherwise the cast throws.
         */
        @JvmStatic
        val instance: RicohLoginSessionsManager
            get() = LoginSessionsManager.getInstance() as RicohLoginSessionsManager
    }
}
