/*
 * A list field that also reads a path and a picklist GUID from its JSON description, on top of
 * what DialogListField reads.
 */
package cz.obranix.embedded.core.gui.dialog;

import org.json.JSONObject;

public class DialogBrowseListField extends DialogListField {
    private String path, picklistGuid;

    public DialogBrowseListField(final JSONObject json) {
        super();
        initialize(json);
    }

    public String getPath() {
        return path;
    }

    /** GUID of the picklist dialog. */
    public String getPicklistGuid() {
        return picklistGuid;
    }

    @Override
    public void initialize(final JSONObject json) {
        // Null input leaves path and picklistGuid null; an object that lacks these keys gives
        // empty strings.
        if (json == null) {
            return;
        }
        super.initialize(json);
        path = json.optString("path");
        picklistGuid = json.optString("picklistGuid", "");
    }
}
