/*
 * Handles a click on the alert's button: it first passes the activity's dialog to the optional
 * dismiss listener, then closes the message and clears the visible activity's dialog reference.
 */
package cz.obranix.embedded.ricoh.frontend

import android.content.DialogInterface
import android.view.View

class AlertMessageClickListener(
    private val listener: DialogInterface.OnDismissListener?,
    private val activity: AlertActivity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        listener?.onDismiss(activity.alertDialog)

        activity.closeMessage()

        RicohActivity.visibleActivity?.alertDialog = null
    }
}
