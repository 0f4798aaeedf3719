package cz.obranix.embedded.ricoh.frontend

import android.content.DialogInterface

/**
 * When the dialog is dismissed, launches downloading and printing of the selected files and clears the selection.
 */
class DownloadAndPrintDismissListener(
    private val activity: EasyPrintActivity,
    private val i: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        activity.session.launchIO { activity.downloadAndPrintSelectedFiles(i) }

        // Runs right after the launch, without waiting for the IO work to finish.
        activity.clearSelectedFiles()
    }
}
