/*
 * Lets the user fill a fax phone book destination either from the phone book list or by typing a
 * number. The edit box and the list selection both end in the destination's setRecNumber, which
 * stores the chosen value.
 */
package cz.obranix.embedded.ricoh.frontend

import android.view.View

import androidx.core.content.ContextCompat

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.gui.dialog.DialogDatasetField
import cz.obranix.embedded.core.scanprofile.destination.FaxPhoneBookDestination
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.JoblistOptionsItemListBinding
import cz.obranix.embedded.ricoh.frontend.dialog.DialogAdapter

class PhoneBookField(private val reference: FaxPhoneBookDestination) : CodeBookField(reference.listField){
    private var multiselect = false
    /**
     * Takes the first selected list item's value as the record number; an empty selection leaves
     * the destination unchanged.
     */
    override fun confirmValue() {
        if (reference.listField.valueItems.isNotEmpty()) {
            reference.setRecNumber(reference.listField.valueItems.firstOrNull()?.value)
        }
    }
    /**
     * Nothing in this class sets multiselect to true, so the phone book always reports single
     * selection.
     */
    override val isMultiselect: Boolean get() {
        return multiselect
    }

    override val dataSetField: DialogDatasetField get() {
        return reference.listField
    }

    /**
     * The number is shown in an editable text box prefilled with the first value item, and every
     * text change is written straight back through setRecNumber on the field.
     */
    override fun initViewValue(binding: JoblistOptionsItemListBinding) {
        binding.value.visibility = View.GONE
        binding.valueEdit.visibility = View.VISIBLE
        binding.selectField.setImageDrawable(
            ContextCompat.getDrawable(
                binding.root.context,
                R.drawable.dialog_phone_book_item_icon
            )
        )
        binding.valueEdit.setText(field.valueItems.firstOrNull()?.value)
        binding.valueEdit.hint = Language.Gui.str("LBL_REQUIRED_FIELD")
        binding.valueEdit.addTextChangedListener(object :
            DialogAdapter.ValueUpdater<PhoneBookField>(binding.valueEdit) {
            override fun updateValue(origin: PhoneBookField) {
                origin.setRecNumber(editText.text.toString())
            }
        })
    }

    fun setRecNumber(recNumber: String){
        reference.setRecNumber(recNumber)
    }
}
