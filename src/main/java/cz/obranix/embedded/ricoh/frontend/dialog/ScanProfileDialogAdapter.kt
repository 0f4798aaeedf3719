/*
 * Supplies the rows of a scan profile dialog from one of three field groups (settings, custom or
 * destinations), chosen by two toggles in the job options binding and read again on every count or
 * item lookup. getView picks a row builder by each field's numeric type code and hands every
 * unmatched type to the base DialogAdapter. The inner wrapper classes connect the rows to the
 * profile objects, so edits in text, checkbox or number rows are written straight into the
 * destinations, fields or copy count. Only changes to the copy count notify the actions callback.
 */
package cz.obranix.embedded.ricoh.frontend.dialog

import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.obranix.embedded.core.gui.dialog.DialogCheckField
import cz.obranix.embedded.core.gui.dialog.DialogDatasetField
import cz.obranix.embedded.core.gui.dialog.DialogField
import cz.obranix.embedded.core.gui.dialog.DialogListField
import cz.obranix.embedded.core.scanprofile.destination.FaxPhoneBookDestination
import cz.obranix.embedded.core.scanprofile.destination.FaxRecipientDestination
import cz.obranix.embedded.core.scanprofile.destination.FaxServerDestination
import cz.obranix.embedded.core.scanprofile.field.Destination
import cz.obranix.embedded.core.session.KLoginSession
import cz.obranix.embedded.core.session.ScanProfile
import cz.obranix.embedded.ricoh.app.databinding.ActivityJobOptionsBinding
import cz.obranix.embedded.ricoh.app.databinding.JoblistOptionsItemListBinding
import cz.obranix.embedded.ricoh.app.databinding.ScanOptionsCheckBinding
import cz.obranix.embedded.ricoh.core.RicohUnlimitedCopyScanProfile
import cz.obranix.embedded.ricoh.frontend.CodeBookField
import cz.obranix.embedded.ricoh.frontend.PhoneBookField

/**
 * Adapter providing the views for the fields of a scan profile dialog. Depending on the
 * checked toggle in the binding, it shows the settings, the custom or the destination fields.
 */
class ScanProfileDialogAdapter(session: KLoginSession, scanProfile : ScanProfile, context: Context, layoutInflater : LayoutInflater,
    private val binding: ActivityJobOptionsBinding, actions: DialogAdapterActions? ): DialogAdapter(session, scanProfile, context, layoutInflater,
    actions)
{

    private var settingsFields: Array<cz.obranix.embedded.core.session.ScanProfile.SettingsProfileField>
        get() = field
    private var customFields: Array<DialogField>
        get() = field
    /**
     * Assigned once in init and filtered there, so indexes here do not match the profile's own
     * destination list.
     */
    private var destinationFields: List<Destination>
        get() = field

    private val showCustomFields: Boolean
        private get() {
            return binding.customFields.isChecked
        }

    private val showDestinationFields: Boolean
        private get() {
            return binding.destinationFields.isChecked
        }

    /**
     * The custom toggle wins. If both toggles are checked, CUSTOM is shown, and if neither is
     * checked, SETTINGS is shown.
     */
    private val visibleFields: VisibleFields
        private get() {
            return if (showCustomFields) {
                VisibleFields.CUSTOM
            } else if (showDestinationFields) {
                VisibleFields.DESTINATION
            } else {
                VisibleFields.SETTINGS
            }
        }

    init {

        settingsFields = scanProfile.settingFields

        customFields = scanProfile.customFields

        // destinations of type 300 are not shown
        destinationFields = scanProfile.destinationFields.filter { it.type != 300 }
    }

    /**
     * A new view is inflated on every call for the types handled here, and the recycled view is
     * ignored. The type casts depend on each type code matching its class. For example, type 116
     * gets a list row, while 117 skips the range and, unless it is 301, 302, 303, 502 or 503, goes
     * to super.getView.
     */
    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        val currentField: DialogField = getItem(i)
        val result: View
        if (100 <= currentField.type && currentField.type < 117) {
            if (currentField.type == 110) {
                // The adapter's dialog is cast to RicohUnlimitedCopyScanProfile, so the copies row
                // reads and writes that profile's copy count.
                result = getNumericView(
                        NumericCopiesField(
                                currentField,
                                dialog as RicohUnlimitedCopyScanProfile)
                )
            } else {
                result = getListView(currentField as DialogListField)
            }
        } else if (currentField.type == 502) {
            result = getCheckView(currentField as DialogCheckField)
        } else if (currentField.type == 503) {
            result = getDataSetView(CodeBookField(currentField as DialogDatasetField))
        } else if (currentField.type == 302) {
            result = getPhoneView(currentField as FaxRecipientDestination)
        } else if (currentField.type == 301) {
            result = getPhoneView(currentField as FaxServerDestination)
        } else if (currentField.type == 303) {
            val destination = currentField as FaxPhoneBookDestination
            // A phone book destination without a list field cannot feed a dataset row, so it gets
            // an error row instead.
            if (destination.listField == null) {
                result = getErrorView(destination, true)
            } else {
                result = getDataSetView(PhoneBookField(destination))
            }
        } else {
            // Returns early so that base views are not tagged here.
            return super.getView(i, view, parent)
        }
        // Builders that already set a tag keep it. getDataSetView tags its row with the
        // CodeBookField or PhoneBookField wrapper rather than the raw field.
        if (result.getTag() == null) {
            result.setTag(currentField)
        }
        return result
    }

    /**
     * Follows the toggles at call time, like getItem, so both describe the same group only while
     * the toggles stay unchanged.
     */
    override fun getCount(): Int = getCount(visibleFields)

    /**
     * i must be below getCount for the same group, or the array or list access throws.
     */
    override fun getItem(i: Int): DialogField {
        return when (visibleFields) {
            VisibleFields.SETTINGS ->settingsFields[i]
            VisibleFields.CUSTOM -> customFields[i]
            VisibleFields.DESTINATION -> destinationFields[i]
        }
    }

    /**
     * Gives a group's size whatever the toggles show.
     */
    fun getCount(fields: VisibleFields): Int {
        return when (fields) {
            VisibleFields.SETTINGS -> settingsFields.size
            VisibleFields.CUSTOM -> customFields.size
            VisibleFields.DESTINATION -> destinationFields.size
        }
    }

    /**
     * Creates a checkbox view bound to the given check field.
     */
    private fun getCheckView(checkField: DialogCheckField): View {
        // This local binding shadows the adapter's binding property within this method.
        val binding = ScanOptionsCheckBinding.inflate(layoutInflater)
        binding.name.text = checkField.name
        binding.checkbox.isEnabled  = !checkField.isReadOnly
        binding.checkbox.isChecked = checkField.isChecked
        // Each row is freshly inflated, so the lock only needs to be shown here and never hidden.
        if (checkField.isReadOnly)
            binding.lock.visibility = View.VISIBLE

        // Copies the checkbox state into the field on each click, so the field tracks the view
        // right away.
        binding.checkbox.setOnClickListener { _ ->
            checkField.isChecked = binding.checkbox.isChecked
        }
        return binding.root
    }

    /**
     * Creates a list item view for a code book field; the field is stored as the view's tag.
     */
    private fun getDataSetView(codeBookField : CodeBookField): View {
        val binding = JoblistOptionsItemListBinding.inflate(layoutInflater)
        binding.name.text= codeBookField.name
        codeBookField.initViewValue(binding)
        binding.setupReadOnly(codeBookField.field)
        // Storing the wrapper here keeps getView from overwriting the tag with the bare field.
        binding.root.tag = codeBookField
        return binding.root

    }

    /**
     * Creates a phone number input for a fax recipient.
     */
    private fun getPhoneView(destination : FaxRecipientDestination): View {
        return getTextView(FaxInputView(destination))
    }

    /**
     * Creates a phone number input for a fax server destination.
     */
    private fun getPhoneView(destination : FaxServerDestination): View {
        return getTextView(FaxServerInputView(destination))
    }

    /**
     * Text input editing the recipient number of a fax recipient destination.
     */
    inner class FaxInputView : TextInputView {
        /**
         * Kept as the concrete type so the text accessors can reach recNumber.
         */
        private val tf : FaxRecipientDestination
        private val phoneInputType: Int = InputType.TYPE_CLASS_PHONE

        constructor(distination : FaxRecipientDestination): super(distination) {
            this.tf = distination
        }

        override val inputType: Int get() {
            return phoneInputType
        }

        /**
         * Reads and writes the recipient number directly, so the destination always holds what the
         * input shows.
         */
        override var text: String get()  {
            return tf.recNumber
        }

        set(text) {
            tf.recNumber = text
        }
    }

    /**
     * Text input setting the address of a fax server destination.
     */
    inner class FaxServerInputView : TextInputView {
        /**
         * Returns the address kept by this view, which stays empty until the setter has run at
         * least once.
         */
        override var text: String get()  {
            return address ?: ""
        }

        set(text) {
            this.address = text
            // Passes only the address and leaves the other two arguments null.
            tf.setAddress(text,null, null)
        }

        override val inputType: Int get() {
            return phoneInputType
        }


        private val tf : FaxServerDestination
        private var address:String? = null
        constructor(distination : FaxServerDestination):super(distination){
            this.tf = distination
        }

        private val phoneInputType: Int = InputType.TYPE_CLASS_PHONE
    }

    enum class VisibleFields {
        SETTINGS, CUSTOM, DESTINATION
    }

    /**
     * Numeric field for the number of copies, stored in the scan profile.
     */
    inner class NumericCopiesField(field: DialogField, private val scanProfile: RicohUnlimitedCopyScanProfile) :
        NumericField(field) {
        /**
         * The setter writes and calls uponValueChanged only when the value differs, so assigning
         * the current count fires no callback.
         */
        override var num: Int get() {
            return scanProfile.numCopies
        }

        set(num) {
            if (scanProfile.numCopies != num) {
                scanProfile.numCopies = num
                actions?.uponValueChanged()
            }
        }

        /**
         * A positive stored count is kept. Otherwise the field's text is parsed, so with numCopies
         * 0 and a value of "3", num becomes 3, the profile is updated and uponValueChanged fires.
         */
        init {
            if (scanProfile.numCopies > 0) {
                num = scanProfile.numCopies
            } else {
                num = parseValue(field.value)
            }
        }

        /**
         * Upper bound of 999 copies reported to NumericField.
         */
        override val maxValue: Int get() {
            return 999
        }
    }
}
