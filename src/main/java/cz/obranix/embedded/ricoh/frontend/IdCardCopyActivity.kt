/*
 * Drives a two-sided ID card copy in two presses of the submit button. The first press locks the
 * form fields, starts the copy through startCopy and keeps the returned Copy. Its listener then
 * either ends the job and closes the screen after the last side, or asks for the back side and
 * re-enables the button. The second press finds the stored Copy and calls continueJob. Copy calls
 * run through session.launchIO, and UI updates through session.launchUI.
 */
package cz.obranix.embedded.ricoh.frontend

import android.view.View
import android.widget.BaseAdapter

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.gui.dialog.Dialog
import cz.obranix.embedded.ricoh.device.Copy
import cz.obranix.embedded.ricoh.device.startCopy

class IdCardCopyActivity : ScanProfileActivity() {

    private var copy: Copy? = null

    override fun backButtonPressed(view: View?) {
        super.backButtonPressed(view)
        session.launchIO {
            copy?.cancelJob()
        }
    }

    override fun initListView(dialog: Dialog) {
        super.initListView(dialog)
        binding.idCopyCardInstructions.visibility = View.VISIBLE
        binding.idCopyCardInstructions.text = Language.Gui.str("MSG_FRONT_SIDE")
    }

    override fun submitDialog(view: View?) {
        // Reading the field once into a local lets the null check smart-cast it, since copy is a
        // mutable property.
        val existingCopy = copy

        if (existingCopy != null) {
            binding.idCopyCardInstructions.text = Language.Gui.str("MSG_DEVICE_WORKING")
            view?.isEnabled = false
            session.launchIO {
                existingCopy.continueJob();
            }
        } else {
            binding.idCopyCardInstructions.text = Language.Gui.str("MSG_DEVICE_WORKING")
            view?.isEnabled = false

            dialog?.getFields()?.forEach { it.setReadOnly(true) }

            adapter.notifyDataSetChanged()

            copy = startCopy(session = session, activity = this, cardCopyListener = object : Copy.IdCardCopyListener() {
                override fun onNextSide(isLast: Boolean) {
                    if (isLast) {
                        copy?.endJob()
                        session.launchUI {
                            finish()
                        }
                    } else {
                        session.launchUI {
                            binding.idCopyCardInstructions.text = Language.Gui.str("MSG_BACK_SIDE")
                            // Re-enabling the button here is what allows the second submit press
                            // that continues the job.
                            view?.isEnabled = true
                        }
                    }
                }

                override fun onMissingNextSide() {
                    session.launchUI {
                        finish()
                    }
                }
            })
        }
    }

    override fun switchAdapters(okVisibility: Int, adapter: BaseAdapter) {
        super.switchAdapters(okVisibility, adapter)
        binding.idCopyCardInstructions.visibility = okVisibility
    }

}
