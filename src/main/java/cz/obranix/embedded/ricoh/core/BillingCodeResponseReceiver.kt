/*
 * Rotates the billing code label used for the current user. Labels come from a counter seeded with
 * the current time. changeBillingCodeLabel broadcasts the userId stored by the last
 * getNewBillingCodeLabel call together with a fresh label, under a permission. onReceive only logs
 * the RESULT of that request.
 */
package cz.obranix.embedded.ricoh.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cz.obranix.embedded.core.Logger

internal class BillingCodeResponseReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.debug("Billing code label changed: ${intent?.extras?.getBoolean("RESULT")}")
    }

    companion object {

        private var userId: Int? = null
        private var lastBillingCodeLabel:String?=null

        /**
         * Seeded with the time in milliseconds and pre-incremented, so labels never repeat within
         * the process. For example, order 255 becomes 256 and yields label 100 in hex.
         */
        private var order: Long = System.currentTimeMillis()

        private fun getNewLabel(): String {
            return (++order).toString(16)
        }

        @JvmStatic
        fun changeBillingCodeLabel(context: Context) {
            val label = getNewLabel()
            Logger.debug("Changing billing code label into: $label")
            val intent = Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CHANGE_BILLING_CODE")
            intent.putExtra("BILLING_CODE",userId.toString())
            intent.putExtra("BILLING_CODE_LABEL", label)
            context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION")
            lastBillingCodeLabel = label
        }

        @JvmStatic
        fun getNewBillingCodeLabel(newUserId:Int):String{
            this.userId = newUserId
            val label = getNewLabel()
            Logger.debug("Setting billing code label into: $label")
            lastBillingCodeLabel=label
            return label
        }

        /**
         * Only a match with the most recently issued label triggers a new label; older labels are
         * ignored.
         */
        fun lastBillingCodeLabelUsed(context: Context, label: String) {
            if (label == lastBillingCodeLabel) {
                Logger.debug("Last billing code label used; should be changed for next job; current value: $label")
                BillingCodeResponseReceiver.changeBillingCodeLabel(context)
            }
        }
    }

}
