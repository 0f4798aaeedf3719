package cz.obranix.embedded.ricoh.frontend

import cz.obranix.embedded.core.gui.dialog.DialogDatasetField
import cz.obranix.embedded.core.gui.dialog.DialogDatasetFieldItem
import cz.obranix.embedded.ricoh.app.databinding.JoblistOptionsItemListBinding

open class CodeBookField (private val reference: DialogDatasetField) {

    /**
     * Open so subclasses can substitute the field; getField always returns the constructor
     * reference.
     */
    open val dataSetField: DialogDatasetField
        get() = reference

    open fun confirmValue() {
        // Marks every current value item as selected.
        for(item in getValueItems())
            item.setSelected(true);
    }

    fun getField(): DialogDatasetField = reference
    open fun isMultiselect(): Boolean = dataSetField.isMultiselect()
    open fun initViewValue(binding: JoblistOptionsItemListBinding) {
        binding.value.apply {
            // Reads from getField, so an overridden dataSetField is ignored here; selected "A" and
            // "B" show as "A, B".
            val textList = getField().getValueItems().filter { it.isSelected() }.map { it.name }
            text = if (textList.isEmpty()) "" else textList.joinToString(", ")
        }
    }

    fun getName(): String = dataSetField.name
    fun setView(filter: String, keptItems: Array<DialogDatasetFieldItem>): Array<DialogDatasetFieldItem> =
        dataSetField.setView(filter, keptItems)

    fun getValueItems(): Array<DialogDatasetFieldItem> = dataSetField.getValueItems()
    fun setValueItems(value: Array<DialogDatasetFieldItem>) = dataSetField.setValueItems(value)
    fun getViewItems() : Array<DialogDatasetFieldItem> = dataSetField.getViewItems()
    fun isCustomInput(): Boolean = dataSetField.isCustomInput

}
