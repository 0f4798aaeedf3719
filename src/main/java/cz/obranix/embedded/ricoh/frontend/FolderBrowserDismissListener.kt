/*
 * Finishes FolderBrowserActivity whenever the dialog it listens to is dismissed, regardless of
 * which dialog it was.
 */
package cz.obranix.embedded.ricoh.frontend

import android.content.DialogInterface

class FolderBrowserDismissListener(
    private val activity: FolderBrowserActivity,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) = activity.finish()
}
