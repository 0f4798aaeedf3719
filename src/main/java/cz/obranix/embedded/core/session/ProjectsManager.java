package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.net.dto.projects.ProjectPatch;
import cz.obranix.embedded.core.net.dto.projects.ProjectsResponse;
import cz.obranix.embedded.core.net.serverlink.ServerApi;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains info about projects returned from server.
 */
public class ProjectsManager implements CoreModule {

    public static ProjectsManager instance;

    /**
     * Static store shared by every instance. Its insertion order is the server list order, which
     * getProjects and toJSString keep.
     */
    private static final LinkedHashMap<Integer, Project> projects =
            new LinkedHashMap<>();
    private static final HashMap<String, Project> projectsByCode =
            new HashMap<>();

    private static final Object projectsLock = new Object();

    public static ProjectsManager getInstance() {
        synchronized (Terminal.appLock) {
            return instance;
        }
    }

    /**
     * The old instance is unplugged before the new one is plugged. The argument must not be null,
     * since plug() is called on it after the field is replaced.
     */
    public static void setInstance(final ProjectsManager instance) {
        if (ProjectsManager.instance != null) {
            ProjectsManager.instance.unplug();
        }
        ProjectsManager.instance = instance;
        instance.plug();
    }

    /**
     * Volatile so that readers outside projectsLock see the latest selection.
     */
    private volatile Project lastSelectedProject;

    public void clear() {
        synchronized (projectsLock) {
            projects.clear();
            projectsByCode.clear();
            lastSelectedProject = null;
        }
    }

    /**
     * @return Number of projects of logged user.
     */
    public int count() {
        synchronized (projectsLock) {
            return projects.size();
        }
    }

    public Project getLastSelectedProject() {
        return lastSelectedProject;
    }

    /**
     * @param code Project code.
     * @return Specified {@link Project} / <code>null</code> if not found.
     */
    public Project getProjectByCode(final String code) {
        synchronized (projectsLock) {
            return projectsByCode.get(code);
        }
    }

    /**
     * @param projectId Project identifier.
     * @return Specified {@link Project} / <code>null</code> if not found.
     */
    public Project getProjectById(final int projectId) {
        synchronized (projectsLock) {
            return projects.get(projectId);
        }
    }

    /**
     * @return Project list.
     */
    public Project[] getProjects() {
        synchronized (projectsLock) {
            // Returns a snapshot; a later load does not change the array.
            return projects.values().toArray(new Project[0]);
        }
    }

    /**
     * @return The only project if exactly one is loaded, otherwise null; the
     *         result is also stored as the last selected project.
     */
    public Project getSingleOrDefault() {
        synchronized (projectsLock) {
            // With zero or several projects the selection is reset to null.
            lastSelectedProject = (projects.size() == 1) ? projects.values().iterator().next() : null;
            return lastSelectedProject;
        }
    }

    @Override
    public void plug() {
    }

    /**
     * @param session Session
     * @return true if projects were loaded, false otherwise.
     */
    public boolean load(final LoginSession session) {
        return load(session, null);
    }

    @Override
    public void reconfigure(Properties previous, Properties current) {
    }

    @Override
    public void restart() {
    }

    @Override
    public void resume() {
    }

    /**
     * @param lastSelectedProject Project to remember as selected.
     */
    public void selectProject(final Project lastSelectedProject) {
        this.lastSelectedProject = lastSelectedProject;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void suspend() {
    }

    /**
     * Method converts object representation of project store to JavaScript
     * object.
     *
     * @param html specify if project properties will be HTML escaped before
     *            appending to string buffer
     * @return JavaScript class instance
     */
    public JSONObject toJSON(final boolean html) throws JSONException {
        return new JSONObject(this.toJSString(html));
    }

    /**
     * Method converts object representation of project store to string in
     * JavaScript object format.
     *
     * @param html specify if project properties will be HTML escaped before
     *            appending to string buffer
     * @return JavaScript string with object definition
     */
    public String toJSString(final boolean html) {
        final StringBuffer result = new StringBuffer(1024);
        synchronized (projectsLock) {
            result.append("{items:[");
            Iterator<Project> i = projects.values().iterator();
            // Commas go only between items; an empty store yields {items:[]}.
            if (i.hasNext()) {
                i.next().appendToJS(result, html);

                while (i.hasNext()) {
                    result.append(",");
                    i.next().appendToJS(result, html);
                }
            }

            return result.append("]}").toString();
        }
    }

    /**
     * @param session Session
     * @param patches {@link ProjectPatch} items
     * @return Operation result.
     */
    public boolean updateProjects(LoginSession session, ProjectPatch[] patches) {
        // Only IOException maps to false; other exceptions propagate.
        try {
            ServerApi.getInstance().updateProjects(session, patches);
            return true;
        } catch (IOException e) {
            Logger.error("Failed to update projects " + patches.length, e);
            return false;
        }
    }

    /**
     * @param session Session
     * @param filterCode Filter prefix for code field.
     * @return true if projects were loaded, false otherwise.
     */
    public boolean load(final LoginSession session, final String filterCode) {
        // The same prefix filters both code and name.
        return load(session, filterCode, filterCode);
    }

    /**
     * @param session Session
     * @param filterCode Filter prefix for code field.
     * @param filterName Filter prefix for name field.
     * @return true if projects were loaded, false otherwise.
     */
    public boolean load(final LoginSession session, final String filterCode, final String filterName) {
        // No request is made without a logged-in user, and the current list is kept.
        if (!GuiState.isUserLoggedIn()) {
            Logger.warning("Projects were not loaded since no user is logged in.");
            return false;
        } else {
            try {
                // Null filters are sent as empty strings.
                String code = (filterCode != null) ? filterCode : "";
                String name = (filterName != null) ? filterName : "";
                Logger.finer("Projects list filter: code='" + code + "'; name='" + name + "'.");

                ProjectsResponse projectList = ServerApi.getInstance().getProjectList(session, code, name);
                Logger.info("Received projects list length: " + projectList.getCount() + ".");

                // The server call runs outside the lock and the swap runs inside it, so readers
                // see the old list or the new one, never a mix. clear() re-enters the same
                // monitor, which Java allows, and also drops the last selection.
                synchronized (projectsLock) {
                    clear();

                    // getCount must not exceed the length of the projects array. For duplicate ids
                    // or codes, the later project replaces the earlier one in that map.
                    for (int i = 0; i < projectList.getCount(); i++) {
                        final Project project = new Project(projectList.getProjects()[i]);
                        projects.put(project.id, project);
                        projectsByCode.put(project.code, project);
                    }
                }
                return true;
            } catch (IOException e) {
                // On network failure the previous list stays loaded.
                Logger.error("Project were not loaded due to network issues.", e);
                return false;
            }
        }
    }

    @Override
    public void unplug() {
    }

}
