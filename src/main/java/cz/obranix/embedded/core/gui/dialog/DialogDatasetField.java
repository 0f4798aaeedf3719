/*
 * A field whose choices come from a server dataset named by dsReference. It keeps two item arrays:
 * valueItems, the chosen items that getValue sends as {"items": [...]}, and viewItems, the page of
 * items last loaded through setView via ServerApi. setValue reads the same JSON shape back, and
 * cleanUp trims valueItems to the items still marked selected. setView overlays the caller's
 * selected items on the loaded page so that their selection state shows.
 */
package cz.obranix.embedded.core.gui.dialog;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.serverlink.ServerApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogDatasetField extends DialogField {
    private boolean multiselect, customInput, external, favorites;
    private DialogDatasetFieldItem[] valueItems = new DialogDatasetFieldItem[0];
    private DialogDatasetFieldItem[] viewItems = new DialogDatasetFieldItem[0];
    private String dsReference, filter, validator;

    public DialogDatasetField(final DialogDatasetField original) {
        super(original);
        dsReference = original.dsReference;
        multiselect = original.multiselect;
        customInput = original.customInput;
        external = original.external;
        favorites = original.favorites;
        filter = original.filter;
        validator = original.validator;
        // Items are copied one by one, so selection changes on the copy do not reach the
        // original's items.
        valueItems = duplicateItems(original.valueItems);
        viewItems = duplicateItems(original.viewItems);
    }

    public DialogDatasetField(JSONObject json) {
        initialize(json);
    }

    private DialogDatasetFieldItem[] duplicateItems(final DialogDatasetFieldItem[] source) {
        // clone gives an array of the same length; each slot is then replaced by a new item, tag
        // included.
        DialogDatasetFieldItem[] result = source.clone();
        for (int i = 0; i < result.length; i++) {
            result[i] = new DialogDatasetFieldItem(result[i]);
        }
        return result;
    }

    private DialogDatasetFieldItem[] readItems(final JSONObject json) {
        // A null object yields an empty array; otherwise only the "items" array is read.
        return (json == null) ? new DialogDatasetFieldItem[0] : readItems(json.optJSONArray("items"));
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // Unselected entries are dropped, so afterwards getValue reports only items with selected
        // set to 1.
        ArrayList<DialogDatasetFieldItem> selected = new ArrayList<>();
        for (int i = 0; i < valueItems.length; i++) {
            if (valueItems[i].isSelected()) {
                selected.add(valueItems[i]);
            }
        }
        valueItems = selected.toArray(new DialogDatasetFieldItem[selected.size()]);
    }

    /** Remove all loaded data. */
    public void clearView() {
        viewItems = new DialogDatasetFieldItem[0];
        filter = "";
    }

    @Override
    public DialogField duplicate(Dialog owner) {
        return new DialogDatasetField(this);
    }

    public String getDsReference() {
        return dsReference;
    }
    public String getValidator() {
        return validator;
    }
    @Override
    public Object getValue() {
        JSONObject json = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            DialogDatasetFieldItem item;
            json.put("items", items);
            for (int i = 0; i < valueItems.length; i++) {
                item = valueItems[i];
                // Passing false omits name, value and description for items with a non-zero id, so
                // those items go out as id and flags only.
                items.put(item.toJson(false));
            }
        } catch (JSONException e) {
            Logger.error("Error during dataset '" + getDsReference() + "' JSON conversion, some values may be missing.", e);
        }
        return json;
    }

    public DialogDatasetFieldItem[] getValueItems() {
        return valueItems;
    }

    public DialogDatasetFieldItem[] getViewItems() {
        return viewItems;
    }

    /** True if extra favorites filtering by operator may be requested. */
    public boolean hasFavorites() {
        return favorites;
    }

    @Override
    public void initialize(JSONObject json) {
        super.initialize(json);
        if (json == null) {
            return;
        }
        dsReference = json.optString("dsReference");
        multiselect = Utils.optBool(json, "multiselect");
        customInput = Utils.optBool(json, "customInput");
        external = Utils.optBool(json, "external");
        favorites = Utils.optBool(json, "favorites");
        filter = json.optString("filter");
        validator = json.optString("validator");
        // Only "value" is read into valueItems; viewItems stays empty until setView loads a page.
        valueItems = readItems(json.optJSONObject("value"));
    }

    /** True if not only value from the list is allowed. */
    public boolean isCustomInput() {
        return customInput;
    }

    /** True if data is obtained from external service. */
    public boolean isExternal() {
        return external;
    }

    @Override
    public boolean isModified() {
        JSONObject i = (JSONObject) getInitialValue(),
                v = (JSONObject) getValue();
        // Compares the JSON text, so the same items in a different order count as a change.
        return !Objects.equals(i.toString(),v.toString());
    }

    /** True if multiple values may be selected. */
    public boolean isMultiselect() {
        return multiselect;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && !Utils.isNullOrEmpty(dsReference);
    }

    @Override
    public boolean isValueSet() {
        for (int i = 0; i < valueItems.length; i++) {
            if (valueItems[i].isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setValue(Object value) {
        // Anything other than a JSONObject, null included, clears the selection to an empty array.
        setValueItems(readItems((value instanceof JSONObject) ? (JSONObject)value : null));
    }

    /** Change selected items. */
    public void setValueItems(DialogDatasetFieldItem[] selected) {
        if (selected == null) {
            valueItems = new DialogDatasetFieldItem[0];
            return;
        }
        // The given array is stored as is, not copied, so later changes the caller makes to it
        // show through.
        valueItems = selected;
    }

    public DialogDatasetFieldItem[] setView(String filter, DialogDatasetFieldItem[] selected) throws Exception {
        // Uses from 0 and to 50 for the dataset request.
        return setView(filter, 0, 50, selected);
    }

    private DialogDatasetFieldItem[] readItems(final JSONArray values) {
        if (values == null) {
            return new DialogDatasetFieldItem[0];
        }
        ArrayList<DialogDatasetFieldItem> items = new ArrayList<>();
        final int count = values.length();
        JSONObject json;
        DialogDatasetFieldItem item;
        for (int i = 0; i < count; i++) {
            json = values.optJSONObject(i);
            item = new DialogDatasetFieldItem(json);
            // An item is dropped when its id is -1 (a null array element or a missing id) or when
            // both its name and value are empty.
            if (item.isValid()) {
                items.add(item);
            } else {
                Logger.error("Dataset skipping an invalid item at position " + i + ", JSON '" + json + "'.");
            }
        }
        Logger.debug("Dataset processed " + items.size() + " source item(s) from JSON.");
        return items.toArray(new DialogDatasetFieldItem[items.size()]);
    }

    /** Get filtered values and mark items selected in array.
     * Note: {@link DialogDatasetFieldItem#tag} will be modified by this operation.
     * @param filter string to filter items by.
     * @param from start index passed to the dataset request.
     * @param to end index passed to the dataset request.
     * @param selected list of items to mark as selected in result.
     * @return loaded items, with matching selected items put in place of the loaded ones.
     */
    public DialogDatasetFieldItem[] setView(String filter, int from, int to, DialogDatasetFieldItem[] selected) throws Exception {
        // The server request comes first, so if it throws, filter and viewItems keep their
        // previous values.
        JSONObject json = ServerApi.getInstance().getDataset(this.dsReference, filter, from, to);
        this.filter = filter;
        DialogDatasetFieldItem[] source = readItems(json);
        viewItems = source;

        if (selected == null || selected.length == 0) {
            return source;
        }
        // ord is a shallow copy: it reorders the same item objects, so tags written through ord
        // can be read back from the loaded items.
        DialogDatasetFieldItem[] ord = source.clone();

        // locate initially selected items in the source array
        for (int i = 0; i < ord.length; i++) {
            ord[i].tag = i;
        }
        Arrays.sort(ord);
        for (int i = 0; i < selected.length; i++) {
            DialogDatasetFieldItem item = selected[i];
            if (item != null && item.isValid()) {
                // binarySearch relies on ord having been sorted by the same compareTo, which
                // matches on id or, when both ids are 0, on the value text.
                int j = Arrays.binarySearch(ord, item);
                if (j >= 0) {
                    // Example: loaded ids 5, 2, 9 get tags 0, 1, 2 and sort to 2, 5, 9; a selected
                    // item with id 9 is found at sorted position 2, whose tag 2 places it in
                    // viewItems[2]. viewItems is the source array, so the returned array is also
                    // the stored view.
                    viewItems[ord[j].tag] = item;
                }
            }
        }
        return viewItems;
    }

    public void setValueItems(JSONArray jsonArray) {
        // Unlike the array overload, this reads raw JSON and skips invalid items.
        valueItems = readItems(jsonArray);
    }
}
