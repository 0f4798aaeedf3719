/*
 * Handles the "no" button of the three-button pop-up: it closes the message, then forwards the
 * click to the listener at index 1 with binding.no. The buttons array needs at least two entries.
 */
package cz.obranix.embedded.ricoh.frontend

import android.view.View
import cz.obranix.embedded.ricoh.app.databinding.AlertDialogTripleBinding

class PopUpNoClickListener(
    private val activity: AlertActivity,
    private val buttons: Array<AlertActivity.PopUpButton>,
    private val binding: AlertDialogTripleBinding,
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.closeMessage()
        buttons[1].listener.onClick(binding.no)
    }
}
