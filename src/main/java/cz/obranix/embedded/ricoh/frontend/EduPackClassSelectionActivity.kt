/*
 * Lets the user browse a tree of accounts held by EduPackClassManager, tick classes or single
 * students, and finish with the resulting student IDs written back to the manager. Each selection
 * change starts a background pass that expands ticked classes into their member students. That
 * result is applied on the UI thread only if no newer change has happened since. Pressing copy
 * waits, through copyPending, until the latest pass is applied. Navigation calls (enterContainer,
 * goUp, reinitManager) run on the IO side and then refreshUi on the UI side.
 */
package cz.obranix.embedded.ricoh.frontend

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.edupack.EduPackClassManager
import cz.obranix.embedded.core.net.dto.edupack.Account
import cz.obranix.embedded.core.net.dto.edupack.AccountList
import cz.obranix.embedded.core.net.dto.edupack.AccountType
import cz.obranix.embedded.core.net.http.HttpException
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.ActivityClassListBinding
import cz.obranix.embedded.ricoh.app.databinding.ClassItemBinding

import java.util.LinkedList

class EduPackClassSelectionActivity : LoginSessionActivity() {

    lateinit var binding: ActivityClassListBinding
    /**
     * Entries ticked directly by the user, which may be classes or individual students;
     * totalSelected holds only the non-class accounts reached by expanding them.
     */
    private val selectedClasses = HashSet<Account>()
    private val totalSelected = HashSet<Account>()
    /**
     * Incremented on every selection change; completedGeneration records the last pass whose
     * result was applied, so equal values mean totalSelected matches selectedClasses.
     */
    private var selectionGeneration = 0
    private var completedGeneration = 0
    /**
     * Set when copy is pressed while an expansion is still running; the UI callback of the
     * matching pass calls copyButtonPressed again.
     */
    private var copyPending = false
    lateinit var classManager: EduPackClassManager


    /**
     * Copies the IDs of totalSelected into classManager.students; the order follows HashSet
     * iteration, not the order of selection.
     */
    private fun updateNumCopies() {
        val studArr = ArrayList<Int>(totalSelected.size)
        for (i in totalSelected) {
            studArr.add(i.id)
        }
        classManager.students = studArr.toTypedArray()
        Logger.debug("Setting students in classManager ${classManager.students.contentToString()}")
    }

    private suspend fun showError(e: HttpException) {
        session.withUI {
            showMessage(Language.Msg(e.message ?: e.toString(), 3))
        }
    }

    private fun unselectAll() {
        selectedClasses.clear()
        selectionUpdated()
        adapter.notifyDataSetChanged()
    }

    private fun showActionHeader(show: Boolean) {
        if (show) {
            binding.actionHeader.visibility = View.VISIBLE
            binding.classHeader.visibility = View.GONE
        } else {
            binding.actionHeader.visibility = View.GONE
            binding.classHeader.visibility = View.VISIBLE
        }
    }

    /**
     * At the root the title is the label of the checked tab; deeper down it is the manager's
     * parents path. An empty container hides the list and shows the emptyList text instead.
     */
    private fun refreshUi() {
        val dlgTitle =  if (classManager.atRoot()) Language.Gui.str(if (binding.allClassesTab.isChecked)
            "LBL_ALL_CLASSES" else "LBL_MY_CLASSES") else classManager.parentsToString()
        binding.dialogTitle.text = dlgTitle
        binding.classSelectedText.text = dlgTitle
        if (classManager.currentContainerEmpty()) {
            binding.emptyList.visibility = View.VISIBLE
            binding.classes.visibility = View.GONE
        } else {
            binding.emptyList.visibility = View.GONE
            binding.classes.visibility = View.VISIBLE
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * The manager is reinitialised for all classes only when the pressed view is allClassesTab; if
     * the session has no manager, the reinit is skipped but the UI is still refreshed.
     */
    fun selectTab(view: View) {
        session.launchIO {
            session.eduPackClassManager?.let { it.reinitManager(view == binding.allClassesTab) }
            session.withUI {
                refreshUi()
            }
        }
    }

    /**
     * Toggles the whole current container. If every entry is already ticked, all are removed;
     * otherwise the missing ones are added, so with 2 of 3 ticked all 3 end up ticked.
     */
    fun selectAllPressed(view: View) {
        val classes: Set<Account> = classManager.currentContent.accounts.toSet()
        if (selectedClasses.containsAll(classes)) {
            selectedClasses.removeAll(classes)
        } else {
            selectedClasses.addAll(classes)
        }
        selectionUpdated()
        adapter.notifyDataSetChanged()
    }

    private fun selectionUpdated() {
        // The generation is captured before launching, so a slower pass that finishes after a
        // newer change can recognise itself as stale.
        val generation = ++selectionGeneration
        // The selection is copied into a queue on the UI thread, so the background loop works on a
        // snapshot rather than the set the UI keeps changing.
        val remainClasses = LinkedList<Account>()
        remainClasses.addAll(selectedClasses)
        session.launchIO {
            val found = HashSet<Account>()
            // Expand selected classes into their members to count the selected students
            while (remainClasses.isNotEmpty()) {
                val next = remainClasses.removeFirst()
                // Classes are replaced by their content and nested classes are expanded in turn;
                // other accounts are collected. A student reached through two ticked classes is
                // counted once, because found is a set.
                if (next.trueType == AccountType.CLASS) {
                    try {
                        val list = classManager.getContent(next) as AccountList
                        remainClasses.addAll(list.accounts)
                    } catch (e: HttpException) {
                        Logger.error("Cannot get class ${next.id} content; total selected will not be up to date", e)
                    }
                } else {
                    found.add(next)
                }
            }
            session.withUI {
                // Only the newest pass updates state; results of older passes are dropped here.
                if (generation == selectionGeneration) {
                    totalSelected.clear()
                    totalSelected.addAll(found)
                    completedGeneration = generation
                    binding.totalSelected.text =
                        Language.Gui.str("LBL_SELECTED_STUDENTS", totalSelected.size.toString())
                    showActionHeader(selectedClasses.isNotEmpty())
                    // The icon shows the unselect variant when the whole current container is
                    // ticked, matching what selectAllPressed would do next.
                    binding.actionSelectAll.setImageDrawable(ContextCompat.getDrawable(baseContext,
                        if (selectedClasses.containsAll(classManager.currentContent.accounts.toSet()))
                            R.drawable.select_all_un else R.drawable.select_all))
                    // A copy deferred earlier is resumed now that totalSelected is current.
                    if (copyPending) {
                        copyButtonPressed(binding.root)
                    }
                }
            }
        }
    }

    fun costCenterButtonPressed(view: View) {
        startActivity(Intent(baseContext, EduPackCostCentreActivity::class.java))
    }

    /**
     * The back action goes up one level if possible. Otherwise it clears a non-empty selection.
     * Only when neither applies does it drop the active scan profile and close.
     */
    fun backButtonPressed(view: View) {
        if (classManager.hasGoUp()) {
            session.launchIO {
                try {
                    classManager.goUp()
                    session.withUI { refreshUi() }
                } catch (e: HttpException) {
                    showError(e)
                }
            }
        } else if (selectedClasses.isNotEmpty()) {
            unselectAll()
        } else {
            session.activeScanProfile = null
            finish()
        }
    }

    fun copyButtonPressed(view: View) {
        // Finishing now would hand the manager a student list from an older selection, so the copy
        // is deferred until the pass for the current generation lands.
        if (completedGeneration != selectionGeneration) {
            copyPending = true
            return
        }
        copyPending = false
        updateNumCopies()
        classManager.studentsSelected()
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Every call reads the manager's current container, so any container change or selection
     * change must be followed by notifyDataSetChanged.
     */
    private val adapter = object : BaseAdapter() {
        override fun getCount(): Int {
            return classManager.currentContent.accounts.size
        }

        override fun getItem(position: Int): Account {
            return classManager.currentContent.accounts[position]
        }

        override fun getItemId(position: Int): Long {
            return getItem(position).id.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View  {
            // Recycled rows keep their binding in the view tag, which is set at the end of
            // getView.
            val itemBinding = (convertView?.tag as? ClassItemBinding)
                ?: ClassItemBinding.inflate(layoutInflater, parent, false)
            val listActivity = this@EduPackClassSelectionActivity
            val item = getItem(position)
            // Listeners are set again on each bind, because a recycled row may have belonged to a
            // different account.
            itemBinding.classCheckbox.setOnClickListener {
                if (selectedClasses.contains(item)) {
                    selectedClasses.remove(item)
                    itemBinding.classCheckbox.isChecked = false
                } else {
                    selectedClasses.add(item)
                    itemBinding.classCheckbox.isChecked = true
                }
                listActivity.selectionUpdated()
            }
            itemBinding.classCheckbox.isChecked = selectedClasses.contains(item)
            itemBinding.className.text = item.name
            itemBinding.storageListItem.setOnClickListener {
                if (item.trueType == AccountType.CLASS) {
                    // A ticked class cannot be opened; a snackbar message appears instead of
                    // navigating.
                    if (itemBinding.classCheckbox.isChecked) {
                        Snackbar.make(binding.root,
                            Language.Gui.str("MSG_UNSELECT_CLASS"), Snackbar.LENGTH_SHORT).apply {
                            view.setPadding(0, 0, 0, 0)
                            show()
                        }
                        return@setOnClickListener
                    }
                    session.launchIO {
                        try {
                            classManager.enterContainer(item)
                            session.withUI { refreshUi() }
                        } catch (e: HttpException) {
                            listActivity.showError(e)
                        }
                    }
                }
            }
            if (item.trueType == AccountType.CLASS) {
                itemBinding.selectField.visibility = View.VISIBLE
                itemBinding.classSize.visibility = View.VISIBLE
            } else {
                itemBinding.selectField.visibility = View.GONE
                itemBinding.classSize.visibility = View.GONE
            }
            // Shows the member count, or "1" when members is null; the text is only visible for
            // classes.
            itemBinding.classSize.text = Language.Gui.str("LBL_SELECTED_STUDENTS", item.members?.toString() ?: "1")
            itemBinding.root.tag = itemBinding
            return itemBinding.root
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops here if the base class already decided to finish during its own onCreate.
        if (isFinishing) return
        (session.eduPackClassManager)?.let {
            classManager = it
        } ?: run {
            Logger.error("No accounts found")
            finish()
            return
        }
        binding = ActivityClassListBinding.inflate(layoutInflater)
        binding.dialogTitle.visibility = View.VISIBLE
        binding.classes.adapter = adapter
        binding.accountStatus.text = Language.Gui.str("LBL_SELECT_STUDENTS_OR_CLASSES")
        binding.emptyList.text = Language.Gui.str("LBL_NO_STUDENTS_OR_CLASSES")
        refreshUi()
        setContentView(binding.root)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful result for request code 101 closes this activity as well.
        if ((resultCode == RESULT_OK) && (requestCode == 101)){
            Logger.debug("Options selected; closing class selection activity")
            finish()
        }
    }
}
