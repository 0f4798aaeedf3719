/*
 * Forwards the click, including a possibly null view, to the activity's closePageFormat.
 */
package cz.obranix.embedded.ricoh.frontend

import android.view.View

class CreditRechargeCloseClickListener(
    private val activity: CreditRechargeActivity,
) : View.OnClickListener {
    override fun onClick(view: View?) = activity.closePageFormat(view)
}
