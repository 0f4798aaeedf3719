package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.gui.GuiManager;
import cz.obranix.embedded.core.net.dto.projects.ProjectDTO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains info about projects returned from server.
 */
public class Project implements Comparable {

    public static final int NO_PROJECT_ID = -56;

    /**
     * Special value signaling that no project was selected.
     */
    public static final int PROJECT_NOT_SELECTED_ID = -1;

    /**
     * Constant that represent state that there is no project assigned to job.
     */
    public static final int WITHOUT_PROJECT_ID = 0;

    /**
     * Empty when the project is built from id and name only.
     */
    public final String code;
    public boolean favorite;
    public final int id;
    public final String name;
    public boolean wasFavorite;

    /**
     * Projects constructor.
     *
     * @param id project identifier
     * @param name project name
     */
    public Project(final int id, final String name) {
        this.id = id;
        this.name = name;
        this.code = "";
    }

    /**
     * Method appends project item descriptor in java script object format to
     * the string buffer.
     *
     * @param stringBuffer target string buffer
     * @param escapeHtml specify if project properties will be HTML escaped
     *            before appending to string buffer
     * @return string buffer with appended descriptor
     */
    public StringBuffer appendToJS(final StringBuffer stringBuffer, final boolean escapeHtml) {
        // Keys are unquoted, so this is a JavaScript object literal rather than strict JSON;
        // values are quoted by JSONObject.quote.
        stringBuffer.append("{");

        stringBuffer.append("id:");
        stringBuffer.append(id);

        stringBuffer.append(",name:");
        stringBuffer.append(JSONObject.quote(escapeHtml ? GuiManager.getInstance().sanitize(name) : name));

        stringBuffer.append(",code:");
        stringBuffer.append(JSONObject.quote(escapeHtml ? GuiManager.getInstance().sanitize(code) : code));

        stringBuffer.append(",fav:");
        stringBuffer.append(favorite);

        stringBuffer.append(",wasFav:");
        stringBuffer.append(wasFavorite);

        stringBuffer.append("}");

        return stringBuffer;
    }

    /**
     * Reverts favorite to the remembered state, dropping unsaved toggles.
     */
    public void clear() {
        favorite = wasFavorite;
    }

    /**
     * Order: id 0 first, then favorites, then names compared case-insensitively; null sorts after
     * any project. A non-Project argument throws ClassCastException.
     */
    @Override
    public int compareTo(final Object aObject) {
        if (aObject == null) {
            return -1;
        }

        if (equals(aObject)) {
            return 0;
        }

        final Project other = (Project) aObject;
        if (other.id == 0) {
            return 1;
        }

        if (this.id == 0) {
            return -1;
        }

        if (favorite && (!other.favorite)) {
            return -1;
        }

        if (other.favorite && (!favorite)) {
            return 1;
        }

        return this.name.compareToIgnoreCase(other.name);
    }

    public ProjectDTO toProjectDto() {
        ProjectDTO projectDto = new ProjectDTO();
        projectDto.setId(id);
        projectDto.setName(name);
        projectDto.setCode(code);
        projectDto.setFavorite(favorite);
        return projectDto;
    }

    public Project(final ProjectDTO projectDto) {
        this.id = projectDto.getId();
        this.name = projectDto.getName();
        this.code = projectDto.getCode();
        // wasFavorite stays false for projects built from a DTO or from JSON.
        this.favorite = projectDto.isFavorite();
    }

    public Project(final JSONObject json) throws JSONException {
        // id is required; a missing or non-integer value throws JSONException.
        this.id = json.getInt("id");

        String projName = json.optString("name");
        // A missing name or code becomes an empty string, so compareTo never meets a null name
        // from this path.
        this.name = (projName != null) ? projName : "";

        String projCode = json.optString("code");
        this.code = (projCode != null) ? projCode : "";

        this.favorite = json.optBoolean("favorite", false);
    }
}
