/*
 * Base activity that decides which project a set of selected print jobs is printed under.
 * selectProjectAndPrintJobs checks whether projects are enabled, which tab is shown and whether
 * the selected jobs already have projects. From that it either prints at once, shows a reassign
 * pop-up, or opens ProjectListActivity. The list's result comes back through onActivityResult and
 * projectSelected, which run printJobs on the IO scope. Subclasses supply the actual printing by
 * overriding printJobs.
 */
package cz.obranix.embedded.ricoh.frontend

import android.content.Intent
import android.view.View

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.session.MenuAction
import cz.obranix.embedded.core.session.Project
import cz.obranix.embedded.core.session.job.PrintJob

import java.util.Collections
import java.util.HashSet

internal const val SELECT_PROJECT = 1

abstract class ProjectEnabledActivity : FolderBrowserEnabledActivity() {

    companion object {
        private const val REQUEST_PROJECT = 1
    }

    /** selected view index */
    var selectedView = 0

    /**
     * Currently selected jobs.
     * Both access and modification are synchronized on this set.
     */
    val selectedJobs: MutableSet<PrintJob> = Collections.synchronizedSet(HashSet<PrintJob>())

    // ==================================== POP UP ==================================

    protected fun openPopUp() {
        // Yes reopens the project list so every job gets the chosen project. No drops jobs that
        // have no project and prints the rest with their own projects. Cancel does nothing.
        val message = Language.Gui.str("MSG_REASSIGN_PROJECT")
        val popUpButtons = arrayOf(AlertActivity.PopUpButton(Language.Gui.str("BTN_YES"),
            View.OnClickListener {
                selectProject(MenuAction.PRINT_JOBS)
            }), AlertActivity.PopUpButton(Language.Gui.str("BTN_NO")) {
            // filter out all jobs with not set Project
            synchronized(selectedJobs) {
                selectedJobs.removeAll { it.project == null }
            }
            // print all the rest
            session.launchIO {
                printJobs(null)
            }
        }, AlertActivity.PopUpButton(Language.Gui.str("BTN_CANCEL")) {})
        openPopUp(message, *popUpButtons)
    }

    // ==================================== SELECTED JOBS METHODS ==================================

    val selectedJobIds: List<String> get() {
        // The mapping runs inside the set's lock because iterating a synchronized set is not
        // guarded by the wrapper itself; the returned list is a snapshot of job uids.
        return Collections.synchronizedList(synchronized(selectedJobs) { selectedJobs.map { it.uid } })
    }

    // ============================ ACTIVITY RESULT ===========================

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When data is null or an extra is missing, the action falls back to 0 and the project ID
        // to -1.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PROJECT) {
            val action = data?.getIntExtra("MENU_ACTION", 0) ?: 0
            val projectID = data?.getIntExtra("PROJECT_ID", -1) ?: -1
            projectSelected(action, projectID)
        }
    }

    /**
     * Only MenuAction.PRINT_JOBS is handled; the project is looked up by ID on the IO scope before
     * printing.
     */
    open fun projectSelected(action: Int, projectID: Int) {
        if (action == MenuAction.PRINT_JOBS) {
            session.launchIO {
                val project = sessionProjects.getProject(projectID)
                printJobs(project)
            }
        }
    }

    open suspend fun printJobs(project: Project?) {
        // does nothing by default
    }

    fun selectProject(action: Int) {
        val intent = Intent(baseContext, ProjectListActivity::class.java)
        intent.putExtra("MENU_ACTION", action)
        startActivityForResult(intent, REQUEST_PROJECT)
    }

    /**
     * Tabs 1 and 2: a single available project prints directly; otherwise jobs that already have a
     * project trigger the reassign pop-up, and if none do the user picks one. Tabs 0 and 3: jobs
     * print with their own projects unless one lacks a project. For example, job A has project P
     * and job B has none, and there is no single project, so the project list opens. UI calls are
     * wrapped in session.withUI because the decision runs on the IO scope.
     */
    open fun selectProjectAndPrintJobs() {
        // Default implementation; subclasses may define their own printing logic
        if (sessionProjects.isProjectsEnabled) {
            when (selectedView) {
                1, 2 -> {
                    session.launchIO {
                        val project = sessionProjects.getSingleProject()
                        project?.let { printJobs(it) } ?: run {
                            session.withUI {
                                if (synchronized(selectedJobs) { selectedJobs.any { it.project != null } }) {
                                    //issue pop_up with warning
                                    openPopUp()
                                } else {
                                    //send to selected project:
                                    selectProject(MenuAction.PRINT_JOBS)
                                }
                            }
                        }
                    }
                }
                0, 3 -> {
                    session.launchIO {
                        // if every selected job has a Project, print them as they are
                        if (synchronized(selectedJobs) { selectedJobs.any { it.project == null } }) {
                            // if some job without project is selected, user must select a project to apply to other jobs
                            val project = sessionProjects.getSingleProject()
                            project?.let { printJobs(it) } ?: run {
                                session.withUI {
                                    selectProject(MenuAction.PRINT_JOBS)
                                }
                            }
                        } else {
                            printJobs(null)
                        }
                    }
                }
                else -> {
                    Logger.error("Printing from unsupported tab: $selectedView in session ${session.id}")
                }
            }
        } else {
            // projects are disabled
            session.launchIO {
                printJobs(null)
            }
        }
    }
}
