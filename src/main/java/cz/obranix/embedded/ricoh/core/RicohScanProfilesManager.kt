/*
 * Chooses the profile class per target action: SCAN_TO_PRINT gets a RicohCopyScanProfile and every
 * other action a RicohScanProfile, both built from the same JSON.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.session.MenuAction
import cz.obranix.embedded.core.session.ScanProfile
import cz.obranix.embedded.core.session.ScanProfilesManager

import org.json.JSONObject

class RicohScanProfilesManager : ScanProfilesManager() {

    override fun makeScanProfile(src: JSONObject, targetAction: Int): ScanProfile {
        return if (targetAction == MenuAction.SCAN_TO_PRINT) {
            RicohCopyScanProfile(src, targetAction)
        } else {
            RicohScanProfile(src, targetAction)
        }
    }

}
