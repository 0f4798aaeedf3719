/*
 * Models a dialog built from a JSON description: id, version and name come from top-level keys,
 * and each entry of the "fields" array becomes a typed DialogField chosen by its "type" number.
 * Building runs readField on each entry and drops invalid or unsupported fields. It then lets
 * fields that need it resolve links to the others, calls the validateFields hook, and orders
 * editable fields before read-only ones. Values travel as JSON objects keyed by the decimal field
 * id: initValues reads them in, and writeValues or getValues write them out.
 */
package cz.obranix.embedded.core.gui.dialog;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.scanprofile.destination.FaxPhoneBookDestination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI Dialog.
 */
public class Dialog {
    // Result and callback field ids.
    public static final int ID_DEFAULT = 0, ID_INVALID = -1;
    /**
     * Must stay declared before INVALID, because building INVALID runs initFields, which reaches
     * this through isFieldTypeSupported.
     */
    public static final DialogFieldType dialogFieldTypes = new DialogFieldType();
    /**
     * Built from an empty object, then marked with ID_INVALID so isValid reports false.
     */
    public static final Dialog INVALID = new Dialog(new JSONObject());
    static {
        INVALID.id = ID_INVALID;
    }
    public static void makeReadOnly(DialogField f) {
        f.setReadOnly(true);
    }

    public int id;
    public String name;
    public DialogField[] fields;
    public int version;
    public int result;

    /**
     * Leaves fields null, so the field methods below throw NullPointerException until initFields
     * runs or fields is assigned.
     */
    public Dialog() {
        super();
    }

    public Dialog(final JSONObject json) {
        super();
        initialize(json);
        initFields(json);
    }

    public Dialog(final Dialog original) {
        super();
        id = original.id;
        version = original.version;
        name = original.name;
        // Fields go through importFields, so each one is replaced by its own duplicate with this
        // copy as owner.
        fields = importFields(original.fields);
    }

    /** Move editable fields to the beginning. */
    private List<Field> sortFields(final List<Field> original) {
        // Keeps the relative order within each group: with fields R1, E1, R2, E2 (R read-only, E
        // editable) the result is E1, E2, R1, R2.
        final ArrayList<Field> mandatory = new ArrayList<Field>();

        for (int i = 0; i < original.size(); i++) {
            Field f = original.get(i);
            if (!f.isReadOnly()) {
                mandatory.add(f);
            }
        }
        original.removeAll(mandatory);
        mandatory.addAll(original);
        return mandatory;
    }

    public void cleanUp() {
        for (final DialogField f : fields) {
            f.cleanUp();
        }
    }

    public DialogField[] cloneFields() {
        // Copies only the array; the DialogField objects are shared with this dialog.
        return fields.clone();
    }

    public Dialog duplicate() {
        return new Dialog(this);
    }

    /** After filling in the fields, get the field that answer will be sent automatically. */
    public DialogField getAutoEntryField() {
        // Returns the one field that is neither read-only nor filled; with none, or with two or
        // more such fields, it returns null. Example: read-only A, filled B and empty C give C,
        // while empty C and D give null.
        DialogField autoField = null;
        for (int i = 0; i < fields.length; i++) {
            DialogField f = fields[i];
            if (!(f.isReadOnly() || f.isValueSet())) {
                if (autoField != null) {
                    // can't autocomplete - found multiple null fields
                    autoField = null;
                    break;
                } else {
                    autoField = f;
                }
            }
        }
        return autoField;
    }

    /** Get field by id. */
    public DialogField getField(int id) {
        for (int i = 0; i < fields.length; i++) {
            // A phone-book destination is matched through its inner list field first, so an id
            // equal to that list field's id returns the list field rather than the destination.
            if (fields[i] instanceof FaxPhoneBookDestination) {
                DialogField f = ((FaxPhoneBookDestination) fields[i]).getListField();
                if (f.getId() == id) {
                    return f;
                }
            }
            if (fields[i].getId() == id) {
                return fields[i];
            }
        }
        return null;
    }

    public DialogField getFieldOfType(int type) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getType() == type) {
                return fields[i];
            }
        }
        return null;
    }

    public DialogFieldType getFieldTypes() {
        return dialogFieldTypes;
    }

    /** Get all fields. */
    public DialogField[] getFields() {
        return fields;
    }

    public int getId() {
        return id;
    }

    /** Dialog name. */
    public String getName() {
        return name;
    }

    public long[] getPrivateFieldsId() {
        final ArrayList<Long> ids = new ArrayList<>();
        DialogField field;
        for (int i = 0; i < fields.length; i++) {
            field = fields[i];
            // password input of a text field
            if (field.getType() == 500) {
                DialogTextField text = (DialogTextField) field;
                if (text.getInputType() == 1) {
                    ids.add(Long.valueOf(text.getId()));
                }
            }
        }
        return Utils.toLongArray(ids);
    }

    public int getResult() {
        return result;
    }

    public Map<String, Object> getValues() {
        Map<String, Object> map = new HashMap<String, Object>();
        Object val;
        for (final DialogField f : fields) {
            val = f.getValue();
            if (val != null) {
                // Fields whose value is null are left out, so the map only holds keys for fields
                // that have something to send.
                map.put(Long.toString(f.getId()), val);
            }
        }
        return map;
    }

    /** Dialog version. */
    public int getVersion() {
        return version;
    }

    public DialogField[] importFields(final DialogField[] original) {
        final DialogField[] fields = original.clone();
        for (int i = 0; i < original.length; i++) {
            // The cloned array only fixes the length; every slot is then replaced with the field's
            // duplicate bound to this dialog.
            fields[i] = original[i].duplicate(this);
        }
        return fields;
    }

    public void initFields(final JSONObject json) {
        final LinkedHashMap<Long, DialogField> fields = new LinkedHashMap<>();
        final ArrayList<DialogField> groupDepField = new ArrayList<>();

        // read-in our fields and their values
        final JSONArray jsonFields = json.optJSONArray("fields");
        // A missing or non-array "fields" entry gives an empty field list, as for INVALID, rather
        // than an error.
        int fieldsCount = (jsonFields == null) ? 0 : jsonFields.length();

        for (int i = 0; i < fieldsCount; i++) {
            DialogField f = readField(jsonFields.optJSONObject(i));
            if (f.isValid() && isFieldTypeSupported(f.getType())) {
                if (f.isPostProcessingRequired()) {
                    groupDepField.add(f);
                }
                // The map keeps first-seen order; a later field with the same id replaces the
                // earlier one but takes over its position.
                fields.put(f.getId(), f);
            } else if (Logger.isDebug()) {
                Logger.debug("Invalid dialog field " + f.id + " '" + f.name + "', ignoring.");
            }
        }
        // initialize group dependent fields
        for (int i = 0; i < groupDepField.size(); i++) {
            // Runs only after every field is in the map, so a field can refer to fields listed
            // after it.
            groupDepField.get(i).processFields(fields);
        }
        // apply custom field validation
        ArrayList<Field> fieldsList = new ArrayList<>(fields.values());
        // The hook receives every accepted field in input order, before editable fields are moved
        // to the front.
        validateFields(fieldsList);
        // sort fields
        fieldsList = (ArrayList<Field>) sortFields(fieldsList);

        this.fields = fieldsList.toArray(new DialogField[fieldsList.size()]);
    }

    public void initValues(final JSONObject json) {
        // A null object leaves all values unchanged; fields with no matching key also keep their
        // current value.
        if (json == null) {
            return;
        }
        Object value;
        for (int i = 0; i < fields.length; i++) {
            value = json.opt(Long.toString(fields[i].getId()));
            if (value != null) {
                fields[i].setValue(value);
            }
        }
    }

    /** Process server answer format and extract pre-processing data. */
    public void initialize(final JSONObject json) {
        // A missing id becomes 0 and a missing name an empty string, following the org.json opt
        // defaults.
        id = json.optInt("id");
        version = Utils.parseVersion(json.optString("version"));
        name = json.optString("name");
    }

    public boolean isFieldTypeSupported(int type) {
        return getFieldTypes().isValid(type);
    }

    public boolean isReadOnly() {
        // An empty field list counts as read-only.
        for (int i = 0; i < fields.length; i++) {
            if (!fields[i].isReadOnly()) {
                return false;
            }
        }
        return true;
    }

    public boolean isValid() {
        // Any dialog whose id is -1, including one read from JSON with that id, reports false like
        // INVALID.
        return (ID_INVALID != id);
    }

    public DialogField readField(final JSONObject json) {
        // Null input and any type not listed below return the shared DialogField.INVALID instance
        // instead of a new object.
        DialogField df = DialogField.INVALID;
        if (json == null) {
            return df;
        }
        final int type = json.optInt("type");

        switch (type) {
        case 500:
            df = new DialogTextField(json);
            break;
        case 501:
            df = new DialogListField(json);
            break;
        case 502:
            df = new DialogCheckField(json);
            break;
        case 503:
            df = new DialogDatasetField(json);
            break;
        case 504:
            df = new DialogBrowseListField(json);
            break;
        case 509:
            df = new DialogPageRangeField(json);
            break;
        }
        return df;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /** Many validations could not be run on server-side.
     * The presence of a particular field may depend on the
     * value set in another element. */
    public void validateFields(List<Field> dialogFields) {
    }

    public void unlock() {
        for (final DialogField f : fields) {
            f.unlock();
        }
    }

    public void writeValues(final JSONObject json) throws JSONException {
        Object val;
        for (final DialogField f : fields) {
            val = f.getValue();
            if (val != null) {
                json.put(Long.toString(f.getId()), val);
            }
        }
    }
}
