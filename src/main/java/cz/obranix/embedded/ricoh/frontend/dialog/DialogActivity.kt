/*
 * Base activity that fetches a dialog in the background on each resume and then shows it as a
 * titled list of options. A single list view switches between the main adapter and a
 * ListFieldAdapter. Opening a field swaps in that field's values and hides the OK button. Choosing
 * a value or pressing back restores the main adapter. Subclasses supply receiveDialog, which must
 * set dialog (leaving it null finishes the activity), and initListView, which must assign adapter
 * before resetPrintOptionsDialog reads it.
 */
package cz.obranix.embedded.ricoh.frontend.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.gui.dialog.Dialog
import cz.obranix.embedded.core.gui.dialog.DialogListField
import cz.obranix.embedded.core.gui.dialog.ListFieldItem
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.ActivityJobOptionsBinding
import cz.obranix.embedded.ricoh.app.databinding.JoblistOptionsItemListBinding
import cz.obranix.embedded.ricoh.frontend.AccountSessionActivity

import java.io.IOException

abstract class DialogActivity : AccountSessionActivity() {

    lateinit var adapter: DialogAdapter
    var dialog: Dialog?=null

    /**
     * Assigned only when a ListFieldAdapter is constructed, so valueSelected works only after a
     * field's value list has been opened.
     */
    private lateinit var selectedField: DialogListField

    lateinit var binding: ActivityJobOptionsBinding

    override fun getAccountStatusView() = arrayOf<TextView?>(null)

    @Throws(IOException::class)
    abstract fun receiveDialog()
    abstract fun initListView(d: Dialog)

    open fun backButtonPressed(view: View?) {
        // Back while a field's values are shown returns to the main list. Back on the main list
        // closes the activity with RESULT_CANCELED.
        if (binding.dialogOptions.adapter == adapter) leaveDialog(false) else resetPrintOptionsDialog()
    }

    open fun leaveDialog(ok: Boolean) {
        setResult(if (ok) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        // The layout is only inflated here. It is attached in onResume after the dialog arrives,
        // so nothing is shown until then.
        binding = ActivityJobOptionsBinding.inflate(layoutInflater)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning to the activity fetches the dialog again.
        session.launchIO {
            try {
                receiveDialog()
            } catch (e: Exception) {
                Logger.error("Exception when receiving dialog in session ${session.id}", e)
                session.withUI {
                    // On failure the message is shown first, and the activity finishes only from
                    // its callback.
                    showMessage(Language.Msg(Language.Gui.str("MSG_DIALOG_FAILED"), 3)) { finish() }
                }
                return@launchIO
            }
            // Copying to a local keeps the null check valid inside the UI lambda below.
            val d = dialog    // avoid Smart cast error
            if (d==null) {
                finish()
                return@launchIO
            }
            session.withUI {
                dialog = d
                binding.dialogTitle.text = d.name
                initListView(d)
                resetPrintOptionsDialog()
                setContentView(binding.root)
            }
        }
    }

    open fun resetPrintOptionsDialog() {
        switchAdapters(View.VISIBLE, adapter)
    }

    open fun switchAdapters(okVisibility: Int, adapter: BaseAdapter) {
        binding.dialogOptions.adapter = adapter
        binding.actionOk.visibility = okVisibility
    }

    open fun valueSelected(view: View) {
        // The tag is the ListFieldItem that getView stored on the row's root view.
        val item = view.tag as ListFieldItem
        selectedField.selectItem(item.value)
        resetPrintOptionsDialog()
    }

    open inner class DialogAdapterActionsImpl : DialogAdapterActions {

        override fun uponValueSelected(lf: DialogListField) {
            // Passing View.GONE hides OK while values are listed; resetPrintOptionsDialog shows it
            // again.
            switchAdapters(View.GONE, ListFieldAdapter(lf))
        }

        override fun uponValueChanged() {
            // do nothing here
        }
    }

    inner class ListFieldAdapter(ListField: DialogListField):BaseAdapter() {

        init {
            selectedField = ListField
        }

        override fun getCount(): Int = selectedField.itemsCount

        override fun getItem(position: Int): ListFieldItem = selectedField.itemsView[position]

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused only if its tag holds an item binding; otherwise a new row
            // is inflated.
            var bind = convertView?.getTag(R.id.dialogOption)
            var binding = when (bind) {
                is JoblistOptionsItemListBinding -> bind
                else -> {
                    JoblistOptionsItemListBinding.inflate(layoutInflater)
                }
            }
            with(binding) {
                // The row whose position equals the field's selected index is drawn in
                // dialog_text; every other row is black.
                name.setTextColor(
                    ContextCompat.getColor(
                        this@DialogActivity,
                        if (selectedField.selectedItemIndex==position)
                            R.color.dialog_text
                        else
                            R.color.black
                    )
                )
                name.text = getItem(position).name
                // Value rows show only the item name, so the value and selector views stay hidden
                // while keeping their space.
                value.visibility = View.INVISIBLE
                selectField.visibility = View.INVISIBLE
                root.setTag(R.id.dialogOption, this@DialogActivity.binding)
                root.tag = getItem(position)
            }
            return binding.root
        }
    }

}
