/*
 * Answers the system's query about which custom authentication roles this app takes on, then
 * announces that it is ready.
 */
package cz.obranix.embedded.ricoh.auth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cz.obranix.embedded.core.Logger

import java.io.Serializable
import java.util.HashMap

class CustomAuthAskKind : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            Logger.debug("Asking for custom Auth Kind")
            if (intent.action == "jp.co.velralio.isdk.sdkservice.auth.custom.SYS_ASK_CUSTOM_AUTH_KIND") {
                //Return true for "login_logic", "login_ui" and "accounting" parameters to the request from system
                val resultExtras = getResultExtras(true)
                val packageName = context.packageName
                val map : HashMap<String, Boolean> = HashMap()
                map["login_logic"] = true
                map["login_ui"] = true
                map["accounting"] = true
                Logger.debug("resultExtra : $map")
                resultExtras!!.putSerializable(packageName, map as Serializable)
                val intent2 = Intent("jp.co.velralio.isdk.sdkservice.auth.custom.NOTIFY_CUSTOM_AUTH_READY")
                intent2.putExtra("PACKAGE_NAME", context.packageName)
                // Only receivers holding the named permission get the ready notice.
                context.sendBroadcast(intent2, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_AUTH_CMD_PERMISSION")
            }
        } catch (e: Exception) {
            Logger.error("Error in CustomAuthAskKind", e)
        }
    }
}
