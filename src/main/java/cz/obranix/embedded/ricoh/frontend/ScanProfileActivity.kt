/*
 * Validates a scan profile form and starts the scan. initListView builds a
 * ScanProfileDialogAdapter and shows the custom and destination tab toggles only when the adapter
 * has fields of that kind. showTabs reads those visibilities, so the tab and separator handling in
 * initListView and switchAdapters depends on that setup. submitDialog runs three checks in a fixed
 * order: required values, then custom-field regular expressions, then device capability. It shows
 * the first failure's message and stops, and only when all checks pass does the session start the
 * easy action.
 */
package cz.obranix.embedded.ricoh.frontend

import android.content.Intent
import android.view.View
import android.widget.BaseAdapter

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.gui.dialog.Dialog
import cz.obranix.embedded.core.gui.dialog.DialogField
import cz.obranix.embedded.core.gui.dialog.DialogListField
import cz.obranix.embedded.core.gui.dialog.DialogTextField
import cz.obranix.embedded.core.session.ScanProfile
import cz.obranix.embedded.core.session.scanprofile.destination.StaticDestination
import cz.obranix.embedded.ricoh.core.RicohDevice
import cz.obranix.embedded.ricoh.core.session.job.startEasyAction
import cz.obranix.embedded.ricoh.frontend.dialog.DialogActivity
import cz.obranix.embedded.ricoh.frontend.dialog.ScanProfileDialogAdapter

import java.util.regex.Pattern

open class ScanProfileActivity : DialogActivity() {

    /**
     * Returns true when no expression is given, so fields without a validator pass. Otherwise the
     * whole value must match (matches, not find); for example \d+ rejects "12a". A pattern that
     * fails to compile or match is logged and counts as a failure.
     */
    private fun evaluateRegExp(value: String, regExp: String?): Boolean {
        if (regExp.isNullOrEmpty()) {
            return true
        }
        return try {
            Pattern.compile(regExp).matcher(value).matches()
        } catch (e: Exception) {
            Logger.warning("Exception when matching '$value' against regular expression '$regExp' in session ${session.id}", e)
            false
        }
    }

    // ----------------------------------------------------------
    private val showTabs: Boolean
        get() = binding.customFields.visibility == View.VISIBLE || binding.destinationFields.visibility == View.VISIBLE

    // ----------------------------------------------------------
    private fun validateCustomFieldRegExp(): DialogTextField? {
        // Only text fields among the profile's custom fields are checked. The first one whose text
        // fails its regexValidator is returned, and null means all of them passed.
        for (field in (dialog as ScanProfile).customFields) {
            if (field is DialogTextField) {
                val fieldVal = field.text
                if (!evaluateRegExp(fieldVal, field.regexValidator)) {
                    return field
                }
            }
        }
        return null
    }

    // ----------------------------------------------------------
    private fun validateRequiredFieldsHaveValue(): DialogField? {
        // A null dialog yields null, so no field is reported. Otherwise this returns the first
        // field that neither allows empty nor has a value set; StaticDestination fields are exempt
        // even when empty.
        for (field in dialog?.fields ?: return null) {
            if (field.isEmptyAllowed || field.isValueSet) continue
            if (field is StaticDestination) continue
            return field
        }
        return null
    }

    /**
     * Rejects scan parameter combinations the device cannot handle: certain format and color mode
     * combinations on devices with SDK < 3.00, and mixed size with a fixed document size.
     * Returns the error message, or null if the parameters are valid.
     */
    private fun validateRicohCapability(): String? {
        val dialog = (this.dialog as ScanProfile)
        // With no scanParams the run block is skipped and the parameters count as valid. Each rule
        // returns a localized error followed by the names and selected items of the two fields
        // involved.
        dialog.scanParams?.run{

            if ((RicohDevice.instance.deviceInfo!!.sdkVersion < "3.00") &&
                (format == 103) &&
                (color in arrayOf(703, 704, 702))){

                // The fields are looked up by type code only to name them in the message; the
                // casts assume these fields exist and are list fields.
                val fileType = (dialog.getFieldOfType(102) as DialogListField)
                val colorMode = (dialog.getFieldOfType(101) as DialogListField)
                return "${Language.Gui.str("MSG_ERR_SCAN_INVALID_PARAMS")}\n" +
                        "${fileType.name} = ${fileType.selectedItem.name}\n" +
                        "${colorMode.name} = ${colorMode.selectedItem.name}"
            }

            if ((mixedSize == 1701) && (size != 1301)){
                val docSize = (dialog.getFieldOfType(112) as DialogListField)
                val fileSize = (dialog.getFieldOfType(109) as DialogListField)
                return "${Language.Gui.str("MSG_ERR_SCAN_INVALID_PARAMS")}\n" +
                        "${docSize.name} = ${docSize.selectedItem.name}\n" +
                        "${fileSize.name} = ${fileSize.selectedItem.name}"
            }
        }

        return null
    }

    // ----------------------------------------------------------
    override fun initListView(dialog: Dialog) {
        // The cast lets the adapter receive a ScanProfile; any other dialog type throws here.
        dialog as ScanProfile
        val impl = DialogAdapterActionsImpl()
        val adapter = ScanProfileDialogAdapter(session, dialog, baseContext, layoutInflater, binding, impl)
        // A section with no fields hides its toggle; otherwise the toggle starts checked. These
        // visibilities must be set before showTabs is read below.
        if (adapter.getCount(ScanProfileDialogAdapter.VisibleFields.CUSTOM) == 0) {
            binding.customFields.visibility = View.GONE
        } else {
            binding.customFields.isChecked = true
        }
        if (adapter.getCount(ScanProfileDialogAdapter.VisibleFields.DESTINATION) == 0) {
            binding.destinationFields.visibility = View.GONE
        } else {
            binding.destinationFields.isChecked = true
        }
        this.adapter = adapter
        if (showTabs) {
            binding.scanprofileTabs.visibility = View.VISIBLE
            binding.separator.visibility = View.VISIBLE
        }
    }

    /**
     * The form edits the session's active scan profile.
     */
    override fun receiveDialog() {
        dialog = session.activeScanProfile
    }

    // ----------------------------------------------------------
    fun selectTab(view: View) {
        // Only redraws the list; the view argument is not used.
        adapter.notifyDataSetChanged()
    }

    // ----------------------------------------------------------
    open fun submitDialog(view: View?) {
        Logger.debug("Validating scan parameters")
        // The checks run in this order, and the first failure returns early. A form with an empty
        // required field therefore reports only that, even if other values are also invalid.
        val invalidEmptyRequiredField = validateRequiredFieldsHaveValue()
        if (invalidEmptyRequiredField != null) {
            showMessage(Language.Msg(Language.Gui.str("MSG_FIELD_NOT_FILLED", invalidEmptyRequiredField.name), 3))
            return
        }
        val invalidCustomField = validateCustomFieldRegExp()
        if (invalidCustomField != null) {
            showMessage(Language.Msg(Language.Gui.str("MSG_ERR_VALUE_NOT_COMPLIANT", invalidCustomField.text), 3))
            return
        }
        val ricohInvalidCapability = validateRicohCapability()
        if (ricohInvalidCapability != null) {
            showMessage(Language.Msg(ricohInvalidCapability, 3))
            return
        }

        Logger.debug( "Starting easy scan")
        // Reached only when all three checks returned null.
        session.startEasyAction(this)
    }

    // ----------------------------------------------------------
    override fun switchAdapters(okVisibility: Int, adapter: BaseAdapter) {
        super.switchAdapters(okVisibility, adapter)
        // The tabs and separator follow the OK button's visibility only when at least one tab
        // toggle is shown; otherwise they stay hidden.
        if (showTabs) {
            binding.scanprofileTabs.visibility = okVisibility
            binding.separator.visibility = okVisibility
        }
    }

    // ----------------------------------------------------------
    override fun valueSelected(view: View) {
        // Code book fields open CodeBookActivity. initField is called before the activity starts
        // so the field is set when it opens; other views get the default handling.
        if (view.tag is CodeBookField) {
            CodeBookActivity.initField(view.tag as CodeBookField)
            startActivity(Intent(baseContext, CodeBookActivity::class.java))
        } else {
            super.valueSelected(view)
        }
    }
}
