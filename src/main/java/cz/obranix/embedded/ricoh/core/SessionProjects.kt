/*
 * Keeps per-session project state on top of the ProjectsManager instance returned by getInstance.
 * Project lists load in a background IO job launched on the session, and the suspend getters join
 * that job before they read, so they see the finished load. Selection is delegated to the manager,
 * so the selected project is whatever the manager last recorded. shouldSelectProject decides, per
 * action type, whether the user still has to pick a project, and either clears the selection or
 * picks the single project when it can.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.core.session.Project
import cz.obranix.embedded.core.session.ProjectsManager
import kotlinx.coroutines.Job

/**
 * Session part responsible for working with projects
 */
class SessionProjects(val session: RicohLoginSession) {

    enum class ActionType {
        PRINT_ALL,
        SCAN,
        OTHER
    }

    private var loadProjectsJob: Job? = null
    /**
     * Starts as "" rather than null, so the first unfiltered load from initProjects is not skipped
     * as a repeat.
     */
    private var lastFilter: String? = ""

    /**
     * Set only after an unfiltered load. It holds a message when that load returned zero projects,
     * and null otherwise.
     */
    var noValidProject: RicohMsg? = null

    val isProjectsEnabled = RicohPropManager.instance.isProjectsEnabled

    /**
     * PRINT_ALL needs a project only if projects are enabled and print-all has none selected. SCAN
     * and OTHER need one whenever projects are enabled.
     */
    private fun isProjectNeeded(type: ActionType): Boolean = when (type) {
        ActionType.PRINT_ALL -> printAllNeedsProject()
        else -> isProjectsEnabled
    }

    private fun loadProjects(lastFilter: String?) {
        Logger.debug("Loading projects with filter: $lastFilter in session ${session.id}")
        // Calling getProjects("ab") twice returns here on the second call, so the caller joins the
        // job from the first call instead of reloading.
        if (this.lastFilter == lastFilter) {
            Logger.debug("Trying to load projects again with the same filter $lastFilter in session ${session.id}; skipping")
            return
        }
        this.lastFilter = lastFilter
        Logger.finer("lastFilter: $lastFilter; filter: $lastFilter in session ${session.id}")
        // Cancels an in-flight load so that only the newest filter's job is kept in
        // loadProjectsJob for the getters to join.
        if (loadProjectsJob?.isActive == true) {
            Logger.debug("Jobs already loading; cancelling project loading job in session ${session.id}")
            loadProjectsJob!!.cancel()
        }
        this.loadProjectsJob = session.launchIO {
            val projectsManager = ProjectsManager.getInstance()

            projectsManager.load(session, lastFilter)

            // A filtered result can be empty even when valid projects exist, so only the
            // unfiltered load decides noValidProject.
            if (lastFilter == null) {
                noValidProject = if (projectsManager.count() == 0)
                    RicohMsg(Language.Gui.str("MSG_NO_VALID_PROJECT"), 3, null)
                else null
            }
        }
    }

    /**
     * Looks up the code among the loaded projects and selects the result. A null result clears the
     * selection.
     */
    private fun selectCachedProject(code: String?): Project? {
        val projectsManager = ProjectsManager.getInstance()
        val project = projectsManager.getProjectByCode(code)
        selectProject(project)
        return project
    }

    fun clearSelectedProject() {
        val projectsManager = ProjectsManager.getInstance()
        projectsManager.selectProject(null)
    }

    suspend fun getProject(id: Int): Project {
        return session.withIO {
            // Waits for any pending load so the lookup does not run before that load finishes.
            loadProjectsJob?.join()
            val projectsManager = ProjectsManager.getInstance()
            projectsManager.getProjectById(id)
        }
    }

    suspend fun getProjects(filter: String?): Array<Project?> {
        return session.withIO {
            loadProjects(filter)
            loadProjectsJob?.join()
            val projectsManager = ProjectsManager.getInstance()
            projectsManager.projects
        }
    }

    fun getSelectedProject(): Project? {
        val projectsManager = ProjectsManager.getInstance()
        return projectsManager.lastSelectedProject
    }

    suspend fun getSingleProject(): Project? {
        return session.withIO {
            loadProjectsJob?.join()
            ProjectsManager.getInstance().singleOrDefault
        }
    }

    fun initProjects() {
        if (isProjectsEnabled) loadProjects(null)
    }

    fun isProjectSelected(project: Project): Boolean {
        val projectsManager = ProjectsManager.getInstance()
        val lastSelectedProject = projectsManager.lastSelectedProject
        return lastSelectedProject == project
    }

    fun noProjectSelected(): Boolean {
        val projectsManager = ProjectsManager.getInstance()
        return projectsManager.lastSelectedProject == null
    }

    /**
     * True only when the last unfiltered load found no projects.
     */
    fun noProjectWhenNeeded(): Boolean {
        return noValidProject != null
    }

    fun printAllNeedsProject(): Boolean {
        return this.isProjectsEnabled && !session.userInfo.printerData.print.printAll.isProjectSelected
    }

    /**
     * Selects projects specified by code
     */
    suspend fun selectProject(code: String?): Project? {
        Logger.debug("Selecting project with code '$code'")
        var project = selectCachedProject(code)
        if (project != null) {
            return project
        }

        // The code was not among the loaded projects, so this loads by code and retries. If the
        // retry fails, it returns null and the selection stays cleared.
        session.withIO {
            ProjectsManager.getInstance().load(session, code, null)
        }
        project = selectCachedProject(code)
        return project
    }

    suspend fun shouldSelectProject(type: ActionType): Boolean {
        if (!isProjectNeeded(type)) {
            return false
        }
        else if (PropManager.getInstance().isScanWithoutProjectsEnabled && type == ActionType.SCAN) {
            // The cast picks the non-suspend overload, which clears the selection, instead of the
            // code-based one.
            selectProject(null as Project?)
            return false
        }

        // When the manager offers a single or default project, it is selected and the prompt is
        // skipped.
        val singleProject = getSingleProject()
        if (singleProject != null) {
            selectProject(singleProject)
            return false
        }
        return true
    }

    fun selectProject(project: Project?) {
        val projectsManager = ProjectsManager.getInstance()
        projectsManager.selectProject(project)
    }
}
