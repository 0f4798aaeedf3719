/*
 * Gives subclasses the GUI's current login session and its projects, read once in onCreate. If
 * there is no GUI session, it opens another screen and finishes instead, and the two properties
 * stay uninitialized.
 */
package cz.obranix.embedded.ricoh.frontend

import android.content.Intent
import android.os.Bundle

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.gui.GuiState
import cz.obranix.embedded.ricoh.core.RicohLoginSession
import cz.obranix.embedded.ricoh.core.RicohLoginSessionsManager
import cz.obranix.embedded.ricoh.core.SessionProjects

/**
 * Base class with common functionality for all activities that require logged-in session / logged-in user.
 */
open class LoginSessionActivity: RicohActivity()
{
    lateinit var session: RicohLoginSession
        private set
    lateinit var sessionProjects: SessionProjects
        private set


    private fun initializeSession()
    {
        val currentSession = RicohLoginSessionsManager.instance.guiSession

        if (currentSession != null) {
            // The cast requires guiSession to hold a RicohLoginSession; any other type throws
            // ClassCastException.
            session = currentSession as RicohLoginSession
            sessionProjects = session.sessionProjects
        }
        else {
            Logger.debug("Session is null; opening Login screen instead")
            startActivity(Intent(baseContext, if (GuiState.`is`(10)) StatusActivity::class.java else LoginActivity::class.java))
            // Finishing keeps back navigation from returning to a screen that has no session.
            finish()
        }
    }


    /**
     * Cuts the string to `length` characters and appends "…", e.g. "Printer".ellipsize(4) gives
     * "Prin…", which is one character longer than length.
     */
    fun String.ellipsize(length: Int): String = if (this.length <= length) this else this.substring(0, length) + "\u2026"

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Skips the session lookup when the activity is already finishing after the superclass
        // setup.
        if (isFinishing) return
        initializeSession()
    }

}
