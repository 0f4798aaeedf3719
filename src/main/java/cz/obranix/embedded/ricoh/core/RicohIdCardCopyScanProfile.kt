/*
 * Adds a settable copy count to the ID-card copy scan profile.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.gui.dialog.IdCardCopyScanProfile

class RicohIdCardCopyScanProfile : IdCardCopyScanProfile(), RicohUnlimitedCopyScanProfile {
    override var numCopies = 0
}
