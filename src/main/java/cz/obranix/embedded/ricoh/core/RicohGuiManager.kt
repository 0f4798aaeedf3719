package cz.obranix.embedded.ricoh.core

import android.content.Context
import android.content.Intent
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.gui.GuiManager
import cz.obranix.embedded.core.gui.GuiState
import cz.obranix.embedded.core.session.KLoginSession
import cz.obranix.embedded.ricoh.app.GuiStateListener
import cz.obranix.embedded.ricoh.frontend.AdminMenuActivity
import cz.obranix.embedded.ricoh.frontend.AlertActivity

/**
 * Ricoh gui manager implementation.
 * @see GuiManager
 */
class RicohGuiManager : GuiManager() {
    private lateinit var context: Context

    /**
     * Idle time is not tracked; always returns 0.
     * @see GuiManager.getIdleTime
     */
    override fun getIdleTime(): Long {
        return 0
    }

    private val guiStateListener = GuiStateListener()

    /**
     * Does nothing.
     * @see GuiManager.resetIdleTimer
     */
    override fun resetIdleTimer() {
    }

    /**
     * Returns the text unchanged.
     *
     * @param text The text to process.
     * @return The same text.
     */
    override fun sanitize(text: StringBuffer): StringBuffer {
        return text
    }

    /**
     * Starts the gui manager.
     * @see GuiManager.start
     */
    override fun start() {
        super.start()
        // Registered after the base start.
        guiStateListener.registerInitListener()
    }

    /**
     * Stops the gui manager.
     * @see GuiManager.stop
     */
    override fun stop() {
        super.stop()
        guiStateListener.removeListener()
    }

    /**
     * Removes the GUI state listener and goes to the admin menu.
     */
    fun enterAdminMode() {
        // The listener is removed first, so GUI state changes don't take the screen back from the
        // admin menu.
        guiStateListener.removeListener()
        val i = Intent(context, AdminMenuActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(i)
    }

    /**
     * Registers the GUI state listener and refreshes the UI.
     */
    fun leaveAdminMode() {
        // The UI is redrawn for the current state before listening starts again. The same state is
        // passed as old and new.
        refreshUI()
        guiStateListener.registerListener()
    }

    /**
     * Refreshes the UI.
     */
    fun refreshUI() {
        guiStateListener.stateChanged(GuiState.get(), GuiState.get())
    }

    /**
     * Sets the context.
     * @param context The context.
     */
    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Handles the message.
     * @see GuiManager.showMessage
     */
    override fun showMessage(msg: Language.Msg, sessionId: Long) {
        // A session ID of 0 shows the message for any session. Other IDs must match the current
        // GUI session.
        if (sessionId != 0L && sessionId != RicohLoginSessionsManager.instance.getGuiSessionId()) {
            return
        }

        val guiSession: KLoginSession? = RicohLoginSessionsManager.instance.getGuiSession()
        // Without a GUI session the message is dropped.
        if (guiSession != null) {
            guiSession.launchUI {
                val intent = Intent(context, TransparentActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The message goes through a static field because the activity is started by
                // intent. It is set before the start, so onResume reads it. A second message sent
                // before that replaces the first.
                TransparentActivity.Companion.msg = msg
                context.startActivity(intent)
            }
        }
    }

    /**
     * Transparent activity extending the alert activity.
     * @see GuiManager
     */
    class TransparentActivity : AlertActivity() {
        
        override fun closeMessage(): Boolean {
            val was = super.closeMessage()
            // The activity finishes only when a message was actually closed.
            if (was) {
                finish()
            }
            return was
        }

        
        override fun onResume() {
            super.onResume()
            // Throws if no message was ever set.
            showMessage(Companion.msg)
        }


        companion object {
            /**
             * The message to show.
             */
            lateinit var msg: Language.Msg
        }
    }

    companion object {
        /**
         * Returns the only instance of [RicohGuiManager].
         *
         * @return the only instance of [RicohGuiManager].
         */
        @JvmStatic
        val instance: RicohGuiManager
            get() = GuiManager.instance as RicohGuiManager
    }
}
