/*
 * Screen for picking one project and marking projects as favourites, opened by
 * ProjectEnabledActivity. The filter loads matching projects on the IO scope and hands them to the
 * adapter on the UI thread. Tapping a row toggles the single selection in sessionProjects, and
 * favourite toggles collect as pending patches. Confirming sends the patches, returns the selected
 * project's ID and the menu action as the result, and closes the screen.
 */
package cz.obranix.embedded.ricoh.frontend

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.net.dto.projects.ProjectPatch
import cz.obranix.embedded.core.session.Project
import cz.obranix.embedded.core.session.ProjectsManager
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.ActivityProjectListBinding
import cz.obranix.embedded.ricoh.app.databinding.ProjectlistItemBinding

internal const val PROJECT_ID = "PROJECT_ID"
class ProjectListActivity : ProjectEnabledActivity() {
    private lateinit var binding: ActivityProjectListBinding

    private var menuAction: Int = 0

    internal var filteredProjects: Array<Project> = arrayOf()
    /**
     * Pending favourite changes; at most one patch per project ID is kept, because each toggle
     * either removes the existing patch or adds a new one.
     */
    private val projectsToBeUpdated: MutableSet<ProjectPatch> = mutableSetOf()

    internal val filter: Filterable = object : Filterable(this){
        // The array is swapped only on the UI thread so the adapter never reads it while it is
        // being replaced.
        override fun loadFilteredItems() {
            session.launchIO {
                val projects = sessionProjects.getProjects(filter) as Array<Project>

                session.withUI {
                    filteredProjects = projects
                    switchEmptyListText()
                    adapter.notifyDataSetChanged()
                }
            }
        }

        override fun clearSelectedItems() {
            sessionProjects.clearSelectedProject()
        }

    }

    internal val adapter = object : BaseAdapter() {
        override fun getCount(): Int {
            return filteredProjects.size
        }
        override fun getItem(i: Int): Project {
            return filteredProjects[i]
        }

        override fun getItemId(i: Int): Long {
            return filteredProjects[i].id.toLong()
        }

        // Reuses the binding stored in a recycled row's tag instead of inflating again. The
        // Project is stored as the tag of the name and checkbox views so the click handlers below
        // can read it back.
        override fun getView(i: Int, view: View?, group: ViewGroup?): View? {

            val itemBinding: ProjectlistItemBinding = view?.tag as? ProjectlistItemBinding ?:
                                                        ProjectlistItemBinding.inflate(layoutInflater, group, false)

            // i is the index of adapters item being rendered
            val projectItem = getItem(i)

            //TODO: Optimize here. Possibly not good to get Drawable here on every cycle.
            itemBinding.projectFavorite.buttonDrawable = ContextCompat.getDrawable(
                baseContext,
                if (projectItem.id == 0) R.drawable.x_darkalt
                else R.drawable.project_favorite_icon
            )

            itemBinding.projectName.text = filter.colorText(
                if (projectItem.id == 0) Language.Gui.str("LBL_WITHOUT_PROJECT")
                else projectItem.name
            )
            itemBinding.projectCode.text = filter.colorText(projectItem.code)

            itemBinding.projectName.tag = projectItem
            updateProjectNameColor(itemBinding.projectName)
            itemBinding.projectFavorite.tag = projectItem
            updateProjectFavorites(itemBinding.projectFavorite)

            itemBinding.root.tag = itemBinding

            return itemBinding.root
        }

        private fun updateProjectNameColor(view: TextView) {
            val item: Project = view.tag as Project

            //TODO: Optimize this to change only the item clicked.
            view.setTextColor(
                    ContextCompat.getColor(
                            baseContext,
                            if (sessionProjects.isProjectSelected(item)) R.color.selected_job else R.color.black
                    )
            )
        }

        private fun updateProjectFavorites(box: CheckBox) {
            val item: Project = box.tag as Project
            box.isChecked = item.favorite
        }

    }

    /**
     * Shows the "no project" text only when the filtered array is empty.
     */
    internal fun switchEmptyListText() {
        binding.emptyList.visibility = if (filteredProjects.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The first back press clears the filter and selection; the screen closes only once the filter
     * is empty and no project is selected.
     */
    fun backButtonPressed(view: View?) {
        if (filter.filter.isEmpty() && sessionProjects.noProjectSelected())
            finish()
        else
            filter.clearSelection()
    }

    /**
     * The favourite update is started on the IO scope and not awaited, so the activity can finish
     * while it is still running.
     */
    fun confirmProject(view: View) {
        if (projectsToBeUpdated.isNotEmpty()){
            session.launchIO {
                ProjectsManager.getInstance().updateProjects(session, projectsToBeUpdated.toTypedArray())
            }
        }

        val resultIntent: Intent = Intent()
        // A null ID is passed when nothing is selected; the receiving side reads a missing ID as
        // -1.
        resultIntent.putExtra(PROJECT_ID, sessionProjects.getSelectedProject()?.id)
        resultIntent.putExtra(MENU_ACTION, menuAction)

        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The superclass may already have finished the activity, in which case the views are not
        // built.
        if (isFinishing) return
        binding = ActivityProjectListBinding.inflate(layoutInflater)

        binding.projectlistTabText.text = Language.Gui.str("LBL_PROJECT")
        binding.emptyList.text = Language.Gui.str("LBL_NO_PROJECT")
        binding.projectFilter.hint = HtmlCompat.fromHtml("<i>"+Language.Gui.str("LBL_FIND")+"</i>", HtmlCompat.FROM_HTML_MODE_LEGACY)

        filter.initFilter(binding)

        binding.projectlist.adapter = adapter

        setContentView(binding.root)
    }

    override fun onResume() {
        super.onResume()

        // The menu action is reread on each resume and returned unchanged, so the caller can tell
        // which request the chosen project belongs to.
        menuAction = intent.getIntExtra(MENU_ACTION, 0)

        filter.clearSelection()
    }

    /**
     * Tapping the selected project deselects it, and tapping another replaces the selection; the
     * headers switch depending on whether anything is still selected.
     */
    fun selectProject(view: View) {
        val item: Project = view.tag as Project
        if (sessionProjects.isProjectSelected(item))
            sessionProjects.clearSelectedProject()
        else
            sessionProjects.selectProject(item)

        adapter.notifyDataSetChanged()
        filter.switchHeaders(!sessionProjects.noProjectSelected())
    }

    // Handling of the favorite project changes.
    // We keep track of changes made on the project list. When the user confirms
    // his changes by tapping the check symbol, the changed projects are updated.
    // Toggling a project twice cancels its pending change.
    fun updateFavorites(view: View) {
        val item = view.tag as Project
        // The "without project" entry cannot be a favourite.
        if (item.id == 0) return
        item.favorite = !item.favorite
        // Example: the first tap on project 7 sets favorite to true and adds a patch {7, true}. A
        // second tap sets it back to false, removeAll finds and removes that patch, and nothing is
        // added.
        if (!projectsToBeUpdated.removeAll { it.id == item.id})
            projectsToBeUpdated.add(
                ProjectPatch().also {
                    it.id = item.id
                    it.favorite = item.favorite
                }
            )
    }
}
