/*
 * Copy scan profile that adds a copy count; duplicate copies it through the copy constructor.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.gui.dialog.Dialog

import org.json.JSONObject

// Skenovaci profil hlidace Copy
class RicohCopyScanProfile : RicohScanProfile, RicohUnlimitedCopyScanProfile {

    override var numCopies : Int = 0

    constructor(src: RicohCopyScanProfile): super(src) {
        numCopies = src.numCopies
    }

    override fun duplicate(): Dialog {
        return RicohCopyScanProfile(this)
    }
    /**
     * When built from JSON, numCopies is 0, because its initializer runs after the base
     * constructor.
     */
    constructor(src: JSONObject, index: Int): super(src, index)
}
