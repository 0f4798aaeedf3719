/*
 * Extension functions that decide whether a menu action is permitted for the logged-in session and
 * that start the quick scan, copy or fax flow from a scan profile. startEasyAction first calls
 * ensureContinuousMode, which may query the scan service status on the IO context and set
 * forceContinuous on the active profile. It then either opens ContinuousScanActivity or dispatches
 * to the device start functions. finishScanProfileActivity closes the launching screen only when
 * it is a scan profile screen other than the ID card copy one.
 */
package cz.obranix.embedded.ricoh.core.session.job

import android.app.Activity
import android.content.Intent

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.net.dto.Resources
import cz.obranix.embedded.core.session.MenuAction
import cz.obranix.embedded.ricoh.core.RicohContinuousCopyScanProfile
import cz.obranix.embedded.ricoh.core.RicohLoginSession
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.DocumentFeederStatus
import cz.obranix.embedded.ricoh.device.startCopy
import cz.obranix.embedded.ricoh.device.startFax
import cz.obranix.embedded.ricoh.device.startScan
import cz.obranix.embedded.ricoh.frontend.ContinuousScanActivity
import cz.obranix.embedded.ricoh.frontend.IdCardCopyActivity
import cz.obranix.embedded.ricoh.frontend.ScanProfileActivity

import jp.co.velralio.ssdk.sample.function.attribute.HashAttributeSet
import jp.co.velralio.ssdk.sample.function.scan.ScanService
import jp.co.velralio.ssdk.sample.function.scan.attribute.HashScanServiceAttributeSet
import jp.co.velralio.ssdk.sample.function.scan.attribute.ScanServiceAttribute
import jp.co.velralio.ssdk.sample.function.scan.impl.service.FunctionMessageDispatcher
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException

import kotlinx.coroutines.runBlocking

import java.io.IOException

/**
 * Same check as the two-argument overload with no resources, so print actions are judged by
 * canSpend(null, 10).
 */
fun RicohLoginSession.isMenuActionAllowed(action: Int):Boolean {
  return isMenuActionAllowed(action, null)
}

fun RicohLoginSession.startEasyAction(activity: Activity) {
  // Runs before isContinuousJob is read, so any forceContinuous set here is already on the profile
  // when the branch is chosen.
  ensureContinuousMode(this)
  if (this.activeScanProfile.scanParams.isContinuousJob) {
    activity.startActivity(Intent(activity, ContinuousScanActivity::class.java))
    activity.finishScanProfileActivity()
  } else {
    // Any target other than SCAN_TO_PRINT or SCAN_TO_FAX starts a plain scan.
    when (this.activeScanProfile.targetAction) {
      MenuAction.SCAN_TO_PRINT -> startCopy(this, activity)
      MenuAction.SCAN_TO_FAX -> startFax(this, activity)
      else-> startScan(this, activity)
    }
  }
}

fun RicohLoginSession.isMenuActionAllowed(action: Int, resources: Resources?): Boolean {
  // Without an account session handler every action is allowed; with one, INVALID is allowed and
  // any action not listed is refused.
  return accountSessionHandler?.run {
    when (action) {
      MenuAction.INVALID -> true
      MenuAction.SCAN_TO_PRINT, MenuAction.PANEL_COPY, MenuAction.IDCARD_COPY -> isCopyAllowed
      MenuAction.PRINT_ALL, MenuAction.PRINT_JOBS, MenuAction.EASY_PRINT -> canSpend(resources, 10)
      MenuAction.SCAN_TO_SEND, MenuAction.PANEL_SCAN -> isScanAllowed
      MenuAction.SCAN_TO_FAX, MenuAction.PANEL_FAX -> isFaxTxAllowed
      MenuAction.PANEL_BOX -> isBoxPrintAllowed
      MenuAction.PANEL_USB -> isBoxPrintAllowed || isScanAllowed
      else -> false
    }
  } ?: true
}

private fun ensureContinuousMode(session: RicohLoginSession) {
  (session.activeScanProfile.scanParams).let {
    // The status query runs only when sides is 304 or 305 or duplex differs from 1501; otherwise
    // the profile is left as it is.
    if (arrayOf(304, 305).contains(it.sides) ||
        it.duplex != 1501) {
      // runBlocking holds the calling thread until the withIO block finishes, so the flag is
      // settled before startEasyAction continues.
      runBlocking {
        session.withIO {
          FunctionMessageDispatcher.getInstance(ScanService.getServiceInstance()).apply {
            var attributeSet: HashAttributeSet<*> = HashScanServiceAttributeSet()
            // A failed status query is only logged at debug level, and the empty attribute set
            // created above is then checked in place of a response.
            try {
              attributeSet = getScanStatusThrowException()
            } catch (e: IOException) {
              Logger.debug("service:FunctionMessageDis:$e")
            } catch (e: InvalidResponseException) {
              Logger.debug("service:FunctionMessageDis:$e")
            } catch (e: Exception) {
              Logger.debug("service:FunctionMessageDis:$e")
            }

            // Continuous mode is forced only when the feeder attribute is present and equals
            // NOT_SET, and setting it assumes the active profile is a
            // RicohContinuousCopyScanProfile.
            val feederStatus = attributeSet.getAttribute(DocumentFeederStatus::class.java) as ScanServiceAttribute?
            if (feederStatus != null && feederStatus == DocumentFeederStatus.NOT_SET) {
              Logger.finer("No document in ADF while duplex/booklet scan; forcing continuous mode.")
              (session.activeScanProfile as RicohContinuousCopyScanProfile).forceContinuous = true
            }
          }
        }
      }
    }
  }
}

/**
 * Closes only ScanProfileActivity instances that are not IdCardCopyActivity; any other activity
 * stays open.
 */
fun Activity.finishScanProfileActivity() {
  if (this is ScanProfileActivity && this !is IdCardCopyActivity) {
    finish()
  }
}
