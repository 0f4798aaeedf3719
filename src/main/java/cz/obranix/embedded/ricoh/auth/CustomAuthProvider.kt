/*
 * Handles the device's external authentication requests and answers each one with a result
 * broadcast that carries the identity and permissions to log in with. onReceive hands the work to
 * goAsync, which runs onReceiveSync. onReceiveSync stores the context used by every helper and
 * dispatches on the action. A request is vetted by allowTheJob, then routed to processRemoteLogin
 * for remote print requests or to processUserLogin for panel logins. An accepted-result notice
 * grants the print account every permission. The companion builds Subject lists and sends them in
 * an ordered broadcast, calling an optional callback when the reply reports success.
 */
package cz.obranix.embedded.ricoh.auth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.session.LoginSessionsManager
import cz.obranix.embedded.ricoh.core.BillingCodeResponseReceiver
import cz.obranix.embedded.ricoh.core.RicohAppListManager
import cz.obranix.embedded.ricoh.core.RicohDevice
import cz.obranix.embedded.ricoh.core.RicohLoginManager
import cz.obranix.embedded.ricoh.core.RicohPropManager
import cz.obranix.embedded.ricoh.core.toBillingCode
import cz.obranix.embedded.ricoh.job.AsyncBroadcastReceiver

import java.util.ArrayList

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.Subject

class CustomAuthProvider : AsyncBroadcastReceiver() {
    /**
     * Set at the start of each onReceiveSync call, and the private helpers read it, so they must
     * run only after that assignment.
     */
    lateinit private var context: Context

    /**
     * Accepts in three cases, checked in order: the exact internal login id, any id beginning with
     * the fixed prefix, or any id at all while the reject-unauthorized-jobs property is off. A
     * non-matching id is refused only when that property is on.
     */
    private fun allowTheJob(userId: String?): Boolean {
        if ("MyQInternalUserLoginId" == userId) {
            Logger.debug("Allowing the internal user login: $userId")
            return true
        }

        val userIdLowerCase = userId!!.lowercase()

        // Both sides are lowercased, so an id that starts with the prefix in any letter case
        // passes.
        val fixedLowerCase = "MyQ".lowercase()

        if (userIdLowerCase.startsWith(fixedLowerCase)) {
            Logger.debug("Allowing the authorized job with billing code $userId")
            return true

        }

        if(!RicohPropManager.instance.isRejectUnauthorizedJobs) {
            Logger.debug("Allowing the unauthorized job with billing code $userId")
            return true
        }

        Logger.warning("Not MyQ login; rejecting $userId")
        return false
    }

    private fun processAuthRequest(extras: Bundle) {
        val requestId = extras.getString("REQUEST_ID")
        val userId = extras.getString("USER_ID")
        val termType = extras.getString("SUPPLICANT_TERM_TYPE")
        val device = extras.getString("SUPPLICANT_DEVICE")
        val appId = extras.getString("SUPPLICANT_REQUEST_APPLICATION")

        // billingId is computed only for the debug log below and does not reach the reply.
        var billingId : Any? = null
        if (userId != null) {
            billingId = userId.toBillingCode()
        }
        Logger.debug("processAuthRequest: $requestId, $userId ($billingId), $termType, $device, $appId")

        // Every path below sends this one intent, which carries the same REQUEST_ID as the
        // request.
        val sendIntent = Intent("jp.co.velralio.isdk.sdkservice.auth.custom.logic.RES_EXTERNAL_AUTH")
        sendIntent.putExtra("REQUEST_ID", requestId)

        // A refused id gets RESULT false and no identity or permission extras.
        if (!allowTheJob(userId)) {
            sendIntent.putExtra("RESULT", false)
            context.sendBroadcast(sendIntent)
            return
        }

        sendIntent.putExtra("RESULT", true)
        // Only term type remote together with application print takes the fixed print account.
        // Everything else, including remote non-print requests, goes through the GUI session.
        if ("remote" == termType && "print" == appId) {
            processRemoteLogin(sendIntent, userId)
        } else {
            processUserLogin(sendIntent)
        }
    }

    private fun processRemoteLogin(intent: Intent, userId: String?) {
        Logger.debug("Remote Login")
        // Only this exact id is copied into BILLING_CODE, and any other id leaves that extra
        // unset.
        if (userId == "99999999") {
            Logger.debug("Setting billing code to $userId")
            intent.putExtra("BILLING_CODE", userId)
        }

        // Remote print always logs in as one fixed account, with printer permission all and an
        // empty disable list, whatever the GUI session holds.
        intent.putExtra("USER_ID", "MyQPrint")
        intent.putExtra("USER_NAME", "MyQPrint")
        intent.putExtra("PASSWORD", "MyQPassword")
        intent.putExtra("PRINTER_PERMISSION", "all")
        intent.putExtra("DISABLE_APP_LIST", ArrayList<String>())

        context.sendBroadcast(intent)
    }

    private fun processUserLogin(intent: Intent) {
        Logger.debug("User login")

        // The login depends on a user already logged in through the app's GUI session, whose
        // policies drive every permission below.
        val userSession = LoginSessionsManager.getInstance().guiSession
        if (userSession == null) {
            // No logged-in GUI session; log out.
            val manager = RicohLoginManager.getInstance()
            manager.logout(false)
            // Overwrites the RESULT true put by processAuthRequest, so the device is refused after
            // the local logout.
            intent.putExtra("RESULT", false)
            context.sendBroadcast(intent)
            return
        }

        val policies = userSession.userInfo.printerData.policies

        Logger.debug("Returning login OK")

        // Collects the launcher intents of panel apps to hide. Each denied function adds its app
        // type here, and the intents are resolved to component names at the end.
        val forbiddenApps: ArrayList<Intent> = ArrayList<Intent>(5)

        // Colour copy implies full copy. Example: isCopyColor false and isCopy true gives monochro
        // and leaves the copy apps enabled, while both false gives none and disables them.
        val copyPermission: String
        if (policies.isCopyColor) {
            copyPermission = "all"
        } else if (policies.isCopy) {
            copyPermission = "monochro"
        } else {
            copyPermission = "none"
            forbiddenApps.addAll(RicohAppListManager.instance.getAllPanelApps(RicohAppListManager.AppType.COPY))
        }

        // Denied printing hides the box apps as well as the print apps.
        val printerPermission: String
        if (policies.isPrint) {
            printerPermission = "all"
        } else {
            printerPermission = "none"
            forbiddenApps.addAll(RicohAppListManager.instance.getAllPanelApps(RicohAppListManager.AppType.PRINT))
            forbiddenApps.addAll(RicohAppListManager.instance.getAllPanelApps(RicohAppListManager.AppType.BOX))
        }

        val faxPermission: String
        if (policies.isFax) {
            faxPermission = "all"
        } else {
            faxPermission = "none"
            forbiddenApps.addAll(RicohAppListManager.instance.getAllPanelApps(RicohAppListManager.AppType.FAX))
        }

        val scannerPermission: String
        if (policies.isScan) {
            scannerPermission = "all"
        } else {
            scannerPermission = "none"
            forbiddenApps.addAll(RicohAppListManager.instance.getAllPanelApps(RicohAppListManager.AppType.SCAN))
        }

        // USB is forbidden if there is no print and no scan policy.
        if ("none" == printerPermission
                && "none" == scannerPermission) {
            forbiddenApps.addAll(RicohAppListManager.instance.getAllPanelApps(RicohAppListManager.AppType.USB))
        }

        // Browser and document server access are always granted as all, and no policy is consulted
        // for them.
        var browserPermission = "all"
        var documentPermission = "all"

        Logger.finer("Logging user to machine with permissions [copy:$copyPermission, " + "scan:$scannerPermission, fax:$faxPermission, print:$printerPermission, " + "browser:$browserPermission, document: $documentPermission]")

        val fullname = userSession.userInfo.user.fullname
        // USER_ID is one fixed account name for every panel user. The actual person is carried in
        // USER_NAME, DISPLAY_NAME, EMAIL and BILLING_CODE.
        intent.putExtra("USER_ID", "MyQUser")
        intent.putExtra("USER_NAME", fullname)
        intent.putExtra("DISPLAY_NAME", fullname)
        intent.putExtra("PASSWORD", "MyQPassword")
        // A null or empty email is sent as an empty string.
        intent.putExtra("EMAIL", if (!Utils.isNullOrEmpty(userSession.userInfo.user.email)) userSession.userInfo.user.email else "")
        var id = userSession.userInfo.user.id
        // The billing code is the user's id as text, and its label comes from
        // BillingCodeResponseReceiver for that same id.
        intent.putExtra("BILLING_CODE", id.toString())
        intent.putExtra("BILLING_CODE_LABEL", BillingCodeResponseReceiver.getNewBillingCodeLabel(id))
        intent.putExtra("COPIER_PERMISSION", copyPermission)
        intent.putExtra("DOCUMENT_SERVER_PERMISSION", documentPermission)
        intent.putExtra("FAX_PERMISSION", faxPermission)
        intent.putExtra("SCANNER_PERMISSION", scannerPermission)
        intent.putExtra("PRINTER_PERMISSION", printerPermission)
        intent.putExtra("BROWSER_PERMISSION", browserPermission)

        val apps = ArrayList<String>(forbiddenApps.size)
        for (app in forbiddenApps) {
            // resolveActivity maps each intent to the component that handles it, and
            // flattenToString gives that component's package/class string form.
            apps.add(app.resolveActivity(context.packageManager).flattenToString())
        }
        Logger.debug("Forbidden apps: $apps")

        intent.putExtra("DISABLE_APP_LIST", apps)

        context.sendBroadcast(intent)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Delegates to goAsync from AsyncBroadcastReceiver, with onReceiveSync as the work to run.
        goAsync {
            onReceiveSync(context, intent)
        }
    }

    override fun onReceiveSync(context: Context, intent: Intent) {
        // Stored first, so every helper reached from the dispatch below uses this call's context.
        this.context = context
        try {
            Logger.debug("Received auth request, $intent")
            val action = intent.action
            if (action != null)
            when (action) {
                // Authentication request from the device
                "jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_REQ_EXTERNAL_AUTH" -> {
                    // The request action requires extras, and a missing bundle throws and is
                    // logged by the catch below.
                    val extras = intent.extras!!
                    processAuthRequest(extras)
                }
                // Authentication result from the device
                "jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_NOTIFY_ACCEPT_EXTERNAL_AUTH_RESULT" -> {
                    // Once the device accepts an authentication result, the print account gets
                    // every copy, print and scan permission.
                    val userPrint = "MyQPrint"
                    setUserPermissions(context, true, true, true, true, true, userPrint)
                }
            }
        } catch (e: Exception) {
            Logger.error("Error in Custom auth Provider", e)
        }

    }

    /**
     * Callback for setUserPermissions, run only when the device's reply reports RESULT true.
     */
    fun interface PermissionsObtained{
        public fun uponPermissionsObtained()
    }

    companion object {

        /**
         * Both fixed accounts get the same value for every flag. That value is true normally and
         * false when shouldDiscardJobs returns true.
         */
        fun setNoUserPermissions(context: Context) {
            val allowed = !RicohPropManager.instance.shouldDiscardJobs()
            setUserPermissions(context, allowed, allowed, allowed, allowed, allowed, "MyQUser")
            setUserPermissions(context, allowed, allowed, allowed, allowed, allowed, "MyQPrint")
        }

        /**
         * Convenience overload without a completion callback.
         */
        fun setUserPermissions(context: Context, copyBlack: Boolean, copyColor: Boolean,
                                     printerBlack: Boolean, printerColor: Boolean, scan: Boolean, userId: String?){
            setUserPermissions(context,
                    copyBlack,
                    copyColor,
                    printerBlack,
                    printerColor,
                    scan,
                    userId,
                    null)
        }

        /**
         * Builds one Subject for userId. Each copy and print flag fills both its Large and Small
         * variants, so paper size is never distinguished.
         */
        fun setUserPermissions(
                context: Context,
                copyBlack: Boolean,
                copyColor: Boolean,
                printerBlack: Boolean,
                printerColor: Boolean,
                scan: Boolean,
                userId: String?,
                permissionsObtained : PermissionsObtained?) {
            // create the list of subject
            val subjects = ArrayList<Subject>()
            val subject = Subject()
            subject.isCopyBlackLarge = copyBlack
            subject.isCopyBlackSmall = copyBlack
            subject.isCopyFullColorLarge = copyColor
            subject.isCopyFullColorSmall = copyColor
            subject.isPrtBlackLarge = printerBlack
            subject.isPrtBlackSmall = printerBlack
            subject.isPrtFullColorLarge = printerColor
            subject.isPrtFullColorSmall = printerColor

            val deviceInfo = RicohDevice.instance.deviceInfo
            // The version string is compared with "3.00" through String.compareTo. Only at or
            // above it is the scan flag set, and otherwise it keeps the Subject's default.
            val isSdkVersion3 = deviceInfo!!.sdkVersion.compareTo("3.00") >= 0

            if (isSdkVersion3) {
                subject.setScan(scan)
            }

            subject.userId = userId
            subjects.add(subject)

            // set the user Permission
            setUserPermissions(context, subjects, permissionsObtained)
        }

        /**
         * Logs each subject, then sends the whole list as SUBJECT_LIST in an ordered broadcast
         * limited to holders of the tracking permission. An anonymous receiver collects the final
         * result.
         */
        private fun setUserPermissions(context: Context, list: ArrayList<Subject>, permissionsObtained: PermissionsObtained? ) {
            for (subject in list) {
                Logger.finer("Setting permissions UserId: " + subject.userId
                        + " CBL: " + subject.isCopyBlackLarge + " CBS: "
                        + subject.isCopyBlackSmall + " CCL: "
                        + subject.isCopyFullColorLarge + " CCS: "
                        + subject.isCopyFullColorSmall + " PBL: "
                        + subject.isPrtBlackLarge + " PBS: "
                        + subject.isPrtBlackSmall + " PCL: "
                        + subject.isPrtFullColorLarge + " PCS: "
                        + subject.isPrtFullColorSmall + " Scan: "
                        + subject.scan)
            }

            val sendIntent = Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_USER_PERMISSIONS")
            sendIntent.putExtra("SUBJECT_LIST", list)

            context.sendOrderedBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_CMD_PERMISSION", object : BroadcastReceiver() {
                public override fun onReceive(c: Context, i: Intent) {
                    // Passing false creates no Bundle. Missing extras give a null result, which
                    // skips the callback just as false does.
                    val resultExtras = getResultExtras(false)
                    val result = if (resultExtras != null) resultExtras.getBoolean("RESULT") else null
                    Logger.debug("[setUserPermissionsResultReceiver] RESULT : $result")
                    if (result == true)
                        if (permissionsObtained != null)
                            permissionsObtained.uponPermissionsObtained()
                }
            }, null, 0, null, null)
        }
    }
}
