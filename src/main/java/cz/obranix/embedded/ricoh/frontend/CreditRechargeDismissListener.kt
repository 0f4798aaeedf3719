/*
 * When the recharge dialog is dismissed, it checks whether the session now allows the pending menu
 * action with the required resources. If it does, the action is returned as an OK result and the
 * activity finishes. Otherwise, the handler's low-resource message is shown.
 */
package cz.obranix.embedded.ricoh.frontend

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.session.payment.credit.CreditSessionHandler
import cz.obranix.embedded.ricoh.core.session.job.isMenuActionAllowed

class CreditRechargeDismissListener(
    private val activity: CreditRechargeActivity,
    private val handler: CreditSessionHandler,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        if (activity.session.isMenuActionAllowed(activity.menuAction, activity.requiredResources)) {
            with(Intent()) {
                putExtra("MENU_ACTION", activity.menuAction)
                // setResult is called before finish so that the result goes back with the closing
                // activity.
                activity.setResult(Activity.RESULT_OK, this)
                activity.finish()
            }
        } else {
            activity.showMessage(Language.Msg(handler.buttonLowResourceMessage, 2))
        }
    }
}
