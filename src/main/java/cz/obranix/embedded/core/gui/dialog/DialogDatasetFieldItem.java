/*
 * A single dataset entry with an id, a server value, a display name, a description, and favorite
 * and selected flags, read from and written to JSON. Equality and ordering use the id, except when
 * both ids are 0, where the value text decides; hashCode follows the same rule. tag is free
 * working storage that DialogDatasetField.setView overwrites.
 */
package cz.obranix.embedded.core.gui.dialog;

import cz.obranix.embedded.core.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogDatasetFieldItem implements Comparable {
    /**
     * Has id 0 and empty strings, so isValid reports false for it because both name and value are
     * empty.
     */
    public static final DialogDatasetFieldItem INVALID = new DialogDatasetFieldItem();

    private int id;
    private String value, name, description;
    private boolean favorite, selected;
    // data that will be altered during viewable data manipulation
    public int tag;

    public DialogDatasetFieldItem() {
        super();
        value = name = description = "";
    }

    public DialogDatasetFieldItem(DialogDatasetFieldItem original) {
        super();
        id = original.id;
        value = original.value;
        name = original.name;
        description = original.description;
        favorite = original.favorite;
        selected = original.selected;
        tag = original.tag;
    }

    public DialogDatasetFieldItem(JSONObject json) {
        super();
        if (json == null) {
            // -1 marks the item invalid; a missing "id" key also gives -1, and a missing name
            // falls back to the value.
            id = -1;
            return;
        }
        id = json.optInt("id", -1);
        value = json.optString("value");
        name = json.optString("name", value);
        description = json.optString("description");
        favorite = Utils.optBool(json, "favorite");
        selected = Utils.optBool(json, "selected");
    }

    @Override
    public int compareTo(Object o) {
        if (!(o instanceof DialogDatasetFieldItem)) {
            // Any other object, null included, sorts after this item, so equals with a non-item
            // returns false.
            return 1;
        }
        DialogDatasetFieldItem another = (DialogDatasetFieldItem)o;
        // Items compare by id unless both ids are 0; then they compare by value text.
        if (id != 0 || another.id != 0) {
            // Example: ids 3 and 7 give -1, ids 7 and 3 give 1, and id 0 against id 4 gives -1,
            // since only one of the ids is 0.
            return (id < another.id) ? -1 : ((another.id >= id) ? 0 : 1);
        } else {
            return value.compareTo(another.value);
        }
    }

    public DialogDatasetFieldItem duplicate(final DialogDatasetField owner) {
        return new DialogDatasetFieldItem(this);
    }

    @Override
    public boolean equals(Object obj) {
        return (0 == compareTo(obj));
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    /** Display name for user */
    public String getName() {
        return name;
    }

    /** Value to be reported to the server */
    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Equal items share a hash: either both have the same non-zero id, or both have id 0 and
        // the same value.
        return (id == 0) ? value.hashCode() : id;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isValid() {
        return ((-1 != id) && !(Utils.isNullOrEmpty(name) && Utils.isNullOrEmpty(value)));
    }

    public void setDescription(String description) {
        // Setters turn null into an empty string, so compareTo and hashCode do not meet a null
        // value.
        this.description = (description == null) ? "" : description;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = (name == null) ? "" : name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setValue(String value) {
        this.value = (value == null) ? "" : value;
    }

    /** Convert to JSON to be reported to the server. */
    public JSONObject toJson(boolean full) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("favorite", (isFavorite() ? 1 : 0));
        json.put("selected", (isSelected() ? 1 : 0));
        // Items with id 0 are known only by their text, so their name, value and description are
        // always included.
        if (full || (id == 0)) {
            json.put("name", getName());
            json.put("value", getValue());
            json.put("description", getDescription());
        }
        return json;
    }
}
