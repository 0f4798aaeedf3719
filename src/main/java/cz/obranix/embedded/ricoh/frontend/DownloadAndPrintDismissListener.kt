package cz.obranix.embedded.ricoh.frontend

import android.content.DialogInterface

/**
 * When the dialog is dismissed, launches downloading and printing of the selected files; the selection is cleared
 * by the activity once the download task has finished.
 */
class DownloadAndPrintDismissListener(
    private val activity: EasyPrintActivity,
    private val projectId: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        // downloadAndPrintSelectedFiles reads the selection later on its own IO coroutine, and onTaskFinishedEvent
        // clears it when the task ends, so it is not cleared here.
        activity.session.launchIO { activity.downloadAndPrintSelectedFiles(projectId) }
    }
}
