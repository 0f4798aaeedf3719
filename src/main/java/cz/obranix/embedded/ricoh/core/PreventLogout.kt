/*
 * Keeps the device from logging the user out while a scan runs, by sending permission-guarded
 * ordered broadcasts that ask the system service to lock or unlock logout. Each start call sends a
 * lock request, and each finish call sends an unlock request unless an EasyScan job is still
 * stored. logoutLocked and pendingUnlocks change only as results come back, so they trail the
 * requests.
 */
package cz.obranix.embedded.ricoh.core

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cz.obranix.embedded.core.Logger

import jp.co.velralio.ssdk.sample.function.scan.ScanJob

class PreventLogout(private val context: Context) {
    private var scanJob: ScanJob? = null
    /**
     * Set only inside the result receivers, from the RESULT extra.
     */
    var logoutLocked = false
        private set
    /**
     * Counts unlock requests whose result has not arrived yet. A value above zero means
     * logoutLocked may still flip to false.
     */
    private var pendingUnlocks = 0

    private val isEasyScanJobInProgress: Boolean
        get() = scanJob != null

    private fun lockLogout() {
        Logger.finer("PreventLogout: trying to lock logout")
        context.sendOrderedBroadcast(
            Intent("jp.co.velralio.isdk.sdkservice.auth.LOCK_LOGOUT").apply {
                putExtra("PACKAGE_NAME", context.packageName)
                putExtra("DISPLAY", false)
            },
            "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION",
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // getResultExtras(true) gives an empty Bundle when no extras were set, so a
                    // missing RESULT reads as false and counts as failure.
                    if (getResultExtras(true).getBoolean("RESULT")) {
                        logoutLocked = true
                        Logger.finer("PreventLogout: logout locked")
                    } else {
                        Logger.finer("PreventLogout: failed to lock logout")
                    }
                }
            }, null, Activity.RESULT_OK, null, null
        )
    }

    private fun unlockLogout() {
        Logger.finer("PreventLogout: trying to unlock logout")
        pendingUnlocks++
        context.sendOrderedBroadcast(
            Intent("jp.co.velralio.isdk.sdkservice.auth.UNLOCK_LOGOUT").apply {
                putExtra("PACKAGE_NAME", context.packageName)
            },
            "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION",
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // This runs on success and on failure alike, so the count always drops once a
                    // result comes back.
                    pendingUnlocks--
                    if (getResultExtras(true).getBoolean("RESULT")) {
                        logoutLocked = false
                        Logger.finer("PreventLogout: logout unlocked")
                    } else {
                        Logger.finer("PreventLogout: failed to unlock logout")
                    }
                }
            }, null, Activity.RESULT_OK, null, null
        )
    }

    fun easyScanJobFinished() {
        Logger.finer("PreventLogout: Easy scan job finished")
        // The job is cleared first so that scanJobFinished passes its null check and unlocks.
        scanJob = null
        scanJobFinished()
    }

    fun easyScanJobStarted(scanJob: ScanJob) {
        Logger.finer("PreventLogout: Easy scan job started")
        this.scanJob = scanJob
        scanJobStarted()
    }

    fun scanJobFinished() {
        Logger.debug("PreventLogout: scan job finished")
        // While an EasyScan job is stored, ordinary finishes leave logout locked.
        if (scanJob == null) {
            unlockLogout()
        }
    }

    fun scanJobStarted() {
        // logoutLocked turns true only once the lock result arrives, so each start before then
        // sends another lock request. A start while an unlock result is still pending also locks.
        if (!logoutLocked || pendingUnlocks > 0) {
            Logger.debug("PreventLogout: scan job started")
            lockLogout()
        }
    }

    fun stopEasyScanJobIfInProgress() {
        if (isEasyScanJobInProgress) {
            Logger.warning("PreventLogout: Stopping jobs while EasyScan job is in progress; the scan data might not have been delivered")
            easyScanJobFinished()
        }
    }
}
