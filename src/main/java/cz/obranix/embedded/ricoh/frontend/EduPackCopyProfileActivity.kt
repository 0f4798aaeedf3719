package cz.obranix.embedded.ricoh.frontend

import android.app.Activity
import android.view.View

import cz.obranix.embedded.core.session.ScanProfile
import cz.obranix.embedded.ricoh.core.EduPackRicohCopyProfile

/**
 * Creates edit copy page and allows the user to modify details of the page.
 */
class EduPackCopyProfileActivity : ScanProfileActivity() {

    override fun receiveDialog() {
        val profile: ScanProfile = session.activeScanProfile
        // The session's active profile is wrapped in the copy-profile type for editing.
        dialog = EduPackRicohCopyProfile(profile)
    }

    override fun submitDialog(view: View?) {
        val profile = dialog as EduPackRicohCopyProfile
        // This is set before the parent's submit runs, so that submit sees the edited profile as
        // active.
        session.activeScanProfile = profile
        super.submitDialog(view)
        setResult(Activity.RESULT_OK)
    }

}
