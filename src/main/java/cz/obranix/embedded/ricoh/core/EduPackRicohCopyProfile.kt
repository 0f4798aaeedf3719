package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.gui.dialog.EduPackCopyProfile
import cz.obranix.embedded.core.session.ScanProfile

/**
 * EDU pack copy profile with a copy count, taken over from a source profile that has one.
 */
class EduPackRicohCopyProfile(src: ScanProfile) : EduPackCopyProfile(src), RicohUnlimitedCopyScanProfile {
    override var numCopies = (src as? RicohUnlimitedCopyScanProfile)?.numCopies ?: 0
}
