/*
 * Wraps a DialogDatasetField and forwards its name, items, filtering and custom-input flag to it.
 * Its open members let subclasses change the backing field or the confirm and display behaviour.
 * initViewValue reads the constructor field through `field`, not through an overridden
 * dataSetField.
 */
package cz.obranix.embedded.ricoh.frontend

import cz.obranix.embedded.core.gui.dialog.DialogDatasetField
import cz.obranix.embedded.core.gui.dialog.DialogDatasetFieldItem
import cz.obranix.embedded.ricoh.app.databinding.JoblistOptionsItemListBinding

open class CodeBookField (private val reference: DialogDatasetField) {

    open val dataSetField: DialogDatasetField
        get() = reference

    open fun confirmValue() {
        // Confirming marks every current value item as selected, whether or not it was selected
        // before.
        for(item in valueItems)
            item.setSelected(true);
    }

    val field: DialogDatasetField get() = reference
    open val isMultiselect: Boolean get() = dataSetField.isMultiselect()
    open fun initViewValue(binding: JoblistOptionsItemListBinding) {
        binding.value.apply {
            val textList = field.getValueItems().filter { it.isSelected() }.map { it.name }
            // The selected names are joined for display, so items "A" and "B" become "A, B", and
            // no selection gives empty text.
            text = if (textList.isEmpty()) "" else textList.joinToString(", ")
        }
    }

    val name: String get() = dataSetField.name
    /**
     * Filtering is delegated entirely to the field, which returns the resulting items.
     */
    fun setView(filter: String, keptItems: Array<DialogDatasetFieldItem>): Array<DialogDatasetFieldItem> =
        dataSetField.setView(filter, keptItems)

    var valueItems: Array<DialogDatasetFieldItem> get() = dataSetField.getValueItems()
        set(value) = dataSetField.setValueItems(value)
    val viewItems : Array<DialogDatasetFieldItem> get() = dataSetField.getViewItems()
    val isCustomInput: Boolean get() = dataSetField.isCustomInput

}
