package cz.obranix.embedded.ricoh.device

import android.app.Activity

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.gui.GuiManager
import cz.obranix.embedded.core.session.KLoginSession
import cz.obranix.embedded.core.session.ScanProfile
import cz.obranix.embedded.ricoh.core.RicohLoginSession

import kotlinx.coroutines.CancellationException

/**
 * A device job started from an Easy Action (copy, scan or fax of the active scan profile).
 */
interface EasyAction {

    fun startJob()

    /**
     * Runs before the job starts; false aborts the action.
     */
    suspend fun prepareEasyAction(activity: Activity): Boolean = true

    /**
     * Prepares and starts the job on the session's IO context; failures go to [exceptionHandler].
     */
    fun startAction(profile: ScanProfile, activity: Activity, session: KLoginSession) {
        session.launchIO {
            try {
                if (prepareEasyAction(activity)) {
                    startJob()
                }
            } catch (e: Exception) {
                exceptionHandler(profile, e)
            }
        }
    }

    /**
     * A cancellation shows only the message of its cause, if any; any other failure shows the
     * unknown-error text with the exception message.
     */
    fun exceptionHandler(scanProfile: ScanProfile, e: Exception) {
        Logger.error("Easy action failed", e)
        val text = if (e is CancellationException) e.cause?.message else "${Language.Gui.str("ERR_UNKNOWN_ERROR")}: ${e.message}"
        if (text != null) {
            GuiManager.getInstance().showMessage(Language.Msg(text, 3))
        }
    }
}

fun startCopy(session: RicohLoginSession, activity: Activity, listener: Copy.CopyListener = Copy.CopyListener()): Copy =
    Copy(session, listener).also {
        listener.copy = it
        it.startAction(session.activeScanProfile, activity, session)
    }

fun startCopy(session: RicohLoginSession, activity: Activity, cardCopyListener: Copy.IdCardCopyListener): Copy =
    startCopy(session, activity, listener = cardCopyListener)

fun startScan(session: RicohLoginSession, activity: Activity, listener: Scan.ScanListener = Scan.ScanListener()): Scan =
    Scan(session, listener).also {
        listener.scan = it
        it.startAction(session.activeScanProfile, activity, session)
    }

fun startFax(session: RicohLoginSession, activity: Activity): Fax =
    Fax.FaxListener().let { listener ->
        Fax(session, listener).also {
            listener.fax = it
            it.startAction(session.activeScanProfile, activity, session)
        }
    }
