/*
 * Lets the user set release options for a print job by loading the server's release-options dialog
 * once and prefilling it from a stored file's existing options when a file id is passed. On
 * confirm, the edited field values go to the session's download manager and the caller gets
 * RESULT_OK. Cost, account views and option application do nothing here.
 */
package cz.obranix.embedded.ricoh.frontend

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import cz.obranix.embedded.core.net.serverlink.ServerApi

import java.io.IOException

const val ACTION_ID = "actionId"
const val FILE_ID = "fileId"
const val SELECT_RELEASE_OPTIONS = 101

class EasyPrintJobOptionsActivity : JobOptionsActivity() {

    override fun getAccountStatusView() = arrayOf<TextView?>(null)
    override fun updateJobCost() { }
    override fun applyJobOptions() { }

    @Throws(IOException::class)
    override fun receiveDialog() {
        // The dialog is fetched only once, so later calls keep the current dialog and any edits
        // already made.
        if(dialog == null) {
            val fileId = intent.getStringExtra(FILE_ID)
            //without a file, only copies and page ranges are offered
            if (fileId == null) {
                dialog = ServerApi.getInstance().getReleaseOptionsDialog(intent.getIntExtra(ACTION_ID, 0), arrayOf("copies", "pageRanges"))
            } else {
                dialog = ServerApi.getInstance().getReleaseOptionsDialog(intent.getIntExtra(ACTION_ID, 0), null)
                // If the storage manager or entity is missing, the map is null and every field
                // keeps the server's default value.
                val originalReleaseOptionsMap = session.remoteStorageManager?.getEntity(fileId)?.releaseOptions
                dialog?.fields?.forEach { releaseOptionDlg ->
                    originalReleaseOptionsMap?.get(releaseOptionDlg.releaseOption)?.let { releaseOptionOrigValue ->
                        releaseOptionDlg.value = releaseOptionOrigValue
                    }
                }

            }
        }
    }

    override fun printJobWithChangedOptions(view: View?) {
        // Maps each field's releaseOption to its value, and a repeated key keeps the last value;
        // with no dialog, null is stored.
        session.filesDownloadManager.releaseOptions = dialog?.fields?.associate { it.releaseOption to it.value }
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }
}
