/*
 * Caches the server's project list for one login session, tracks the selected project and decides
 * whether a menu action needs a project. Call init first: it loads up to MAX_FETCHED_PROJECTS
 * projects, auto-selects the only project when exactly one exists, and marks the cache complete
 * when the load succeeded under the limit. After that, getProjects filters locally if the cache is
 * complete, or queries the server again per filter. Server calls go through session.withIO and
 * ServerApi, and IOExceptions are logged rather than rethrown. Every public path is gated by
 * PropManager's projects-enabled flag.
 */
package cz.obranix.embedded.core.session

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.core.net.dto.projects.ProjectPatch
import cz.obranix.embedded.core.net.dto.projects.ProjectsResponse
import cz.obranix.embedded.core.net.serverlink.ServerApi
import cz.obranix.embedded.core.session.nodes.MenuNode
import java.io.IOException

/**
 * Manages the projects available in the given login session.
 */
class KProjectsManager(val session: KLoginSession) {

    /**
     * Looks up the PropManager singleton on every access instead of storing it.
     */
    private val propManager: PropManager get() = PropManager.getInstance()

    /**
     * Set only by init; while true, getProjects never contacts the server.
     */
    private var allProjectsLoaded = false
    private var projectsAccessible = false
    private var selectedProject: Project? = null
    private var singleProject: Project? = null
    /**
     * Replaced whole by each successful load, so after a filtered server query getProject only
     * finds projects matching that filter.
     */
    private var projectsCache: Map<Int, Project> = emptyMap()
    private var lastFilter: String = ""
    private var projectsLoadFailed = false

    /**
     * A session with exactly one project keeps it selected; otherwise the selection becomes null.
     */
    fun clearProjectSelection() {
        selectedProject = singleProject
    }

    /**
     * The auto-selected single project wins over any explicit selection.
     */
    val lastSelectedProject: Project? get() = singleProject ?: selectedProject

    fun getProject(projectId: Int): Project? = projectsCache[projectId]

    /**
     * When not everything is cached, the server is queried only if the filter changed since the
     * last successful load or the last load failed.
     */
    suspend fun getProjects(filter: String = ""): List<Project> = when {
        // Projects are not enabled.
        !isProjectsEnabled -> emptyList()
        // Filter the all projects locally.
        allProjectsLoaded -> filterCachedProjects(filter)
        // Load projects from the server.
        filter != lastFilter || projectsLoadFailed -> loadProjects(filter)
        // Return already loaded projects.
        else -> projectsCache.values.toList()
    }

    /**
     * Even without an exception the result can be null, for example when projects are disabled or
     * the action needs no project.
     */
    @Throws(ProjectNotSelectedException::class)
    fun getSingleProjectOrThrow(menuItemId: Int = 0): Project? {
        if (isProjectSelectionNeeded(menuItemId)) throw ProjectNotSelectedException()
        return lastSelectedProject
    }

    fun hasAccessibleProjects() = projectsAccessible

    suspend fun init() {
        if (!isProjectsEnabled) return

        val projects = loadProjects()
        projectsCache = projects.associateBy { it.id }
        if (projects.size == 1) {
            singleProject = projects[0]
            selectedProject = projects[0]
        }
        // Example: 50 results equals the limit, so the list may be cut off and stays incomplete;
        // 49 results mark it complete.
        allProjectsLoaded = !projectsLoadFailed && projects.size < MAX_FETCHED_PROJECTS
        projectsAccessible = projects.isNotEmpty()
    }

    /**
     * Enabled unless projects are on, the node's action needs a project, and init found none.
     */
    fun isMenuNodeEnabled(node: MenuNode) =
        !isProjectsEnabled || !needsValidProject(node.action) || hasAccessibleProjects()

    /**
     * The default 0 falls into the else branch of needsValidProject, so it counts as needing a
     * project.
     */
    fun isProjectSelectionNeeded(menuItemId: Int = 0): Boolean {
        val projectsEnabled = isProjectsEnabled
        val needsValidProject = needsValidProject(menuItemId)
        val hasSingleProject = singleProject != null
        val projectsRequired = projectsEnabled && needsValidProject && !hasSingleProject
        Logger.debug("Project selection required: $projectsRequired " +
                "(projectsEnabled=$projectsEnabled, needsValidProject=$needsValidProject, singleProject=$hasSingleProject)")
        return projectsRequired
    }

    val isProjectsEnabled: Boolean
        get() = propManager.isProjectsEnabled

    fun selectProject(project: Project?) {
        selectedProject = project
    }

    /**
     * An id that is not cached selects null and so clears the selection.
     */
    fun selectProject(projectId: Int) = selectProject(getProject(projectId))

    suspend fun setFavorite(projectId: Int, favorite: Boolean) {
        val project = ProjectPatch().apply {
            id = projectId
            isFavorite = favorite
        }
        updateProjects(arrayOf(project))
    }

    /**
     * The cache is patched only after the server call returns; on IOException it is left
     * unchanged.
     */
    suspend fun updateProjects(patches: Array<ProjectPatch>) {
        if (!isProjectsEnabled) return

        try {
            session.withIO { ServerApi.getInstance().updateProjects(session, patches) }
            patchCachedProjects(*patches)
        } catch (e: IOException) {
            Logger.error("Failed to update projects", e)
        }
    }

    /**
     * A blank filter returns everything; otherwise it does a case-insensitive substring match on
     * name or code.
     */
    private fun filterCachedProjects(filter: String) =
        projectsCache.values.filter { filter.isBlank() || it.name.contains(filter, ignoreCase = true) || it.code.contains(filter, ignoreCase = true) }

    /**
     * Success records the filter and clears the failure flag, so repeating the same filter reuses
     * the cache; failure sets the flag and returns an empty list, keeping the old cache and
     * lastFilter.
     */
    private suspend fun loadProjects(filter: String = "") = try {
        Logger.finer("Projects list filter: '$filter'.")
        val response: ProjectsResponse = session.withIO { ServerApi.getInstance().getProjectList(session, filter, MAX_FETCHED_PROJECTS) }
        Logger.info("Received projects list length: ${response.count}.")
        val loadedProjects = response.projects.map { Project(it) }
        lastFilter = filter
        projectsLoadFailed = false
        projectsCache = loadedProjects.associateBy { it.id }
        loadedProjects
    } catch (e: IOException) {
        Logger.error("Projects were not loaded due to network issues.", e)
        projectsLoadFailed = true
        emptyList()
    }

    /**
     * Decides if the given [menuNodeAction] needs a valid project selected to be available.
     */
    private fun needsValidProject(menuNodeAction: Int) = when (menuNodeAction) {
        // These action codes never need a project, whatever the settings.
        1,
        3 -> false
        9,
        10 -> false
        // If scan without project is enabled these actions do not need a valid project.
        5,
        13 -> !propManager.isScanWithoutProjectsEnabled
        18,
        19,
        20,
        21 -> false
        // Rest of the menu node actions needs valid project.
        else -> true
    }

    private fun patchCachedProjects(vararg projectPatches: ProjectPatch) {
        // Patches whose id is not cached are skipped, and only the favorite flag is copied.
        projectPatches.forEach { projectsCache[it.id]?.favorite = it.isFavorite }
    }
}
