/*
 * Connects the device to an external scan-workflow server. It logs a user in, downloads workflow
 * templates and turns their questions and scan settings into JSON-backed Dialog and ScanProfile
 * objects. It also supplies the FTP destination and the metadata that go with each upload. The
 * expected order is initialize, then authenticate, then loadWorkflow, then
 * getNextQuestionInformation per question, then getFileMetadata and getScanDestination. initialize
 * sets the base URL and host, and authenticate fills serverInfo and the FTP fields; the later
 * calls read that state, and getFileMetadata also reads the active template that loadWorkflow
 * sets. Most fetch helpers log at debug level and return null on any failure, while getTemplate
 * throws a MyqException.
 */
package cz.obranix.embedded.core.net.externalworkflow;

import cz.obranix.embedded.core.Base64;
import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.gui.dialog.Dialog;
import cz.obranix.embedded.core.scanprofile.destination.FTPScanDestination;
import cz.obranix.embedded.core.scanprofile.destination.ScanDestination;
import cz.obranix.embedded.core.session.ScanProfile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScannerVisionApi extends ExternalWorkflowAPI {

    private static final String DEFAULT_API_PATH = "/json/reply/";
    private static final String DEFAULT_PASSWORD = "<PASSWORD>";

    /**
     * Raw server-information JSON, assigned only by a successful authenticate; getFileMetadata
     * reads required keys from it with getString, so it must be set first.
     */
    private JSONObject serverInfo;
    /**
     * FTP credentials and port come from server information, defaulting to empty strings and port
     * 21 when keys are absent.
     */
    private String ftpUsername;
    private String ftpPassword;
    private int ftpPort;
    /**
     * Host part of the final server URL, set in initialize; it keeps its previous value, or stays
     * null, when that URL is malformed.
     */
    private String serverIpAddress;


    /**
     * Builds a single-field browse dialog of type 504. It keeps the current path and picklist guid
     * beside the items so the field carries what a further browse request needs; items is null
     * when getPathItems failed.
     */
    private Dialog createBrowseDialogList(String questionName, String path, JSONArray items, String listGuid, boolean emptyAllowed){
        JSONObject fields = getDefaultFieldValues(questionName, 504, emptyAllowed);
        fields.put("items", items);
        fields.put("path", path);
        fields.put("picklistGuid", listGuid);
        JSONObject dataObj = getDefaultDialogValues(fields);
        dataObj.put("name", questionName);
        return new Dialog(dataObj);
    }


    /**
     * Builds a single-field list dialog of type 501 whose dialog-level name repeats the question
     * name.
     */
    private Dialog createDialogList(String questionName, JSONArray items, boolean emptyAllowed){
        JSONObject fields = getDefaultFieldValues(questionName, 501, emptyAllowed);
        fields.put("items", items);
        JSONObject dataObj = getDefaultDialogValues(fields);
        dataObj.put("name", questionName);
        return new Dialog(dataObj);
    }


    /**
     * Builds a type 500 text dialog whose field value is blank when the default is hidden, and
     * which carries the question's regex as validator. Unlike the list builders, it sets no
     * dialog-level name.
     */
    private Dialog createDialogText(ScannerVisionQuestion question){
        JSONObject fields = getDefaultFieldValues(question.getName(), 500, question.isEmptyAllowed());
        fields.put("value", question.isDefaultValueHidden() ? "": question.getDefaultValue());
        fields.put("validator", question.getValiadator());
        JSONObject dataObj = getDefaultDialogValues(fields);
        return new Dialog(dataObj);
    }


    /**
     * Only the user name varies in this login body; provider, password constant, RememberMe=true
     * and the Meta.cptype marker are fixed.
     */
    private String generateAuthenticateBody(String userName){
        JSONObject data = new JSONObject();
        data.put("provider", "credentials");
        data.put("UserName", userName);
        data.put("Password", DEFAULT_PASSWORD);
        data.put("RememberMe", true);
        JSONObject metObj = new JSONObject();
        metObj.put("cptype", "myq");
        data.put("Meta", metObj);
        return data.toString();
    }


    /**
     * Dispatches on the numeric type set by ScannerVisionQuestion.fromJson: 501 list, 500 text,
     * 504 browse, with the question default used as browse root path. Any other type yields null,
     * which the caller treats as no new dialog.
     */
    private Dialog generateDialog(ScannerVisionQuestion question, String selectedQuestions){
        Dialog dialog = null;
        switch (question.getType()){
            case 501:
                dialog = getListDialog(question, selectedQuestions);
                break;
            case 500:
                dialog = getTextDialog(question);
                break;
            case 504:
                dialog = getBrowseDialog(question.getListGuid(), question.getName(), selectedQuestions, question.getDefaultValue(), question.isEmptyAllowed());
                break;
        }
        return dialog;
    }


    /**
     * Wraps one field object in a "fields" array under dialog id 0, so every dialog built here has
     * exactly one field.
     */
    private JSONObject getDefaultDialogValues(JSONObject fields){
        JSONObject data = new JSONObject();
        JSONArray fieldsArray = new JSONArray();
        fieldsArray.put(fields);
        data.put("fields", fieldsArray);
        data.put("id", 0);
        return data;
    }


    /**
     * Common field keys: emptyAllowed is encoded as 1 or 0, readOnly is always 0, and every
     * question field gets the same fixed id.
     */
    private JSONObject getDefaultFieldValues(String name, int type, boolean emptyAllowed){
        JSONObject data = new JSONObject();
        data.put("type", type);
        data.put("name", name);
        data.put("emptyAllowed", emptyAllowed ? 1: 0);
        data.put("readOnly", 0);
        data.put("id", -1000001);
        return data;
    }

    private Dialog getListDialog(ScannerVisionQuestion question, String selectedQuestions){
        JSONArray items = getPickListItems(question.getListGuid(), selectedQuestions);
        return createDialogList(question.getName(), items, question.isEmptyAllowed());
    }


    /**
     * With no picklist guid it requests a plain folder listing for path; with a guid it uses the
     * picklist browse request, which also sends the answers so far. Each folder name becomes an
     * item whose name is the text and whose value is its Base64 form, so "Invoices" shows as
     * "Invoices" and returns encoded.
     */
    private JSONArray getPathItems(String listGuid, String selectedQuestions, String path){
        String url;
        if (Utils.isNullOrEmpty(listGuid)){
            url = "JsonBrowseRequest?path=" + Utils.htmlFormEncode(path);
        } else {
            url = "JsonBrowsePicklistRequest?path=" + Utils.htmlFormEncode(path) + "&answers=" + Utils.htmlFormEncode(selectedQuestions) + "&picklistGuid=" + Utils.htmlFormEncode(listGuid);
        }
        try {
            String response = getHttpClient().doGet(url);
            JSONObject rspObj = new JSONObject(response);
            JSONArray items = rspObj.optJSONArray("Folders");
            JSONArray fieldItems = new JSONArray();
            // The null check inside the loop condition turns a missing "Folders" array into an
            // empty item list instead of an error.
            for (int j = 0; (items != null) && (j < items.length()); j++) {
                JSONObject obj = new JSONObject();
                obj.put("value", Base64.encodeToString(items.getString(j).getBytes(), true));
                obj.put("name", items.getString(j));
                fieldItems.put(obj);
            }
            return fieldItems;
        } catch (Exception ex){
            Logger.debug("Error getting path items", ex);
            return null;
        }
    }


    /**
     * Each server entry needs both "Key" and "Value": Key becomes the displayed name and Value is
     * Base64-encoded into the item value. One entry missing either throws, so the whole list
     * becomes null.
     */
    private JSONArray getPickListItems(String listGuid, String selectedQuestions){
        String url = "GetJsonPicklistItems?guid=" + Utils.htmlFormEncode(listGuid) + "&answers=" + Utils.htmlFormEncode(selectedQuestions);
        try {
            String response = getHttpClient().doGet(url);
            JSONObject rspObj = new JSONObject(response);
            JSONArray items = rspObj.optJSONArray("Items");
            JSONArray fieldItems = new JSONArray();
            for (int j = 0; (items != null) && (j < items.length()); j++) {
                JSONObject obj = new JSONObject();
                obj.put("value", Base64.encodeToString(items.getJSONObject(j).getString("Value").getBytes(), true));
                obj.put("name", items.getJSONObject(j).getString("Key"));
                fieldItems.put(obj);
            }
            return fieldItems;
        } catch (Exception ex){
            Logger.debug("Error getting pick list items", ex);
            return null;
        }
    }


    /**
     * The query string is constant (isPro=False, clientId=myq); the raw response text is returned
     * unparsed, or null on failure.
     */
    private String getServerInfo(){
        String clientId = "myq";
        String isPro =  "False";
        String url = "JsonServerInformationRequest" + "?isPro=" + isPro + "&clientId=" + clientId;
        try {
            return getHttpClient().doGet(url);
        } catch (Exception ex){
            Logger.debug("Error getting server information", ex);
            return null;
        }
    }


    /**
     * Fetches one template and converts its ScanSettings into a ScanProfile. TemplateQuestions are
     * flagged true and GlobalQuestions false, and that flag later decides which answer set is sent
     * with each question's requests. Any exception, including a missing "Template" object, is
     * rethrown as MyqException with a localized message.
     */
    private Template getTemplate(String templateGuid){
        String url = "GetJsonTemplateRequest?guid=" + Utils.htmlFormEncode(templateGuid);

        try {
            JSONObject template = new JSONObject(getHttpClient().doGet(url));
            template = template.getJSONObject("Template");
            ScanProfile scanProfile = makeScanProfile(template.optString("ScanSettings", null));
            JSONArray items = template.optJSONArray("TemplateQuestions");
            ArrayList<Question> templateQuestions = new ArrayList<Question>();
            for (int j = 0; (items != null) && (j < items.length()); j++) {
                JSONObject obj = items.getJSONObject(j);
                templateQuestions.add(ScannerVisionQuestion.fromJson(obj, true));
            }

            items = template.optJSONArray("GlobalQuestions");
            ArrayList<Question> globalQuestions = new ArrayList<Question>();
            for (int j = 0; (items != null) && (j < items.length()); j++) {
                JSONObject obj = items.getJSONObject(j);
                globalQuestions.add(ScannerVisionQuestion.fromJson(obj, false));
            }
            return new Template(templateGuid, templateQuestions, globalQuestions, scanProfile);
        } catch (Exception ex ){
            throw new MyqException("Error getting template information", new Language.Msg("Error getting template information", 3), ex);
        }
    }


    private Dialog getTextDialog(ScannerVisionQuestion question){
        return createDialogText(question);
    }


    /**
     * Makes one request for the template list and then one full template request per entry just to
     * read its name and guid, so three templates cost four GETs. A single failing entry discards
     * the whole list and returns null.
     */
    private JSONArray getUserTemplates(){
        try {
            JSONArray workflows = new JSONArray();
            JSONObject rspObj = new JSONObject(getHttpClient().doGet("GetJsonTemplateInfos"));
            JSONArray array = rspObj.getJSONArray("TemplateInfos");

            for (int i = 0; i < array.length(); i++){
                String url = "GetJsonTemplateRequest?guid=" + Utils.htmlFormEncode(array.getJSONObject(i).getString("Guid"));
                JSONObject item = new JSONObject(getHttpClient().doGet(url));
                JSONObject obj = new JSONObject();
                obj.put("name", item.getJSONObject("Template").getString("Name"));
                obj.put("value", item.getJSONObject("Template").getString("Guid"));
                workflows.put(obj);
            }
            return workflows;
        } catch (Exception ex){
            Logger.debug("Error loading user templates", ex);
            return null;
        }
    }


    /**
     * The item values here match what parseColorValue produces, so the parsed default selects one
     * of these entries; readOnly mirrors the template's lock flag.
     */
    private JSONObject makeColorField(String defaultValue, boolean readOnly){
        JSONObject field = new JSONObject();
        JSONArray answerItems = new JSONArray();

        JSONObject obj = new JSONObject();
        obj.put("name", "Color");
        obj.put("value", "704");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "B&W (two tones)");
        obj.put("value", "701");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "Grayscale");
        obj.put("value", "702");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "Automatic");
        obj.put("value", "703");
        answerItems.put(obj);

        field.put("items", answerItems);
        field.put("id",559);
        field.put("readOnly", readOnly ? 1 : 0);
        field.put("name","Color");
        field.put("value",defaultValue);
        field.put("emptyAllowed",0);
        field.put("type", 101);
        field.put("private",false);
        return field;
    }


    /**
     * Values 801/802 match parseContinuousScanValue for true/false.
     */
    private JSONObject makeContinuousScanField(String defaultValue, boolean readOnly){
        JSONObject field = new JSONObject();
        JSONArray answerItems = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("name", "On");
        obj.put("value", "801");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "Off");
        obj.put("value", "802");
        answerItems.put(obj);
        field.put("items", answerItems);
        field.put("id", 567);
        field.put("readOnly", readOnly ? 1 : 0);
        field.put("name", "Continuous Scan");
        field.put("value", defaultValue);
        field.put("emptyAllowed", 0);
        field.put("type", 104);
        field.put("private",false);
        return field;
    }

    /**
     * Item values 501–505 match parseResolutionValue output; resolution defaults to 503 (300 dpi)
     * there.
     */
    private JSONObject makeResolutionField(String defaultValue, boolean readOnly){
        JSONObject field = new JSONObject();
        JSONArray answerItems = new JSONArray();

        JSONObject obj = new JSONObject();
        obj.put("name", "100 dpi");
        obj.put("value", "501");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "200 dpi");
        obj.put("value", "502");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "300 dpi");
        obj.put("value", "503");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "400 dpi");
        obj.put("value", "504");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "600 dpi");
        obj.put("value", "505");
        answerItems.put(obj);

        field.put("items", answerItems);
        field.put("id",558);
        field.put("readOnly", readOnly ? 1 : 0);
        field.put("name","Resolution");
        field.put("value",defaultValue);
        field.put("emptyAllowed",0);
        field.put("type", 100);
        field.put("private",false);
        return field;
    }

    /**
     * Builds six fields in a fixed order: resolution, size, colour, side, scan type, continuous
     * scan. Absent setting strings arrive as "" through optString and fall to each parser's
     * default. Lock flags default to true when absent, except ScanContinuouslyLocked, which
     * defaults to false and so leaves that field editable.
     */
    private ScanProfile makeScanProfile(String scanSettings){
        JSONObject scanSettingsObj = new JSONObject(scanSettings);

        JSONArray fieldsArray = new JSONArray();
        fieldsArray.put(makeResolutionField(parseResolutionValue(scanSettingsObj.optString("ScanResolution")), scanSettingsObj.optBoolean("ScanResolutionLocked", true)));

        fieldsArray.put(makeSizeField(parseSizeValue(scanSettingsObj.optString("ScanSize")), scanSettingsObj.optBoolean("ScanSizeLocked", true)));

        fieldsArray.put(makeColorField(parseColorValue(scanSettingsObj.optString("ScanColour")), scanSettingsObj.optBoolean("ScanColourLocked", true)));

        fieldsArray.put(makeSideField(parseSideValue(scanSettingsObj.optString("ScanSide")), scanSettingsObj.optBoolean("ScanSideLocked", true)));

        fieldsArray.put(makeScanTypeField(parseScanTypeValue(scanSettingsObj.optString("ScanType")), scanSettingsObj.optBoolean("ScanTypeLocked", true)));

        fieldsArray.put(makeContinuousScanField(parseContinuousScanValue(scanSettingsObj.optBoolean("ScanContinuously")), scanSettingsObj.optBoolean("ScanContinuouslyLocked", false)));

        JSONObject fieldsObj = new JSONObject().put("fields", fieldsArray);
        return new ScanProfile(fieldsObj, 28);
    }


    /**
     * Values 1001–1003 match parseScanTypeValue, whose default is 1001 (Text + Photo).
     */
    private JSONObject makeScanTypeField(String defaultValue, boolean readOnly){
        JSONObject field = new JSONObject();
        JSONArray answerItems = new JSONArray();

        JSONObject obj = new JSONObject();
        obj.put("name", "Text + Photo");
        obj.put("value", "1001");
        answerItems.put(obj);

        obj = new JSONObject();
        obj.put("name", "Photo");
        obj.put("value", "1002");
        answerItems.put(obj);

        obj = new JSONObject();
        obj.put("name", "Text");
        obj.put("value", "1003");
        answerItems.put(obj);

        field.put("items", answerItems);
        field.put("id", 563);
        field.put("readOnly", readOnly ? 1 : 0);
        field.put("name", "Original Image");
        field.put("value", defaultValue);
        field.put("emptyAllowed", 0);
        field.put("type", 106);
        field.put("private",false);
        return field;
    }


    /**
     * Values 301/302 match parseSideValue; the field itself is labelled "Duplex" while holding
     * either choice.
     */
    private JSONObject makeSideField(String defaultValue, boolean readOnly){
        JSONObject field = new JSONObject();
        JSONArray answerItems = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("name", "Single Sided");
        obj.put("value", "301");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "Duplex");
        obj.put("value", "302");
        answerItems.put(obj);
        field.put("items", answerItems);
        field.put("id", 560);
        field.put("readOnly", readOnly ? 1 : 0);
        field.put("name", "Duplex");
        field.put("value", defaultValue);
        field.put("emptyAllowed", 0);
        field.put("type", 103);
        field.put("private",false);
        return field;
    }


    /**
     * Item values skip some numbers (1305, 1308, 1310), so only the codes listed here are
     * selectable.
     */
    private JSONObject makeSizeField(String defaultValue, boolean readOnly){
        JSONObject field = new JSONObject();
        JSONArray answerItems = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("name", "Automatic");
        obj.put("value", "1301");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "A3");
        obj.put("value", "1302");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "A4");
        obj.put("value", "1303");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "A5");
        obj.put("value", "1304");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "B4");
        obj.put("value", "1306");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "B5");
        obj.put("value", "1307");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "Folio");
        obj.put("value", "1309");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "Letter");
        obj.put("value", "1311");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "Legal");
        obj.put("value", "1312");
        answerItems.put(obj);
        obj = new JSONObject();
        obj.put("name", "Statement");
        obj.put("value", "1313");
        answerItems.put(obj);
        field.put("items", answerItems);
        field.put("id", 566);
        field.put("readOnly", readOnly ? 1 : 0);
        field.put("name", "Size");
        field.put("value", defaultValue);
        field.put("emptyAllowed", 0);
        field.put("type", 109);
        field.put("private",false);
        return field;
    }


    /**
     * Case-insensitive mapping from the server's colour names to item values. For example
     * "greyscale" gives "702"; "Auto", empty and unknown names all give "703" (Automatic).
     */
    private String parseColorValue(String value){
        String parsedValue;
        if ("BlackAndWhite".equalsIgnoreCase(value)){
            parsedValue = "701";
        } else if ("Greyscale".equalsIgnoreCase(value)){
            parsedValue = "702";
        } else if ("Colour".equalsIgnoreCase(value)){
            parsedValue = "704";
        } else if ("Auto".equalsIgnoreCase(value)){
            parsedValue = "703";
        } else { //default
            parsedValue = "703";
        }
        return parsedValue;
    }


    private String parseContinuousScanValue(boolean value){
        String parsedValue;
        if (value){
            parsedValue = "801";
        } else {
            parsedValue = "802";
        }
        return parsedValue;
    }


    /**
     * For example "DPI600" gives "505"; anything unrecognised, including "", gives "503", the 300
     * dpi item.
     */
    private String parseResolutionValue(String value){
        String parsedValue;
        if ("Dpi100".equalsIgnoreCase(value)){
            parsedValue = "501";
        } else if ("Dpi200".equalsIgnoreCase(value)){
            parsedValue = "502";
        } else if ("Dpi300".equalsIgnoreCase(value)){
            parsedValue = "503";
        } else if ("Dpi400".equalsIgnoreCase(value)){
            parsedValue = "504";
        } else if ("Dpi600".equalsIgnoreCase(value)){
            parsedValue = "505";
        } else { //default
            parsedValue = "503";
        }
        return parsedValue;
    }


    /**
     * Unrecognised or empty names fall back to "1001", the same as "TextAndPhoto".
     */
    private String parseScanTypeValue(String value){
        String parsedValue;
        if ("TextAndPhoto".equalsIgnoreCase(value)){
            parsedValue = "1001";
        } else if ("Photo".equalsIgnoreCase(value)){
            parsedValue = "1002";
        } else if ("Text".equalsIgnoreCase(value)){
            parsedValue = "1003";
        } else { //default
            parsedValue = "1001";
        }
        return parsedValue;
    }


    /**
     * Only "Duplex" selects 302; every other value, including "", is single sided.
     */
    private String parseSideValue(String value){
        String parsedValue;
        if ("Simplex".equalsIgnoreCase(value)){
            parsedValue = "301";
        } else if ("Duplex".equalsIgnoreCase(value)) {
            parsedValue = "302";
        } else { //default
            parsedValue = "301";
        }
        return parsedValue;
    }


    /**
     * "Executive" has no item of its own and maps to 1301 like "Auto", and no server name maps to
     * the Statement item 1313. Example: "letter" gives "1311".
     */
    private String parseSizeValue(String value){
        String parsedValue;
        if ("Auto".equalsIgnoreCase(value)){
            parsedValue = "1301";
        } else if ("A3".equalsIgnoreCase(value)){
            parsedValue = "1302";
        } else if ("A4".equalsIgnoreCase(value)){
            parsedValue = "1303";
        } else if ("A5".equalsIgnoreCase(value)){
            parsedValue = "1304";
        } else if ("B4".equalsIgnoreCase(value)){
            parsedValue = "1306";
        } else if ("B5".equalsIgnoreCase(value)){
            parsedValue = "1307";
        } else if ("Letter".equalsIgnoreCase(value)) {
            parsedValue = "1311";
        } else if ("Legal".equalsIgnoreCase(value)){
            parsedValue = "1312";
        } else if ("Executive".equalsIgnoreCase(value)) {
            parsedValue = "1301";
        } else if ("Folio".equalsIgnoreCase(value)) {
            parsedValue = "1309";
        } else { //default
            parsedValue = "1301";
        }
        return parsedValue;
    }


    /**
     * Success means only that the POST threw nothing; the response body is not inspected.
     */
    private boolean scannerVisionAuthenticate(String userName){
        String body = generateAuthenticateBody(userName);
        try {
            getHttpClient().doPost("Authenticate", body);
        } catch (Exception ex){
            Logger.debug("Error while authenticating user: " + userName, ex);
            return false;
        }
        return true;
    }


    /**
     * Both the login and the server-information request must succeed; a failed information request
     * returns false even though the login went through. On success it replaces the cached server
     * information and FTP settings.
     */
    @Override
    public boolean authenticate(String userName) {
        if (!scannerVisionAuthenticate(userName))
            return false;
        String infoString = getServerInfo();
        if (infoString != null){
            serverInfo = new JSONObject(infoString);
            ftpPassword = serverInfo.optString("FtpPassword", "");
            ftpUsername = serverInfo.optString("FtpUsername", "");
            ftpPort = serverInfo.optInt("FtpPort", 21);
            return true;
        }
        return false;
    }


    /**
     * Needs a root path or a picklist guid. With a guid and an empty path it still browses,
     * sending the empty path; with neither it logs and returns null.
     */
    @Override
    public Dialog getBrowseDialog(String listGuid, String questionName, String selectedQuestions, String rootPath, boolean emptyAllowed) {
        if (!Utils.isNullOrEmpty(rootPath) || !Utils.isNullOrEmpty(listGuid)) {
            return createBrowseDialogList(questionName, rootPath, getPathItems(listGuid, selectedQuestions, rootPath), listGuid, emptyAllowed);
        } else {
            Logger.error("Invalid browse question, root path empty or null.");
            return null;
        }
    }


    /**
     * Each call generates two new braced random UUIDs for upload file name and client serial
     * number, so repeated calls never reuse names. It needs a loaded template and serverInfo from
     * authenticate, and the selected-question strings must parse as JSON objects, or it throws.
     */
    @Override
    public JSONObject getFileMetadata() {
        JSONObject metaData = new JSONObject();
        metaData.put("UploadFileName", "{" + UUID.randomUUID() + "}");
        metaData.put("ClientSerialNumber", "{" + UUID.randomUUID() + "}");
        metaData.put("TemplateGuid", getActiveTemplate().getGuid());
        metaData.put("ClientIpAddress", serverInfo.getString("ClientIpAddress"));
        metaData.put("ClientGuid", serverInfo.getString("ClientGuid"));
        metaData.put("ClientName", serverInfo.getString("ClientName"));
        metaData.put("ClientId", serverInfo.getString("ClientId"));

        metaData.put("TemplateQuestions", new JSONObject(getActiveTemplate().getTemplateSelectedQuestions()));
        metaData.put("GlobalQuestions", new JSONObject(getActiveTemplate().getGlobalSelectedQuestions()));
        return metaData;
    }


    /**
     * Returns null for null input. Otherwise it builds a dialog using the template or global
     * answers, matching the question's flag. If no dialog or a field-less one results, the
     * question is returned without touching its current dialog.
     */
    @Override
    public Question getNextQuestionInformation(Question lastQuestion) {

        if (lastQuestion == null){
            return null;
        }
        Dialog dialog = generateDialog((ScannerVisionQuestion)lastQuestion,
                ((ScannerVisionQuestion)lastQuestion).isTemplateQuestion() ? getActiveTemplate().getTemplateSelectedQuestions() : getActiveTemplate().getGlobalSelectedQuestions());
        if ((dialog == null) || (dialog.getFields().length == 0)){
            return lastQuestion;
        }
        lastQuestion.setQuestionDialog(dialog);
        return lastQuestion;
    }


    /**
     * Combines the FTP settings cached by authenticate with the host from initialize; the second
     * argument is passed as an empty string.
     */
    @Override
    public ScanDestination getScanDestination() {
        return new FTPScanDestination(ftpUsername, "", ftpPassword, serverIpAddress, ftpPort);
    }


    /**
     * The dialog title is the localized workflow-selection label, and an empty choice is not
     * allowed.
     */
    @Override
    public Dialog getUserWorkflows() {
        JSONArray workflows = getUserTemplates();
        return createDialogList(Language.Gui.str("LBL_SELECT_WORKFLOW"), workflows, false);
    }


    @Override
    public void initialize(String serverUrl) {
        if (!serverUrl.endsWith(DEFAULT_API_PATH)) {
            serverUrl += DEFAULT_API_PATH;
        }
        super.initialize(serverUrl);
        try {
            serverIpAddress = new URL(serverUrl).getHost();
        } catch (MalformedURLException ex){
            Logger.error("Incorrect server url", ex);
        }
    }


    /**
     * The workflow name is used as the template guid. If fetching fails, getTemplate throws before
     * setActiveTemplate runs, so the previous template stays active.
     */
    @Override
    public void loadWorkflow(String workflowName) {
        setActiveTemplate(getTemplate(workflowName));

    }


    /**
     * Upload failures are logged and swallowed; the caller gets no signal that the metadata was
     * not sent.
     */
    @Override
    public void sendMetaData(String metaData) {
        try {
            getHttpClient().doPost("JsonFtpMetadataUploadRequest", metaData);
        } catch (Exception ex){
            Logger.debug("There was an execption while uploading metadata", ex);
        }
    }

}
