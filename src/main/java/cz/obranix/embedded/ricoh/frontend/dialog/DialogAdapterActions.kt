package cz.obranix.embedded.ricoh.frontend.dialog

import cz.obranix.embedded.core.gui.dialog.DialogListField

/**
 * Receives value changes and list-selection requests from DialogAdapter rows.
 */
interface DialogAdapterActions {
    /**
     * Callback in case of value change
     */
    fun uponValueChanged()

    /**
     * Callback in case of value select - will be used when list of options could be displayed
     */
    fun uponValueSelected(lf: DialogListField) {}
}
