/*
 * Handles the cancel button of the three-button pop-up: it closes the message, then forwards the
 * click to the listener at index 2 with binding.cancel. The buttons array needs at least three
 * entries.
 */
package cz.obranix.embedded.ricoh.frontend

import android.view.View
import cz.obranix.embedded.ricoh.app.databinding.AlertDialogTripleBinding

class PopUpCancelClickListener(
    private val activity: AlertActivity,
    private val buttons: Array<AlertActivity.PopUpButton>,
    private val binding: AlertDialogTripleBinding,
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.closeMessage()
        buttons[2].listener.onClick(binding.cancel)
    }
}
