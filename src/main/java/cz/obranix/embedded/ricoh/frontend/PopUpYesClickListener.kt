/*
 * Handles the "yes" button of the three-button pop-up: it closes the message, then forwards the
 * click to the listener at index 0 with binding.yes. The buttons array must not be empty.
 */
package cz.obranix.embedded.ricoh.frontend

import android.view.View
import cz.obranix.embedded.ricoh.app.databinding.AlertDialogTripleBinding

class PopUpYesClickListener(
    private val activity: AlertActivity,
    private val buttons: Array<AlertActivity.PopUpButton>,
    private val binding: AlertDialogTripleBinding,
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.closeMessage()
        buttons[0].listener.onClick(binding.yes)
    }
}
