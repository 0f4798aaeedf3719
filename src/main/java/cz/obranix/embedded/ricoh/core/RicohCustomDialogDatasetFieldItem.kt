/*
 * Dataset field item whose name and value are both set to the one given string.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.gui.dialog.DialogDatasetFieldItem

/**
 * RICOH spec. rozsireni
 */
class RicohCustomDialogDatasetFieldItem(valueS:String) : DialogDatasetFieldItem() {
    init {
        name = valueS
        value = valueS
    }
}
