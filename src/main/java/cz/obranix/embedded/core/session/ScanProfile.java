/*
 * Builds a scan profile dialog from JSON and sorts its fields into scan settings (types 100–115),
 * custom fields (500–509) and destinations (300–303). It then turns the selections into scan
 * parameters or a submit request. readField picks each field's class by its type. initFields sorts
 * the fields, lets validateFields drop default items from every setting list, rebuilds the
 * combined array and records initial values. getScanParams collects the selected setting params,
 * fills in missing sides or duplex from each other, and attaches the deduplicated destinations.
 * The nested field and item classes are inner classes, so parsing an item goes through the
 * enclosing profile's initScanParam.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.ScanParams;
import cz.obranix.embedded.core.gui.dialog.Dialog;
import cz.obranix.embedded.core.gui.dialog.DialogField;
import cz.obranix.embedded.core.gui.dialog.DialogFieldType;
import cz.obranix.embedded.core.gui.dialog.DialogListField;
import cz.obranix.embedded.core.gui.dialog.DialogListFieldItem;
import cz.obranix.embedded.core.gui.dialog.ListFieldItem;
import cz.obranix.embedded.core.net.dto.scan.SubmitScan;
import cz.obranix.embedded.core.net.dto.scan.SubmitScanProfile;
import cz.obranix.embedded.core.scanprofile.destination.FTPScanDestination;
import cz.obranix.embedded.core.scanprofile.destination.FaxPhoneBookDestination;
import cz.obranix.embedded.core.scanprofile.destination.FaxRecipientDestination;
import cz.obranix.embedded.core.scanprofile.destination.FaxServerDestination;
import cz.obranix.embedded.core.scanprofile.destination.ScanDestination;
import cz.obranix.embedded.core.scanprofile.field.Destination;
import cz.obranix.embedded.core.scanprofile.param.IntScanParam;
import cz.obranix.embedded.core.session.scanprofile.destination.ScanDestinationFactory;
import cz.obranix.embedded.core.session.scanprofile.destination.ScanProfileExKt;
import cz.obranix.embedded.core.session.scanprofile.destination.StaticDestination;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its fields twice: in the inherited fields array and in the three typed arrays below. Every
 * place that rebuilds the typed arrays also rebuilds fields with combineFields, so both views hold
 * the same objects.
 */
public class ScanProfile extends Dialog {

    public static final int ID_INVALID = -1;

    /**
     * getDefaultProfile assigns this id.
     */
    public static final int ID_DEFAULT = 0;

    /**
     * Version weights. getDefaultProfile sets version to VER_MAYOR + VER_MINOR = 0x1010000
     * (16,842,752).
     */
    public static final int VER_MAYOR = 0x1000000;
    public static final int VER_MINOR = 0x10000;

    /**
     * getFieldTypes returns this one shared instance for every profile.
     */
    public static final ProfileFieldType profileFieldTypes = new ProfileFieldType();

    /**
     * Holds predefined invalid instance of the scan profile class.
     */
    public static final ScanProfile INVALID = new ScanProfile(new JSONObject(), 0);

    /**
     * Sentinel item whose scanParam stays -1. It has to be an instance field because Setting is an
     * inner class and needs an enclosing profile.
     */
    public final Setting INVALID_SETTING = new Setting();

    /**
     * getSettingField returns this when no setting has the requested type, so callers never get
     * null. It is built from null JSON, so its initialize returns at once.
     */
    public final SettingsProfileField INVALID_SETTINGS_FIELD = new SettingsProfileField((JSONObject)null);

    /**
     * The three typed arrays are filled by initFields or by the copy constructor, and they hold
     * the same objects as fields.
     */
    public SettingsProfileField[] settingFields;

    public DialogField[] customFields;

    public Destination[] destinationFields;

    /**
     * Read from the JSON key cacheKey. optString yields "" when the key is missing, and
     * hasCacheKey treats that as having no key.
     */
    private String cacheKey;

    /**
     * Menu action code that getDefaultScanDestination uses to pick the fallback destination.
     */
    private int targetAction;

    public ScanProfile() {
    }

    public ScanProfile(JSONObject j, int targetAction) {
        this.targetAction = targetAction;
        cacheKey = j.optString("cacheKey");
        // initialize runs before the overridden initFields, which then splits the fields read from
        // j into the typed arrays.
        initialize(j);
        initFields(j);
    }

    public ScanProfile(ScanProfile other) {
        super(other);
        cacheKey = other.cacheKey;
        targetAction = other.targetAction;

        // Each typed array is imported on its own and cast back to its element type. fields is
        // then rebuilt from these copies rather than from other.fields, so this profile's combined
        // and typed views match.
        settingFields = (SettingsProfileField[]) importFields(other.settingFields);
        customFields = importFields(other.customFields);
        destinationFields = (Destination[]) importFields(other.destinationFields);
        fields = combineFields(settingFields, customFields, destinationFields);
    }

    /**
     * Concatenates in the fixed order settings, custom, destinations. For example, lengths 3, 1
     * and 2 give a 6-slot array with the custom field at index 3 and the destinations at 4 and 5.
     */
    private DialogField[] combineFields(DialogField[] setFields, DialogField[] custFields, DialogField[] destFields) {
        DialogField[] combineFields = new DialogField[setFields.length + custFields.length + destFields.length];
        Utils.copy(setFields, combineFields, 0);
        Utils.copy(custFields, combineFields, setFields.length);
        Utils.copy(destFields, combineFields, setFields.length + custFields.length);

        return combineFields;
    }

    public static ScanProfile getDefaultProfile(ScanProfilesManager.ProfileInfo profileInfo) throws JSONException {
        // An empty JSON object; only the target action comes from profileInfo.
        JSONObject profile = new JSONObject();

        ScanProfile prof = new ScanProfile(profile, profileInfo.getTargetAction());
        prof.id = ID_DEFAULT;
        prof.version = VER_MAYOR + VER_MINOR;

        return prof;
    }

    /**
     * Stops at the first modified field. An empty array yields false.
     */
    private boolean isAnyFieldModified(DialogField[] fields) {
        for (DialogField field: fields) {
            if (field.isModified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records each field's current value as its baseline, so later isModified checks compare
     * against the loaded state.
     */
    private void markInitialValues() {
        for (DialogField field: fields) {
            field.markInitialValue();
        }
    }

    public SubmitScan createSubmitScan(int user, String terminal, Integer project) {
        SubmitScan submitObj = new SubmitScan();
        SubmitScanProfile submitProfile = new SubmitScanProfile();
        // If the profile has no SCAN_FORMAT field, this is INVALID_SETTINGS_FIELD, not null.
        SettingsProfileField formatField = getSettingField(ProfileFieldType.SCAN_FORMAT);
        Object format = formatField.getValue();
        String strFormat = "not set";

        // When getValue returns null, the literal "not set" is sent instead of leaving the format
        // empty.
        if (format != null) {
            strFormat = format.toString();
        }

        submitProfile.setFormat(strFormat);
        submitProfile.setPrivates(getPrivateFieldsId());
        submitProfile.setFields(getValues());

        submitObj.setProfile(submitProfile);
        submitObj.setUserId(user);
        submitObj.setTerminalId(terminal);
        submitObj.setProjectId(project);
        return submitObj;
    }

    @Override
    public Dialog duplicate() {
        return new ScanProfile(this);
    }

    /**
     * Removes the item carrying the type's default scan param from the field's list. If that item
     * was selected, the value from getDefaultValue is selected instead.
     */
    public void filterDefault(SettingsProfileField field) {
        int fieldType = field.getType();
        int defaultScanParam = IntScanParam.getDefault(field.getSelectedScanParam());
        int defaultValue = getDefaultValue(fieldType);

        // -1 from either lookup means there is nothing to remove or nothing to select in its
        // place. getDefaultValue returns -1 for every type outside its table, so such fields keep
        // their full list.
        if (defaultScanParam == -1 || defaultValue == -1) {
            return;
        }

        // For a SCAN_COLOR field, a selected default item is replaced by the item whose value is
        // "703".
        field.filterOutItem(defaultScanParam, defaultValue);
    }

    /**
     * Array clones are shallow: callers cannot reorder the profile's arrays, but they share the
     * field objects.
     */
    public DialogField[] getCustomFields() {
        return customFields.clone();
    }

    /**
     * FTP gets a new object on each call, while the other destinations come from the factory. An
     * unknown action yields the factory's invalid destination.
     */
    public ScanDestination getDefaultScanDestination() {
        // target action codes: 4 copy, 5 FTP scan, 6 fax send, 8 USB scan
        switch (targetAction) {
            case MenuAction.SCAN_TO_PRINT:
                return ScanDestinationFactory.INSTANCE.getCopy();
            case MenuAction.SCAN_TO_FAX:
                return ScanDestinationFactory.INSTANCE.getFax();
            case MenuAction.SCAN_TO_SEND:
                return new FTPScanDestination();
            case MenuAction.SCAN_TO_USB:
                return ScanDestinationFactory.INSTANCE.getUsb();
            default:
                return ScanDestinationFactory.INSTANCE.getInvalid();
        }

    }

    public Destination[] getDestinationFields() {
        return destinationFields.clone();
    }
    @Override
    public DialogFieldType getFieldTypes() {
        return profileFieldTypes;
    }

    public String getLogHdr() {
        // Example: id 0 with no cache key gives "Profile id 0 cache key '' ".
        return "Profile id " + id + " cache key '" + cacheKey + "' ";
    }

    /**
     * Collects only valid destinations from every destination field. The HashSet collapses
     * duplicates according to ScanDestination's equals and hashCode, so the order of the result is
     * not defined.
     */
    public ScanDestination[] getScanDestinations() {
        HashSet<ScanDestination> destinations = new HashSet<>();
        ScanDestination[] destination;
        for (int i = 0; i < destinationFields.length; i++) {
            destination = destinationFields[i].getScanDestinations();
            for (int k = 0; k < destination.length; k++) {
                if (destination[k].isValid()) {
                    destinations.add(destination[k]);
                }
            }
        }

        // With no valid destination, the target-action fallback is added without a validity check,
        // so an unknown action returns the invalid destination.
        if (0 == destinations.size()) {
            destinations.add(getDefaultScanDestination());
        }

        return destinations.toArray(new ScanDestination[destinations.size()]);
    }

    public ScanParams getScanParams() {
        ScanParams params = new ScanParams();
        // The -1 sentinels let the checks below tell whether any selected setting filled sides or
        // duplex.
        params.duplex = -1;
        params.sides = -1;
        for (int i = 0; i < settingFields.length; i++) {
            // Fields with nothing selected add no parameter.
            if (settingFields[i].isItemSelected()) {
                params.setIntParam(settingFields[i].getSelectedScanParam());
            }
        }

        // Sides is derived first: duplex 1502 or 1504 gives 303, 1505 gives 302, and anything
        // else, including -1, gives 301.
        if (-1 == params.sides) {
            if (Logger.isDebug()) {
                Logger.debug("Sides parameter not present, setting it from copy Duplex.");
            }

            params.sides = 1502 == params.duplex || 1504 == params.duplex
                    ? 303
                    : 1505 == params.duplex
                    ? 302
                    : 301;
        }

        // Duplex comes from sides: 303 gives 1502, 302 gives 1505, anything else 1501. If both
        // were missing, sides has just become 301, so duplex ends up as 1501.
        if (-1 == params.duplex) {
            if (Logger.isDebug()) {
                Logger.debug("Print DUPLEX parameter not present, setting it to scan SIDES.");
            }

            params.duplex = 303 == params.sides
                    ? 1502
                    : 302 == params.sides
                    ? 1505
                    : 1501;
        }

        params.destinations = getScanDestinations();

        return params;
    }

    /**
     * Returns the first field of the given type, or the INVALID_SETTINGS_FIELD sentinel.
     */
    public SettingsProfileField getSettingField(int profileFieldType) {
        for (int i = 0; i < settingFields.length; i++) {
            if (profileFieldType == settingFields[i].getType()) {
                return settingFields[i];
            }
        }
        return INVALID_SETTINGS_FIELD;
    }

    public SettingsProfileField[] getSettingFields() {
        return settingFields.clone();
    }

    public int getTargetAction() {
        return targetAction;
    }

    public boolean hasCacheKey() {
        return !Utils.isNullOrEmpty(cacheKey);
    }

    @Override
    public void initFields(JSONObject json) {
        super.initFields(json);
        ArrayList<DialogField> setList = new ArrayList<DialogField>();
        ArrayList<DialogField> custList = new ArrayList<DialogField>();
        ArrayList<DialogField> destList = new ArrayList<DialogField>();

        // A field whose type is in none of the three ranges goes into no list, so it is dropped
        // from fields at the rebuild below.
        for (int i = 0; i < fields.length; i++) {
            DialogField field = fields[i];
            int type = field.getType();
            if (ProfileFieldType.isScanSetting(type)) {
                setList.add(field);
            } else if (ProfileFieldType.isCustom(type)) {
                custList.add(field);
            } else if (ProfileFieldType.isDestination(type)) {
                destList.add(field);
            }
        }

        // Filtering runs before the arrays are built, so the filtered item lists are what the
        // profile exposes.
        validateFields(setList, custList, destList);

        settingFields = setList.toArray(new SettingsProfileField[setList.size()]);
        customFields = custList.toArray(new DialogField[custList.size()]);
        destinationFields = destList.toArray(new Destination[destList.size()]);
        // Rebuilding puts fields into settings, custom, destinations order, regardless of the
        // order in the JSON.
        fields = combineFields(settingFields, customFields, destinationFields);

        // Marked after filtering, so changes made by filterDefault do not count as user
        // modifications.
        markInitialValues();
    }

    /**
     * Does nothing here. validateFields calls it for each setting field right after filterDefault,
     * so an override runs at that point.
     */
    public void filterUnsupported(SettingsProfileField field) {
    }

    /**
     * Code that filterDefault selects when the default item is removed. It is a different table
     * from ProfileFieldType.getDefaultScanParam: for SCAN_COLOR this gives 703 and that gives 700.
     */
    public int getDefaultValue(int fieldType) {
        switch (fieldType) {
            case ProfileFieldType.SCAN_RESOLUTION:
                return 503;
            case ProfileFieldType.SCAN_COLOR:
                return 703;
            case ProfileFieldType.SCAN_FORMAT:
                return 101;
            case ProfileFieldType.SCAN_SIDES:
                return 301;
            case ProfileFieldType.SCAN_CONTINUOUS:
                return 802;
            case ProfileFieldType.SCAN_SEPARATION:
                return 902;
            case ProfileFieldType.SCAN_IMAGE:
                return 1001;
            case ProfileFieldType.SCAN_ORIENTATION:
                return 1101;
            case ProfileFieldType.SCAN_DENSITY:
                return 1201;
            case ProfileFieldType.SCAN_SIZE:
                return 1301;
            case ProfileFieldType.SCAN_COPIES:
                return 1401;
            case ProfileFieldType.FAX_TX_RESOLUTION:
                return 1601;
            case ProfileFieldType.SCAN_MIXED_SIZE:
                return 1701;
            case ProfileFieldType.SCAN_SKIP_BLANK_PAGE:
                return 1802;
            case ProfileFieldType.SCAN_OUTPUT_SIZE:
                return 1901;
            case ProfileFieldType.COPY_DUPLEX:
                return 1501;
            default:
                return -1;
        }
    }

    /**
     * Parses the text, then applies the same validity fallback as the int overload.
     */
    public int initScanParam(String value, int fieldType, boolean intType) {
        int scanParam;

        try {
            scanParam = Integer.valueOf(value);
        } catch (Exception e) {
            scanParam = -1;
        }

        return initScanParam(scanParam, fieldType, intType);
    }

    public boolean isAnyCustomFieldModified() {
        return isAnyFieldModified(customFields);
    }

    public boolean isAnySettingFieldModified() {
        return isAnyFieldModified(settingFields);
    }

    /**
     * True only when every field is read-only, except that the browsable destination field's own
     * flag is ignored. A profile with no fields counts as read-only.
     */
    @Override
    public boolean isReadOnly() {
        DialogField browsableField = ScanProfileExKt.getBrowsableDestination(this);
        // With no browsable destination, 0 is used as the id to skip.
        long destinationID = browsableField != null ? browsableField.getId() : 0;
        long fid;
        for (DialogField field : fields) {
            fid = field.getId();
            if (!field.isReadOnly() && fid != destinationID) {
                return false;
            }
        }

        return true;
    }

    @Override
    public DialogField readField(JSONObject json) {
        // Null JSON gives the shared DialogField.INVALID instead of an exception.
        if (null == json) {
            return DialogField.INVALID;
        }

        // optInt returns 0 when "type" is missing. 0 matches no case and falls through to the
        // parent reader.
        int type = json.optInt("type");
        DialogField field;

        // Every type from 100 to 115 gets a SettingsProfileField or its copies subclass.
        // validateFields relies on this when it casts every setting-range field.
        switch (type) {
            case ProfileFieldType.SCAN_RESOLUTION:
            case ProfileFieldType.SCAN_COLOR:
            case ProfileFieldType.SCAN_FORMAT:
            case ProfileFieldType.SCAN_SIDES:
            case ProfileFieldType.SCAN_CONTINUOUS:
            case ProfileFieldType.SCAN_SEPARATION:
            case ProfileFieldType.SCAN_IMAGE:
            case ProfileFieldType.SCAN_ORIENTATION:
            case ProfileFieldType.SCAN_DENSITY:
            case ProfileFieldType.SCAN_SIZE:
            case ProfileFieldType.FAX_TX_RESOLUTION:
            case ProfileFieldType.SCAN_MIXED_SIZE:
            case ProfileFieldType.SCAN_SKIP_BLANK_PAGE:
            case ProfileFieldType.SCAN_OUTPUT_SIZE:
            case ProfileFieldType.COPY_DUPLEX:
                field = new SettingsProfileField(json);
                break;
            case ProfileFieldType.SCAN_COPIES:
                field = new CopiesSettingsProfileField(json);
                break;
            case ProfileFieldType.DST_STATIC:
                field = new StaticDestination(json);
                break;
            case ProfileFieldType.DST_FAX_SERVER:
                field = new FaxServerDestination(json);
                break;
            case ProfileFieldType.DST_FAX_RECIPIENT:
                field = new FaxRecipientDestination(json);
                break;
            case ProfileFieldType.DST_FAX_BOOK:
                field = new FaxPhoneBookDestination(json);
                break;

            default:
                field = super.readField(json);
        }

        return field;
    }

    /**
     * Only the setting list is processed; the custom and destination lists pass through as they
     * are.
     */
    public void validateFields(ArrayList<DialogField> setList,
                               ArrayList<DialogField> custList, ArrayList<DialogField> destList) {

        SettingsProfileField field;
        for (int i = 0; i < setList.size(); i++) {
            field = (SettingsProfileField) setList.get(i);
            filterDefault(field);
            filterUnsupported(field);
        }
    }

    /**
     * A param that IntScanParam rejects is replaced by the field type's default. For example, an
     * invalid SCAN_COLOR param becomes 700.
     */
    public int initScanParam(int scanParam, int fieldType, boolean intType) {
        if (!IntScanParam.isValid(scanParam)) {
            return ProfileFieldType.getDefaultScanParam(fieldType);
        }

        return scanParam;
    }

    /**
     * Integer field-type codes in three half-open ranges: settings 100–115, destinations 300–303
     * and custom 500–509. isTypeValid accepts exactly these.
     */
    public static class ProfileFieldType extends DialogFieldType {
        public static final int INVALID = 0;




        public static final int SCAN_START = 100;
        public static final int SCAN_RESOLUTION = SCAN_START;
        public static final int SCAN_COLOR = SCAN_START + 1;
        public static final int SCAN_FORMAT = SCAN_START + 2;
        public static final int SCAN_SIDES = SCAN_START + 3;
        public static final int SCAN_CONTINUOUS = SCAN_START + 4;
        public static final int SCAN_SEPARATION = SCAN_START + 5;
        public static final int SCAN_IMAGE = SCAN_START + 6;
        public static final int SCAN_ORIENTATION = SCAN_START + 7;
        public static final int SCAN_DENSITY = SCAN_START + 8;
        public static final int SCAN_SIZE = SCAN_START + 9;
        public static final int SCAN_COPIES = SCAN_START + 10;
        public static final int FAX_TX_RESOLUTION = SCAN_START + 11;
        public static final int SCAN_MIXED_SIZE = SCAN_START + 12;
        public static final int SCAN_SKIP_BLANK_PAGE = SCAN_START + 13;
        public static final int SCAN_OUTPUT_SIZE = SCAN_START + 14;
        /**
         * 115 is SCAN_START + 15, and SCAN_END 116 is exclusive, so COPY_DUPLEX still counts as a
         * scan setting.
         */
        public static final int COPY_DUPLEX = 115;
        public static final int SCAN_END = 116;

        public static final int DST_START = 300;
        public static final int DST_STATIC = DST_START;
        public static final int DST_FAX_SERVER = DST_START + 1;
        public static final int DST_FAX_RECIPIENT = DST_START + 2;
        public static final int DST_FAX_BOOK = DST_START + 3;
        /**
         * Exclusive end: DST_FAX_BOOK (303) is the last destination type.
         */
        public static final int DST_END = DST_START + 4;

        /**
         * Fallback scan param used when a stored param is invalid. SCAN_RESOLUTION has no case
         * and, like any unknown type, gets 500 from the default branch.
         */
        public static int getDefaultScanParam(int fieldType) {
            switch (fieldType) {
                case ProfileFieldType.SCAN_COLOR:
                    return 700;
                case ProfileFieldType.SCAN_FORMAT:
                    return 100;
                case ProfileFieldType.SCAN_SIDES:
                    return 300;
                case ProfileFieldType.SCAN_CONTINUOUS:
                    return 800;
                case ProfileFieldType.SCAN_SEPARATION:
                    return 900;
                case ProfileFieldType.SCAN_IMAGE:
                    return 1000;
                case ProfileFieldType.SCAN_ORIENTATION:
                    return 1100;
                case ProfileFieldType.SCAN_DENSITY:
                    return 1200;
                case ProfileFieldType.SCAN_SIZE:
                    return 1300;
                case ProfileFieldType.SCAN_COPIES:
                    return 1400;
                case ProfileFieldType.FAX_TX_RESOLUTION:
                    return 1600;
                case ProfileFieldType.SCAN_MIXED_SIZE:
                    return 1700;
                case ProfileFieldType.SCAN_SKIP_BLANK_PAGE:
                    return 1800;
                case ProfileFieldType.SCAN_OUTPUT_SIZE:
                    return 1900;
                case ProfileFieldType.COPY_DUPLEX:
                    return 1500;
                default:
                    return 500;
            }
        }

        /**
         * Reverse lookup from a scan param to its field type. The checks run in order and the
         * first match wins. COPY_DUPLEX is never returned, and a param no check accepts yields
         * INVALID (0).
         */
        public static int getScanParamFieldType(int scanParam) {
            if (IntScanParam.isResParam(scanParam)) {
                return ProfileFieldType.SCAN_RESOLUTION;
            }

            if (IntScanParam.isColorParam(scanParam)) {
                return ProfileFieldType.SCAN_COLOR;
            }

            if (IntScanParam.isFormatParam(scanParam)) {
                return ProfileFieldType.SCAN_FORMAT;
            }

            if (IntScanParam.isSidesParam(scanParam)) {
                return ProfileFieldType.SCAN_SIDES;
            }

            if (IntScanParam.isContinuousParam(scanParam)) {
                return ProfileFieldType.SCAN_CONTINUOUS;
            }

            if (IntScanParam.isSeparationParam(scanParam)) {
                return ProfileFieldType.SCAN_SEPARATION;
            }

            if (IntScanParam.isImageParam(scanParam)) {
                return ProfileFieldType.SCAN_IMAGE;
            }

            if (IntScanParam.isOrientParam(scanParam)) {
                return ProfileFieldType.SCAN_ORIENTATION;
            }

            if (IntScanParam.isDensityParam(scanParam)) {
                return ProfileFieldType.SCAN_DENSITY;
            }

            if (IntScanParam.isSizeParam(scanParam)) {
                return ProfileFieldType.SCAN_SIZE;
            }

            if (IntScanParam.isCopiesParam(scanParam)) {
                return ProfileFieldType.SCAN_COPIES;
            }

            if (IntScanParam.isFaxResParam(scanParam)) {
                return ProfileFieldType.FAX_TX_RESOLUTION;
            }

            if (IntScanParam.isMixedSizeParam(scanParam)) {
                return ProfileFieldType.SCAN_MIXED_SIZE;
            }

            if (IntScanParam.isSkipBlankPageParam(scanParam)) {
                return ProfileFieldType.SCAN_SKIP_BLANK_PAGE;
            }

            if (IntScanParam.isOutputSizeParam(scanParam)) {
                return ProfileFieldType.SCAN_OUTPUT_SIZE;
            }

            return INVALID;
        }

        public static boolean isCustom(int fieldType) {
            // Covers 500 through 509 only.
            return 500 <= fieldType && fieldType < 510;
        }

        public static boolean isDestination(int fieldType) {
            return (DST_START <= fieldType && fieldType < DST_END);
        }

        public static boolean isScanSetting(int fieldType) {
            return (SCAN_START <= fieldType && fieldType < SCAN_END);
        }

        public static boolean isTypeValid(int fieldType) {
            return isScanSetting(fieldType) || isDestination(fieldType) || isCustom(fieldType);
        }

        /**
         * Human-readable label for logging. Types without a case here yield "invalid".
         */
        public static String toString(int fieldType) {
            switch (fieldType) {
                case SCAN_RESOLUTION:
                    return "scan resolution";

                case SCAN_COLOR:
                    return "scan color";

                case SCAN_FORMAT:
                    return "scan format";

                case SCAN_SIDES:
                    return "scan duplex";

                case SCAN_CONTINUOUS:
                    return "scan continuous";

                case SCAN_SEPARATION:
                    return "scan separation";

                case SCAN_IMAGE:
                    return "scan image";

                case SCAN_ORIENTATION:
                    return "scan orientation";

                case SCAN_DENSITY:
                    return "scan density";

                case SCAN_SIZE:
                    return "scan size";

                case SCAN_COPIES:
                    return "scan copies";

                case FAX_TX_RESOLUTION:
                    return "fax resolution";

                case SCAN_MIXED_SIZE:
                    return "mixed size";

                case SCAN_OUTPUT_SIZE:
                    return "output size";

                case SCAN_SKIP_BLANK_PAGE:
                    return "skip blank page";

                case DST_STATIC:
                    return "destination static";

                case DST_FAX_SERVER:
                    return "destination FAX server";

                case DST_FAX_RECIPIENT:
                    return "destination FAX recipient";

                default:
                    return "invalid";
            }
        }

        @Override
        public boolean isValid(int fieldType) {
            // Lets the shared profileFieldTypes instance answer validity through the static range
            // checks.
            return isTypeValid(fieldType);
        }
    }

    /**
     * Item of a setting list that carries an integer scan param besides its display name and value
     * string.
     */
    public class Setting extends DialogListFieldItem {
        /**
         * Stays -1 until initialize sets it from JSON or a constructor supplies it.
         */
        private int scanParam = -1;

        /**
         * When set, the item is shown even if IntScanParam does not treat its param as specific.
         */
        private boolean forcedVisible;

        public Setting() {
        }

        public Setting(String name, String value, int scanParam) {
            super(name, value);
            this.scanParam = scanParam;
        }

        public Setting(JSONObject json, int fieldType) {
            initialize(json, fieldType);
        }

        public Setting(Setting other) {
            super(other);
            this.scanParam = other.scanParam;
            this.forcedVisible = other.forcedVisible;
        }

        @Override
        public DialogListFieldItem duplicate(DialogListField field) {
            // Copying goes through the target field's duplicateSetting, so the field decides which
            // Setting class the copy uses.
            return ((SettingsProfileField)field).duplicateSetting(this);
        }

        public int getScanParam() {
            return scanParam;
        }

        /**
         * True when the value string is not the decimal form of the param. For example, param 1405
         * with value "1405" gives false, and with value "5" gives true.
         */
        public boolean hasCustomValue() {
            return !String.valueOf(scanParam).equals(getValue());
        }

        public void initialize(JSONObject json, int fieldType) {
            if (null == json) {
                return;
            }

            super.initialize(json);
            // Items of non-setting types keep scanParam -1.
            if (!ProfileFieldType.isScanSetting(fieldType)) {
                return;
            }

            // An explicit "setting" wins. Otherwise the value string is parsed. For example, a
            // SCAN_FORMAT item with no "setting" and value "abc" fails to parse and then gets the
            // fallback 100.
            int sp = json.optInt("setting", -1);
            scanParam = -1 == sp ? initScanParam(getValue(), fieldType, false) : initScanParam(sp, fieldType, false);
        }

        public boolean isForcedVisible() {
            return forcedVisible;
        }

        @Override
        public boolean isValid() {
            // Needs both a non-empty value and a param that IntScanParam accepts.
            return !"".equals(getValue()) && IntScanParam.isValid(scanParam);
        }

        @Override
        public boolean isVisible() {
            return forcedVisible || IntScanParam.isSpecific(scanParam);
        }


        public void setForcedVisible(boolean forcedVisible) {
            this.forcedVisible = forcedVisible;
        }
    }

    /**
     * Copies field whose items encode the copy count in the scan param. Its values are read and
     * written as plain counts.
     */
    public class CopiesSettingsProfileField extends SettingsProfileField {

        public CopiesSettingsProfileField() {
            // intentionally left empty
        }

        public CopiesSettingsProfileField(String name) {
            setType(ProfileFieldType.SCAN_COPIES);
            setName(name);

            // 99 items, for copy counts 1 to 99, with params 1401 to 1499. The value string is the
            // param and the name is the count.
            items = new Setting[99];
            for (int i = 0; i < items.length; ++i) {
                int copies = i + 1;
                // copies scan params are 1400 + number of copies
                int scanParam = copies + 1400;
                items[i] = new Setting("" + copies, "" + scanParam, scanParam);
            }
            // The first item (1 copy) starts selected.
            selectedIndex = 0;
        }

        public CopiesSettingsProfileField(SettingsProfileField other) {
            super(other);
        }

        public CopiesSettingsProfileField(JSONObject json) {
            super(json);
        }

        @Override
        public DialogField duplicate(Dialog dialog) {
            ScanProfile scanProfile = (ScanProfile)dialog;
            // Created as an inner instance of the target profile, so it belongs to that dialog.
            return scanProfile.new CopiesSettingsProfileField(this);
        }

        @Override
        public Object getValue() {
            // A null parent value passes through, so callers can still detect that nothing is
            // selected.
            Object obj = super.getValue();
            if (null == obj) {
                return obj;
            }

            int scanParam = getSelectedScanParam();
            // A default param reports 1 copy. Any other param reports param - 1400; for example,
            // 1405 gives 5.
            if (IntScanParam.isDefault(scanParam)) {
                return new Integer(1);
            }

            return new Integer(scanParam - 1400);
        }

        @Override
        public void setValue(Object value) {
            // Strings are copy counts: "12" is stored as 1412. A count that reaches 1500, such as
            // "100", is ignored and the current value stays.
            if (value instanceof String) {
                int scanParam = Integer.parseInt((String)value) + 1400;

                if (scanParam >= 1500) {
                    return;
                }

                super.setValue(new Integer(scanParam));
            } else {
                // Non-string values go to the parent unchanged, with no range check.
                super.setValue(value);
            }
        }
    }

    /**
     * Single-choice list of Setting items that is addressed by scan param as well as by value.
     */
    public class SettingsProfileField extends DialogListField {
        public SettingsProfileField() {
            // intentionally left empty
        }

        public SettingsProfileField(String name, ListFieldItem[] items) {
            setName(name);
            this.items = items;
            if (!Utils.isNullOrEmpty(items)) {
                // A field with no items keeps the parent's default selection.
                selectedIndex = 0;
            }
        }

        public SettingsProfileField(SettingsProfileField other) {
            super(other);
        }

        public SettingsProfileField(JSONObject json) {
            initialize(json);
        }

        @Override
        public DialogField duplicate(Dialog dialog) {
            return ((ScanProfile)dialog).new SettingsProfileField(this);
        }

        public Setting duplicateSetting(Setting other) {
            return new Setting(other);
        }

        /**
         * Rebuilds the items without the removed settings and then reselects by value, because
         * removal shifts the indexes. If the selected setting was removed, replace is selected
         * instead, as a string.
         */
        public void filterItems(Collection<Integer> scanParams, boolean addNonPresent, int replace) {
            Setting current = getSelectedSetting();

            boolean selectDefaultValue = false;
            LinkedList<ListFieldItem> presentItems = new LinkedList<ListFieldItem>();
            Setting item;
            for (int i = 0; i < items.length; ++i) {
                item = (Setting)items[i];
                // The XOR turns addNonPresent into a mode switch. With false, items whose param is
                // in scanParams are removed; with true, every item whose param is not in
                // scanParams is removed.
                if (scanParams.contains(Integer.valueOf(item.getScanParam())) ^ addNonPresent) {
                    // the selected item is removed, so the replacement gets selected
                    if (item.getValue().equals(current.getValue())) {
                        selectDefaultValue = true;
                    }
                    continue;
                }
                presentItems.add(items[i]);
            }

            // Stored as Setting[] so that later casts of the item array to Setting[] hold.
            items = presentItems.toArray(new Setting[presentItems.size()]);

            if (selectDefaultValue) {
                selectItem(String.valueOf(replace));
            } else {
                selectItem(current.getValue());
            }
        }

        public void filterOutItem(int scanParam, int replace) {
            // Removes just one param, using the remove-listed mode.
            filterItems(Collections.singleton(scanParam), false, replace);
        }

        public int getSelectedScanParam() {
            // Returns -1 when nothing is selected.
            return -1 != getSelectedIndex() ? ((Setting)getItems()[getSelectedIndex()]).getScanParam() : -1;
        }

        public Setting getSelectedSetting() {
            return (Setting)getSelectedItem();
        }

        public Setting getSetting(String id) {
            return (Setting)getItem(id);
        }

        public Setting[] getSettingsView() {
            return (Setting[])getItemsView();
        }

        @Override
        public void initialize(JSONObject json) {
            if (null == json) {
                return;
            }

            // The parent read comes first; the value fallback below only fills a missing
            // selection.
            super.initialize(json);

            String value = json.optString("value");
            // Runs only when the parent left nothing selected. optString returns "" for a missing
            // key, so a missing value is skipped here.
            if (!isItemSelected() && isValid() && !Utils.isNullOrEmpty(value)) {
                setSelectedScanParam(initScanParam(value, getType(), true));
            }
        }

        @Override
        public DialogListFieldItem readItem(JSONObject json) {
            // Items are built with the field's own type, which decides whether their param is
            // parsed at all.
            return new Setting(json, getType());
        }

        /**
         * Selects the first item with this param. If no item matches, the selection is unchanged.
         */
        public void setSelectedScanParam(int scanParam) {
            ListFieldItem[] items = getItems();

            for (int i = 0; i < items.length; ++i) {
                if (((Setting)items[i]).getScanParam() == scanParam) {
                    setSelectedIndex(i);
                    break;
                }
            }
        }

        @Override
        public DialogListFieldItem[] toArray(ArrayList<DialogListFieldItem> list) {
            // Returns a Setting[] rather than a DialogListFieldItem[], so arrays built by the
            // parent can be cast to Setting[].
            return list.toArray(new Setting[0]);
        }
    }
}
