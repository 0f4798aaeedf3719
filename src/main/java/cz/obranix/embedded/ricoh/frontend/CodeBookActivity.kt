/*
 * Lets the user edit the values of one CodeBookField on three pages inside one activity: a field
 * page listing the chosen values, a list page of candidate items loaded through a filter, and a
 * custom text entry page. initField must hand over the field before the activity is created.
 * onCreate copies the selected values into a working list, and every page edits only that list
 * until confirmProject on the field page writes it back. The showing page is read from the list
 * adapter and the custom panel's visibility, and back, confirm and select-all dispatch on it.
 * Candidate items load on the session's IO side and are applied on the UI side.
 */
package cz.obranix.embedded.ricoh.frontend

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.gui.dialog.DialogDatasetFieldItem
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.ActivityProjectListBinding
import cz.obranix.embedded.ricoh.app.databinding.CodebookButtonBinding
import cz.obranix.embedded.ricoh.app.databinding.ProjectlistItemBinding
import cz.obranix.embedded.ricoh.core.RicohCustomDialogDatasetFieldItem

class CodeBookActivity : LoginSessionActivity() {

    companion object {
        /**
         * Held in the companion, so the field outlives activity instances and is shared by all of
         * them; only initField assigns it.
         */
        private lateinit var field: CodeBookField
        /**
         * Number of button rows at the top of the field page: 1 for the add/change button, 2 when
         * the field also accepts custom input.
         */
        private var numButtons = 1

        fun initField(field: CodeBookField) {
            Companion.field = field
            numButtons = if (field.isCustomInput) 2 else 1
        }
    }

    private lateinit var binding: ActivityProjectListBinding
    /**
     * Built in onCreate after the finishing check, so initField must have run before then or
     * reading the lateinit field throws. Only the values already selected are copied into this
     * working list, and nothing reaches the field until confirmProject on the field page.
     */
    private var valueItemsDuplicate: MutableList<DialogDatasetFieldItem> = mutableListOf()

    /**
     * Never stored; getPage derives the current page from the view state each time it is asked.
     */
    enum class Page {
        FIELD,
        ITEMS,
        CUSTOM_VALUE
    }

    /**
     * Candidates shown on the list page. updateFilteredData rebuilds it, and backing out of that
     * page replaces it with an empty list.
     */
    private var viewItems: MutableList<DialogDatasetFieldItem> = mutableListOf()
    /**
     * Items whose favorite flag was toggled in this session. On confirm, any of them missing from
     * the field's values are appended so the favorite change still reaches the field.
     */
    private val itemsFavoriteChanged: HashSet<DialogDatasetFieldItem> = HashSet()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base activity is already finishing, setup stops here and binding stays
        // unassigned.
        if (isFinishing) return
        valueItemsDuplicate = field.valueItems.filter { it.isSelected }.toMutableList()
        binding = ActivityProjectListBinding.inflate(layoutInflater)
        binding.projectlistTabText.text = field.name
        binding.customValueText.text = Language.Gui.str("LBL_ENTER_CUSTOM_VALUE")
        binding.customValueEdit.hint = Language.Gui.str("LBL_REQUIRED_FIELD")
        filter.initFilter(binding)
        // The field adapter must be set before sortItems so that getPage reports FIELD and the
        // working list is the one sorted.
        switchToFieldList()
        if (field.isMultiselect)
            binding.selectAll.visibility = View.VISIBLE
        sortItems()
        // Starts the asynchronous candidate load; viewItems is still empty here, so no favorites
        // are passed to setView.
        filter.loadFilteredItems()

        setContentView(binding.root)
    }

    /**
     * Click handler for the favorite star; the adapters put the row's item in the view tag.
     */
    fun updateFavorites(view: View) {
        val item = view.tag as DialogDatasetFieldItem
        item.isFavorite = !item.isFavorite
        itemsFavoriteChanged.add(item)
    }

    private fun isViewSet() = viewItems.any { item -> item.isSelected }

    /**
     * An empty list counts as not all selected, so the select-all icon keeps its plain form.
     */
    fun isAllViewSelected() = viewItems.isNotEmpty() && viewItems.all { item -> item.isSelected }

    @Suppress("UNUSED_PARAMETER")
    fun backButtonPressed(view: View?) {
        // Back steps out one level: it closes the custom panel, clears a value selection before
        // leaving, and on the list page clears filter or selection before returning to the field
        // page.
        when (getPage()) {
            Page.CUSTOM_VALUE -> closeCustomValue()
            Page.FIELD -> if (isValueSelected()) selectAllValues(false) else finish()
            Page.ITEMS ->
                if (filter.filter.isNotEmpty() || isViewSet())
                    // A first press with a filter or selection only clears it; a second press with
                    // nothing set goes back to the field page.
                    filter.clearSelection().also {itemAdapter.notifyDataSetChanged() }
                else {
                    viewItems = mutableListOf()
                    switchToFieldList()
                }
        }
    }

    private fun isValueSelected() = valueItemsDuplicate.any { item -> item.isSelected }

    /**
     * The item adapter is checked first; the custom panel is only opened while the field adapter
     * is attached, so its visibility decides between the other two pages.
     */
    private fun getPage() =
         when {
             binding.projectlist.adapter == itemAdapter -> Page.ITEMS
             binding.customValue.visibility == View.VISIBLE -> Page.CUSTOM_VALUE
             else -> Page.FIELD
         }

    private fun closeCustomValue() {
        binding.customValue.visibility = View.GONE
        binding.projectlist.visibility = View.VISIBLE
        updateFieldValueHeader()
        if (field.isMultiselect)
            binding.selectAll.visibility = View.VISIBLE
        binding.customValueEdit.hideSoftKeyboard(this)
    }

    @Suppress("UNUSED_PARAMETER")
    fun confirmProject(view: View) {
        when (getPage()) {
            Page.FIELD -> {
                // The working list replaces the field's values only here, and only from the field
                // page.
                field.valueItems = valueItemsDuplicate.toTypedArray()
                field.confirmValue()
                // Runs after confirmValue and appends to field.valueItems, so items only favorited
                // are kept without being part of the confirmed working list.
                itemsFavoriteChanged.forEach { item ->
                    if (!field.valueItems.contains(item))
                        field.valueItems += item
                }
                finish()
            }
            Page.ITEMS -> {
                // A single-select field drops its previous value, so the new pick replaces it
                // instead of joining it.
                if (!field.isMultiselect)
                    valueItemsDuplicate = mutableListOf()
                // Only the checked candidates join the working list; unchecked ones stay behind
                // and are discarded when viewItems is rebuilt.
                valueItemsDuplicate.addAll(viewItems.filter { item -> item.isSelected })
                filter.clearSelection()
                switchToFieldList()
                sortItems()
            }
            Page.CUSTOM_VALUE -> {
                val text = binding.customValueEdit.text.toString()
                // Blank or whitespace-only text is ignored and the custom panel stays open.
                if (text.isBlank()) return
                if (!field.isMultiselect)
                    valueItemsDuplicate = mutableListOf()
                val customItem = RicohCustomDialogDatasetFieldItem(text)
                // Duplicate detection relies on RicohCustomDialogDatasetFieldItem equality, so
                // entering the same text twice adds it once only if equals treats those items as
                // equal.
                if (!valueItemsDuplicate.contains(customItem))
                    valueItemsDuplicate.add(customItem)
                closeCustomValue()
                fieldAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun selectAllValues(select: Boolean) {
        valueItemsDuplicate.forEach { item -> item.isSelected = select }
        updateFieldView()
    }

    private fun updateFieldView() {
        updateFieldValueHeader()
        fieldAdapter.notifyDataSetChanged()
    }

    private fun isAllSelected(): Boolean = valueItemsDuplicate.all { item -> item.isSelected }

    @Suppress("UNUSED_PARAMETER")
    fun deleteItems(view: View) {
        // Removes every checked value from the working list; unchecked values keep their order.
        valueItemsDuplicate = valueItemsDuplicate.filter { item -> !item.isSelected }.toMutableList()
        updateFieldView()
    }

    private fun switchToFieldList() {
        filter.switchHeaders(true)
        binding.projectlist.adapter = fieldAdapter
        binding.projectlistHeader.background = ContextCompat.getDrawable(baseContext, (R.color.pitch_black))
        binding.selectProject.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.btn_print))
        updateFieldValueHeader()
    }

    private fun updateFilteredData() {
        // Candidates are the field's view items minus those already in the working list, by
        // equality; with 10 view items and 3 chosen, 7 remain, each rebuilt as a new
        // DialogDatasetFieldItem.
        viewItems = field.viewItems.subtract(valueItemsDuplicate.toSet()).map { item -> DialogDatasetFieldItem(item) }.toMutableList()
        sortItems()
    }

    private fun sortItems() {
        // Sorts whichever list the current page shows and refreshes only that page's adapter.
        if (getPage() == Page.ITEMS) {
            if (viewItems.size > 1)
                viewItems.sortWith(comparator)
            itemAdapter.notifyDataSetChanged()
        }
        else {
            if (valueItemsDuplicate.size > 1)
                valueItemsDuplicate.sortWith(comparator)
            fieldAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Favorites come before non-favorites; within the same group items are ordered by ascending
     * id.
     */
    private val comparator = Comparator<DialogDatasetFieldItem> { o1, o2 ->
        when {
            o1.isFavorite && !o2.isFavorite -> {
                -1
            }
            !o1.isFavorite && o2.isFavorite -> {
                1
            }
            else -> {
                // For non-favorite ids 3 and 7 this gives -4, so id 3 sorts first; a favorite with
                // id 9 still precedes a non-favorite with id 2.
                o1.id - o2.id
            }
        }
    }

    private fun switchToItemList() {
        // The reload is asynchronous, so the item adapter may first show the previous viewItems
        // until updateFilteredData runs.
        filter.loadFilteredItems()
        filter.switchHeaders(false)
        binding.projectlist.adapter = itemAdapter
        binding.selectProject.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.btn_select_project))
        binding.actionDelete.visibility = View.GONE
    }

    fun selectProject(view: View) {
        val item = view.tag as DialogDatasetFieldItem
        item.isSelected = !item.isSelected
        // On the list page the toggle changes only candidates; on the field page it edits the
        // working list and refreshes header and rows.
        if (getPage() == Page.ITEMS) {
            if (!field.isMultiselect)
                // For a single-select field, checking one candidate unchecks every other checked
                // candidate, leaving at most one.
                viewItems.filter { item1 -> item1 != item && item1.isSelected }
                    .forEach { item2 -> item2.isSelected = false }
            itemAdapter.notifyDataSetChanged()
            filter.switchHeaders(isViewSet())
        }
        else
            updateFieldView()
    }

    private fun updateItemFavorites(button: CheckBox) {
        val item = button.tag as DialogDatasetFieldItem
        button.isChecked = item.isFavorite
    }

    fun addCookBook(view: View) {
        // Any value selection is cleared first, so the field header leaves delete mode before the
        // page switches.
        selectAllValues(false)
        // The tag is the button's row position set by fieldAdapter: 0 opens the candidate list, 1
        // opens the custom panel.
        if (view.tag as Int == 0)
            switchToItemList()
        else
            showCustomValue()
    }

    private fun showCustomValue() {
        binding.customValue.visibility = View.VISIBLE
        binding.projectlist.visibility = View.GONE
        binding.actionDelete.visibility = View.GONE
        binding.selectAll.visibility = View.GONE
        // The entry box is emptied on each opening, so a previous custom text never carries over.
        binding.customValueEdit.text.clear()
    }

    private val filter: Filterable = object : Filterable(this) {
        override fun clearSelectedItems() {
            viewItems.forEach { item -> item.isSelected = false }
        }

        override fun loadFilteredItems() {
            // Loads off the UI thread, passing the current filter and the favorite candidates to
            // the field.
            session.launchIO {
                try {
                    field.setView(
                        filter,
                        viewItems.filter { it.isFavorite }.toTypedArray()
                    )
                } catch (e: Exception) {
                    Logger.error("Can't load code book view items using filter $filter", e)
                    // On failure the error is logged and viewItems stays as it was, so the list
                    // keeps its previous contents.
                    return@launchIO
                }
                // Candidate rebuild and sorting happen back on the UI thread, since they touch
                // adapters.
                session.withUI { updateFilteredData() }
            }
        }

        override fun switchHeaders(itemsSelected: Boolean) {
            super.switchHeaders(itemsSelected)
            // The select-all icon switches to its unselect form only when every candidate is
            // checked.
            if (isAllViewSelected())
                binding.selectAll.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.select_all_un))
            else
                binding.selectAll.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.select_all))
        }
    }

    private fun updateFieldValueHeader() {
        // With any value checked the header enters delete mode: a different background, the delete
        // action shown and the select action hidden.
        if (isValueSelected()) {
            binding.projectlistHeader.background = ContextCompat.getDrawable(baseContext, (R.color.jobs))
            binding.actionDelete.visibility = View.VISIBLE
            binding.selectProject.visibility = View.GONE
            if (isAllSelected())
                binding.selectAll.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.select_all_un))
            else
                binding.selectAll.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.select_all))
        } else {
            binding.projectlistHeader.background = ContextCompat.getDrawable(baseContext, (R.color.pitch_black))
            binding.actionDelete.visibility = View.GONE
            binding.selectProject.visibility = View.VISIBLE
            binding.selectAll.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.select_all))
        }
    }

    fun selectAll(view: View) {
        if (getPage() == Page.ITEMS) {
            // Checks all candidates unless all are already checked, in which case it unchecks all.
            val selectAll = !isAllViewSelected()
            viewItems.forEach { item -> item.isSelected = selectAll }
            filter.switchHeaders(isViewSet())
            itemAdapter.notifyDataSetChanged()
        }
        else selectAllValues(!isAllSelected())
    }

    private val fieldAdapter = object : BaseAdapter() {
        override fun getCount(): Int {
            // The button rows come first; with 2 buttons and 3 values the count is 5, and position
            // 3 maps to valueItemsDuplicate[1].
            return valueItemsDuplicate.size + numButtons
        }

        override fun getItem(position: Int): Any {
            return if (position < numButtons) {
                if (position == 0)
                    // Single-select fields with a value show the change label, since adding a
                    // candidate replaces the current value.
                    Language.Gui.str(if (field.isMultiselect || valueItemsDuplicate.isEmpty()) "LBL_ADD_ITEM" else "LBL_CHANGE_ITEM")
                else
                    Language.Gui.str("LBL_ADD_CUSTOM_ITEM")
            } else
                valueItemsDuplicate[position - numButtons]
        }

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item: Any = getItem(position)
            if (position < numButtons) {
                // Each row is inflated fresh and convertView is not reused; the row's position
                // goes into the tag for addCookBook.
                val buttonBinding: CodebookButtonBinding = CodebookButtonBinding.inflate(layoutInflater)
                val button: TextView = buttonBinding.addButton
                button.text = item as String
                buttonBinding.root.tag = position
                return buttonBinding.root
            } else {
                val view: ProjectlistItemBinding = ProjectlistItemBinding.inflate(layoutInflater)
                val fieldValueItem = item as DialogDatasetFieldItem
                view.itemCheckbox.visibility = View.VISIBLE
                view.itemCheckbox.isChecked = fieldValueItem.isSelected
                view.projectName.text = fieldValueItem.name
                view.projectCode.text = fieldValueItem.description
                view.projectCode.setTextColor(ContextCompat.getColor(baseContext, (R.color.selected_job)))
                view.projectName.setTextColor(ContextCompat.getColor(baseContext, if (!fieldValueItem.isSelected) (R.color.pitch_black) else (R.color.selected_job)))
                view.itemCheckbox.tag = fieldValueItem
                view.projectName.tag = fieldValueItem
                // Custom values keep an invisible star slot, so they cannot be marked favorite
                // from this list.
                if (fieldValueItem !is RicohCustomDialogDatasetFieldItem) {
                    view.projectFavorite.tag = fieldValueItem
                    updateItemFavorites(view.projectFavorite)
                }
                else
                    view.projectFavorite.visibility = View.INVISIBLE
                return view.root
            }
        }
    }

    private val itemAdapter = object : BaseAdapter() {
        override fun getCount(): Int {
            return viewItems.size
        }

        override fun getItem(position: Int) = viewItems[position]

        override fun getItemId(position: Int) = getItem(position).id.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled view is reused only when its tag holds the row binding; otherwise a new
            // row is inflated into the parent.
            val view = if (convertView == null || convertView.tag !is ProjectlistItemBinding)
                    ProjectlistItemBinding.inflate(layoutInflater, parent, false)
            else convertView.tag as ProjectlistItemBinding
            val fieldItem = getItem(position)
            // filter.colorText styles the name and description text shown in each candidate row.
            view.projectName.text = filter.colorText(fieldItem.name)
            view.projectCode.text = filter.colorText(fieldItem.description)
            view.projectCode.setTextColor(ContextCompat.getColor(baseContext, (R.color.selected_job)))
            view.projectName.setTextColor(ContextCompat.getColor(baseContext, if (!fieldItem.isSelected) (R.color.pitch_black) else (R.color.selected_job)))
            view.itemCheckbox.visibility = View.VISIBLE
            view.itemCheckbox.isChecked = fieldItem.isSelected
            view.itemCheckbox.tag = fieldItem
            view.projectName.tag = fieldItem
            view.projectFavorite.tag = fieldItem
            updateItemFavorites(view.projectFavorite)
            // Stores the binding on the root so the next getView call can recycle this row.
            view.root.tag = view
            return view.root
        }
    }
}
