/*
 * Builds one editable row view for each field of a Dialog in an Android list, picking the layout
 * from the field's numeric type code: option lists, plain or password text, bounded counters, page
 * ranges, and an error row for anything else. Text and numeric fields are wrapped in inner classes
 * that read and write the underlying field. Each row's root view is tagged with the object its
 * listeners later update. Edits from text watchers, repeat-touch listeners and click handlers flow
 * back into those objects, and changes are reported through the optional DialogAdapterActions.
 * Initial values are written before listeners are attached, so filling a row reports no change.
 */
package cz.obranix.embedded.ricoh.frontend.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.gui.GuiManager
import cz.obranix.embedded.core.gui.dialog.Dialog
import cz.obranix.embedded.core.gui.dialog.DialogField
import cz.obranix.embedded.core.gui.dialog.DialogListField
import cz.obranix.embedded.core.gui.dialog.DialogPageRangeField
import cz.obranix.embedded.core.gui.dialog.DialogTextField
import cz.obranix.embedded.core.session.KLoginSession
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.JoblistOptionsItemListBinding
import cz.obranix.embedded.ricoh.app.databinding.JoblistOptionsNumberBinding
import cz.obranix.embedded.ricoh.app.databinding.JoblistOptionsRangeBinding
import cz.obranix.embedded.ricoh.app.databinding.JoblistOptionsTextBinding
import cz.obranix.embedded.ricoh.frontend.NoCopyPasteMenu

open class DialogAdapter(
    val session: KLoginSession,
    val dialog: Dialog,
    private val context: Context,
    val layoutInflater: LayoutInflater,
    val actions: DialogAdapterActions?
) : BaseAdapter() {

    /**
     * The array is taken once from the dialog when the adapter is built, and count, items and ids
     * are all read from it.
     */
    private var fields: Array<DialogField> = dialog.fields

    override fun getCount(): Int {
        return fields.size
    }

    override fun getItem(position: Int): DialogField {
        return fields[position]
    }

    /**
     * The row id is the field's own id, not its position.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).id.toLong()
    }

    /**
     * Every call inflates a fresh view and leaves convertView unused. Type 500 is split by
     * inputType: 0 and 1 go to the text row and 2 to the counter row. For example, a
     * DialogTextField with inputType 3 falls into the error row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val tf = getItem(position)
        val result =
            when (tf.type) {
                501 -> {
                    getListView(tf as DialogListField)
                }
                500 -> {
                    tf as DialogTextField
                    when (tf.inputType) {
                        0,
                        1 -> {
                            getTextView(DialogTextView(tf))
                        }
                        2 -> {
                            getNumericView(NumericTextField(tf))
                        }
                        else -> getErrorView(tf, false)
                    }
                }
                509 -> {
                    getPageRangeView(tf as DialogPageRangeField)
                }
                else -> getErrorView(tf, false)
            }
        // The page-range, counter and text builders tag their roots themselves, with the field or
        // its wrapper. The list and error rows are left untagged, so here they get the raw field.
        if (result.tag == null) {
            result.tag = tf
        }
        return result
    }

    private fun getPageRangeView(field: DialogPageRangeField): View {

        val binding = JoblistOptionsRangeBinding.inflate(layoutInflater)

        binding.name.text = field.name

        field.first?.let { binding.first.setText(it.toInt().toString()) }
        field.last?.let { binding.last.setText(it.toInt().toString()) }

        if (field.isReadOnly) {
            binding.lock.visibility = View.VISIBLE
            binding.first.isEnabled = false
            binding.last.isEnabled = false
        } else {
            binding.lock.visibility = View.INVISIBLE
        }

        binding.first.addTextChangedListener(FirstPageValueUpdater(binding.first))
        binding.last.addTextChangedListener(LastPageValueUpdater(binding.last))

        binding.root.tag = field

        return binding.root
    }

    /**
     * Any text that does not parse gives 1. For example, "" and "abc" both give 1, while "0" gives
     * 0, which the counter's text watcher then turns back into 1.
     */
    private fun parseValue(s: String): Int {
        var n = 1
        try {
            n = Integer.parseInt(s)
        } catch (e: NumberFormatException)
        {}
        return n
    }

    /**
     * noncheck decides whether n is also written into the text box. When tf is null, only the
     * buttons are updated and the upper limit falls back to 999. For example, n = 1 disables
     * minus, and n = 999 disables plus.
     */
    private fun updateNumberItemView(
        binding: JoblistOptionsNumberBinding, noncheck: Boolean, tf: NumericField?, n: Int
    )
    {
        if (noncheck) {
            binding.value.setText(n.toString())
        }
        tf?.num = n
        binding.minus.isEnabled = (n > 1)
        binding.plus.isEnabled = (n < (tf?.maxValue ?: 999))
    }

    class TextInputValueUpdater(
        val adapter: DialogAdapter,
        editText: EditText
    ) : ValueUpdater<TextInputView>(editText)
    {
        /**
         * This reports a change on every text edit, with no check that the value really differs.
         */
        override fun updateValue(origin: TextInputView) {
            origin.text = editText.text.toString()
            adapter.actions?.uponValueChanged()
        }
    }

    class FirstPageValueUpdater(
        editText: EditText
    ) : ValueUpdater<DialogPageRangeField>(editText)
    {
        /**
         * If the text does not parse, for example when the box is empty, first falls back to the
         * field's min.
         */
        override fun updateValue(origin: DialogPageRangeField) {
            try {
                origin.first = Integer.parseInt(editText.text.toString())
            } catch (e: Exception) {
                origin.first = origin.min
            }
        }
    }

    class LastPageValueUpdater(
        editText: EditText
    ) : ValueUpdater<DialogPageRangeField>(editText)
    {
        /**
         * If the text does not parse, last falls back to the field's max.
         */
        override fun updateValue(origin: DialogPageRangeField) {
            try {
                origin.last = Integer.parseInt(editText.text.toString())
            } catch (e: Exception) {
                origin.last = origin.max
            }
        }
    }

    /**
     * Base abstract class for text input widgets
     *
     * @property name    Display name
     * @property isEmptyAllowed Flag of allowed empty value
     * @property isReadOnly Flag of read-only field
     */
    abstract inner class TextInputView(private val field: DialogField) {
        val name: String get() = this.field.name
        val isEmptyAllowed = field.isEmptyAllowed
        val isReadOnly = field.isReadOnly

        abstract var text: String
        abstract val inputType: Int
    }

    /**
     * Adapts a DialogTextField to TextInputView, so that reads and writes of text go straight to
     * the field.
     */
    inner class DialogTextView(private val tf: DialogTextField) : TextInputView(tf) {

        override var text: String
            get() = tf.text
            set(value) { tf.text = value }

        override val inputType: Int get() = tf.inputType
    }

    /**
     * Wraps a field whose text holds a whole number. The counter row and CopiesRepeatListener work
     * only through num and maxValue.
     */
    abstract inner class NumericField(val field: DialogField) {
        val name: String get() = this.field.name
        val isReadOnly: Boolean get() = this.field.isReadOnly

        abstract var num: Int
        abstract val maxValue: Int

        /**
         * @param value input value
         * @return integer value, 1 as default
         */
        fun parseValue(value: Any): Int {
            // An Int is returned as it is. Anything else is parsed from its string, and a failure
            // leaves 1.
            var res = 1
            try {
                res = if (value is Int) value else Integer.parseInt(value.toString())
            } catch (e: Exception) {}
            return res
        }
    }

    inner class NumericTextField(private val tf: DialogTextField) : NumericField(tf) {

        /**
         * The field stores the number as text. The setter writes and reports only when the text
         * actually differs, so setting the same value twice reports one change.
         */
        override var num: Int
            get() = parseValue(tf.text)
            set(value) {
                val newVal = value.toString()
                if (tf.text != newVal) {
                    tf.text = newVal
                    actions?.uponValueChanged()
                }
            }

        override val maxValue: Int
            get() = 999
    }


    /**
     * Logs the problem and shows it in place of the value. For example, a DialogTextField with
     * inputType 3 shows "Not implemented for DialogTextField of type 3". The row is untagged, so
     * getView tags it with the field.
     */
    fun getErrorView(f: DialogField, isInvalid: Boolean): View {
        val isTextField = f is DialogTextField

        val parClass = if (isTextField) "DialogTextField" else "DialogField"
        val parTypeText = if (isTextField) (f as DialogTextField).inputType else f.type
        val parType = if (isInvalid) "Invalid configuration of" else "Not implemented for"

        val msg = "$parType $parClass of type $parTypeText"
        Logger.error(msg)
        val binding = JoblistOptionsTextBinding.inflate(layoutInflater)
        binding.name.text = f.name
        binding.value.setText(msg)
        return binding.root
    }

    /**
     * When the field is read-only, this swaps the selector icon for a lock and removes the row's
     * click handler. The returned flag tells the caller whether to attach a handler.
     */
    fun JoblistOptionsItemListBinding.setupReadOnly(f: DialogField): Boolean {
        if (f.isReadOnly) {
            selectField.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.lock_darkalt)
            )
            dialogOption.setOnClickListener(null)
        }
        return f.isReadOnly
    }

    fun getListView(lf: DialogListField): View {

        val binding = JoblistOptionsItemListBinding.inflate(layoutInflater)
        binding.name.text = lf.name
        // The value text comes from the selected item only when the field has a value. Otherwise a
        // grey empty-field label is shown.
        if (lf.value?.toString() != null) {
            binding.value.text = lf.selectedItem.name
        } else {
            binding.value.text = Language.Gui.str("LBL_EMPTY_FIELD")
            binding.value.setTextColor(
                ContextCompat.getColor(context, R.color.button_gray_enabled)
            )
        }

        if (!binding.setupReadOnly(lf)) {
            binding.dialogOption.setOnClickListener {
                // A non-null result is shown in the row at once and reported as a change. A null
                // result hands the field to uponValueSelected instead.
                val other = lf.selectTheOtherValue()
                if (other != null) {
                    binding.value.text = other.name
                    actions?.uponValueChanged()
                } else {
                    actions?.uponValueSelected(lf)
                }
            }
        }
        return binding.root
    }

    fun getNumericView(tf: NumericField): View {

        val binding = JoblistOptionsNumberBinding.inflate(layoutInflater)
        binding.name.text = tf.name
        // The initial value is written before the filter and text watcher are attached, so it is
        // neither filtered nor reported.
        updateNumberItemView(binding, true, null, tf.num)

        binding.minus.setOnTouchListener(CopiesRepeatListener(binding, -1))
        binding.plus.setOnTouchListener(CopiesRepeatListener(binding, 1))

        if (tf.isReadOnly) {
            binding.lock.visibility = View.VISIBLE
            binding.value.isEnabled = false
            binding.minus.isEnabled = false
            binding.plus.isEnabled = false
        } else {
            binding.lock.visibility = View.INVISIBLE
        }

        // An unspecified IME action keeps its default handling. Any other action on an empty box
        // shows the not-filled message and consumes the action, while a filled box lets it pass.
        binding.value.setOnEditorActionListener { v, actionId, _ ->
            when (actionId and EditorInfo.IME_MASK_ACTION) {
                EditorInfo.IME_ACTION_UNSPECIFIED -> false
                else -> if (v.text.isNotEmpty()) { false } else {
                    val errorMsg = Language.Gui.str("MSG_FIELD_NOT_FILLED", tf.name)
                    GuiManager.getInstance().showMessage(Language.Msg(errorMsg, 2))
                    true
                }
            }
        }

        // The current text with the typed chars put at the edit position must parse into
        // 1..maxValue, else the input is dropped. For example, "99"+"9" = 999 is kept,
        // "999"+"1" = 9991 is rejected and a leading "0" is rejected.
        binding.value.filters = arrayOf<InputFilter>(
            InputFilter { source, start, end, dest, dstart, dend -> // Use a filter to let the user enter only numbers in range
                var filteredText: CharSequence? = ""
                // Returning "" rejects the typed chars and returning null keeps them. A deletion
                // has an empty source, so "" still lets it through. For example, deleting the "1"
                // of "10" leaves "0" for the text watcher to correct.
                try {
                    val max = tf.maxValue
                    val input = Integer.parseInt(
                        dest.subSequence(0, dstart).toString() +
                            source.subSequence(start, end).toString() +
                            dest.subSequence(dend, dest.length).toString()
                    )
                    if (input in 1..max) {
                        filteredText = null
                    }
                } catch (nfe: NumberFormatException) { /* NOP */
                }
                filteredText
            })

        binding.value.customSelectionActionModeCallback = NoCopyPasteMenu()
        binding.value.addTextChangedListener(
            object : TextWatcher {

                // A result of 0 is reset to "1". The setText call re-enters this watcher with 1
                // and then stops. An empty box parses to 1, so it stays empty while the field is
                // set to 1.
                override fun afterTextChanged(s: Editable) {
                    var num = parseValue(binding.value.text.toString())
                    if (num == 0) {
                        num = 1
                        binding.value.setText("1")
                    }
                    updateNumberItemView(binding, false, tf, num)
                }

                override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(
                    s: CharSequence, start: Int, before: Int, count: Int) {}
            }
        )

        binding.root.tag = tf
        return binding.root
    }

    fun getTextView(tf: TextInputView): View {

        val binding = JoblistOptionsTextBinding.inflate(layoutInflater)
        binding.name.text = tf.name

        // The hint shows whether the field may be left empty or is required.
        val hintKey = if (tf.isEmptyAllowed) {
            "LBL_EMPTY_FIELD"
        } else {
            "LBL_REQUIRED_FIELD"
        }
        binding.value.hint = Language.Gui.str(hintKey)
        binding.value.setText(tf.text)
        // inputType 1 masks the text as a password. inputType 3 combines the number and text input
        // classes.
        when (tf.inputType) {
            1 -> {
                binding.value.transformationMethod = PasswordTransformationMethod.getInstance()
                binding.value.textAlignment = TextView.TEXT_ALIGNMENT_VIEW_START
            }
            3 -> {
                binding.value.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_CLASS_TEXT
            }
        }

        if (tf.isReadOnly) {
            binding.lock.visibility = View.VISIBLE
            binding.value.isEnabled = false
        } else {
            binding.lock.visibility = View.INVISIBLE
        }

        // The watcher is attached after setText, so the initial value is not reported as a change.
        binding.value.addTextChangedListener(TextInputValueUpdater(this, binding.value))

        binding.root.tag = tf
        return binding.root
    }

    /**
     * Each call moves the counter by one step and clamps it to 1..maxValue. For example, 999 + 1
     * stays 999, and 1 - 1 stays 1.
     */
    inner class CopiesRepeatListener(
        private val binding: JoblistOptionsNumberBinding,
        private val step: Int
    ) : RepeatListener() {
        override fun changeNumberProperty() {
            // The NumericField is read from the root tag set in getNumericView. Writing the text
            // with noncheck true triggers the row's text watcher, which stores the number and
            // reports the change once.
            val tf = binding.root.tag as NumericField
            var num = tf.num + step
            if (num <= 1) {
                num = 1
            }
            num = if (num >= tf.maxValue) tf.maxValue else num
            updateNumberItemView(binding, true, tf, num)
        }
    }

    /**
     * Shared TextWatcher for edit boxes. Its only job on each edit is to pass the object tagged on
     * the edit box's parent view to updateValue.
     */
    abstract class ValueUpdater<T>(
        val editText: EditText
    ) : TextWatcher {

        init {
            // Every watched edit box has the copy and paste selection menu replaced by
            // NoCopyPasteMenu.
            editText.customSelectionActionModeCallback = NoCopyPasteMenu()
        }

        abstract fun updateValue(origin: T)

        override fun afterTextChanged(editable: Editable?) {
            // The parent view's tag must hold the subclass's type. The page-range row tags its
            // root with the field, and the text row tags its root with its TextInputView.
            val origin = (editText.parent as View).tag as T
            updateValue(origin)
        }

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) { }
        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) { }
    }

}
