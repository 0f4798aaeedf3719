/*
 * Lets a subclass suspend a coroutine while the user picks a folder. browseFolders registers the
 * destination's remote storage with the session, launches FolderBrowserActivity for a result, and
 * waits on a fresh Job. onActivityResult later completes that Job on OK or cancels it on cancel.
 */
package cz.obranix.embedded.ricoh.frontend

import android.app.Activity
import android.content.Intent

import cz.obranix.embedded.core.session.scanprofile.destination.StaticDestination

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

const val BROWSE_FOLDERS = 3;

open class FolderBrowserEnabledActivity : LoginSessionActivity() {

    private var job: CompletableJob? = null

    open suspend fun browseFolders(destination : StaticDestination) : Boolean {
        session.initRemoteStorageManager(listOf(destination.remoteStorage!!), true)
        val intent = Intent(baseContext, FolderBrowserActivity::class.java)
        startActivityForResult(intent, BROWSE_FOLDERS)

        job = Job()
        // join returns normally whether the job completed or was cancelled, so isCancelled is read
        // afterwards: true means a folder was chosen.
        job!!.join()

        return !(job?.isCancelled
                ?: true)
    }

    private fun folderBrowsingCancelled() {
        // On cancel, activities other than MenuActivity close themselves before the waiting
        // coroutine is released with false.
        if (this !is MenuActivity)
            finish()
        job?.cancel()
    }

    private fun folderSelected() {
        job?.complete()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == BROWSE_FOLDERS) {
            when (resultCode) {
                Activity.RESULT_OK -> folderSelected()
                Activity.RESULT_CANCELED -> folderBrowsingCancelled()
            }
        }
    }

}
