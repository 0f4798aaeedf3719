/*
 * Shows the user's account profile as a server-built dialog and sends the edits back.
 * receiveDialog fetches the profile dialog for the session, and initListView renders it through
 * DialogAdapter. submitDialog sends it in work started by the session and closes the screen on
 * success. Otherwise it shows the server's error or a generic failure message.
 */
package cz.obranix.embedded.ricoh.frontend

import android.view.View

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.gui.dialog.Dialog
import cz.obranix.embedded.core.net.serverlink.ServerApi
import cz.obranix.embedded.ricoh.frontend.dialog.DialogActivity
import cz.obranix.embedded.ricoh.frontend.dialog.DialogAdapter

import java.io.IOException

/**
 * Lets the user edit their account profile.
 */
open class EditAccountActivity : DialogActivity() {

    override fun initListView(dialog: Dialog) {
        adapter = DialogAdapter(session, dialog, baseContext, layoutInflater, DialogAdapterActionsImpl())
    }

    override fun receiveDialog() = ServerApi.getInstance().getUserProfileDialog(session).let { dialog = Dialog(it) }

    fun submitDialog(view: View?) {
        Logger.info("Setting user account data in session ${session.id}")
        session.launchIO {
            try {
                // A null result means the server accepted the data, and any other text is the
                // server's error message for the user.
                val errorText = ServerApi.getInstance().submitUserProfileDialog(session, session.userInfo.user.id, dialog)
                if (errorText == null) {
                    finish()
                } else {
                    // Screen updates go through session.withUI because this code runs inside
                    // session.launchIO.
                    session.withUI { showMessage(errorText) }
                }
            } catch (e: IOException) {
                Logger.error("Exception when submitting the user profile data in session ${session.id}", e)
                session.withUI { showMessage(Language.Msg(Language.Gui.str("MSG_DIALOG_FAILED"), 3)) }
            }
        }
    }

}
