/*
 * Runs one continuous scan or copy job on the device, picking which from the active scan profile's
 * target action when the screen is created. The Next and Finish buttons start disabled and are
 * re-enabled by a listener each time the device reports it is ready for another batch. Next
 * continues the job on the IO context and disables the buttons until the next report. Finish ends
 * the job and Back cancels it; both close the screen at once without waiting for that IO work.
 */
package cz.obranix.embedded.ricoh.frontend

import android.os.Bundle
import android.view.View

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.session.MenuAction
import cz.obranix.embedded.ricoh.app.databinding.ActivityContinuousScanBinding
import cz.obranix.embedded.ricoh.device.Copy
import cz.obranix.embedded.ricoh.device.startCopy
import cz.obranix.embedded.ricoh.device.Scan
import cz.obranix.embedded.ricoh.device.startScan

import jp.co.velralio.ssdk.sample.function.copy.attribute.standard.CopyJobStateReason
import jp.co.velralio.ssdk.sample.function.scan.attribute.standard.ScanJobStateReason

class ContinuousScanActivity : FolderBrowserEnabledActivity() {
    /**
     * Only one of scan and copy is ever set, since onCreate starts exactly one job.
     */
    private var scan: Scan? = null
    private var copy: Copy? = null
    private lateinit var binding: ActivityContinuousScanBinding

    /**
     * Called when the device waits for the next batch; the button change goes through
     * session.launchUI so the views are touched from the UI context.
     */
    private val continuousListener = object : Scan.ContinuousScanListener() {
        override fun onNextBatch(reason: ScanJobStateReason, folder: Int) {
            session.launchUI { enableButtons(true) }
        }
    }

    private val continuousCopyListener = object : Copy.ContinuousCopyListener() {
        override fun onNextBatch(reason: CopyJobStateReason) {
            session.launchUI { enableButtons(true) }
        }
    }

    fun enableButtons(enable: Boolean) {
        binding.nextBatch.isEnabled = enable
        binding.finishScan.isEnabled = enable
    }

    private fun startCopy() {
        copy = startCopy(session, this, continuousCopyListener)
        enableButtons(false)
    }

    private fun startScan() {
        scan = startScan(session, this, continuousListener)
        enableButtons(false)
    }

    fun backButtonPressed(view: View) {
        session.launchIO {
            if (scan != null) {
                scan!!.cancelJob()
            }
            if (copy != null) {
                copy!!.cancelJob()
            }
        }
        finish()
    }

    fun finishScan(view: View) {
        session.launchIO {
            if (scan != null) {
                scan!!.endJob()
            }
            if (copy != null) {
                copy!!.endJob()
            }
        }
        finish()
    }

    /**
     * Buttons stay disabled until a listener's onNextBatch re-enables them, so a second press
     * cannot continue the job twice.
     */
    fun nextBatch(view: View) {
        session.launchIO {
            if (scan != null) {
                scan!!.continueJob()
            }
            if (copy != null) {
                copy!!.continueJob()
            }
        }
        enableButtons(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the base class already began finishing, return before inflating so no job is started.
        if (isFinishing) {
            return
        }
        binding = ActivityContinuousScanBinding.inflate(layoutInflater)
        binding.nextBatch.text = Language.Gui.str("LBL_NEXT")
        binding.finishScan.text = Language.Gui.str("LBL_FINISH")
        // target action 4 is a copy job
        if (session.activeScanProfile.targetAction == MenuAction.SCAN_TO_PRINT) {
            binding.continuousScanTabText.text = Language.Gui.str("LBL_CONTINUOUS_COPY")
            startCopy()
        } else {
            binding.continuousScanTabText.text = Language.Gui.str("LBL_CONTINUOUS_SCAN")
            startScan()
        }
        // The binding was inflated earlier, so startCopy and startScan can disable its buttons
        // before it is shown.
        setContentView(binding.root)
    }

}
