/*
 * Represents one workflow question read from a template's JSON. fromJson maps the server's type
 * names to numeric dialog types: Edit to 500, Browse and BrowseList to 504, and List or anything
 * unknown to 501. The constructor then normalises the hidden-default and empty-input flags.
 */
package cz.obranix.embedded.core.net.externalworkflow;

import cz.obranix.embedded.core.Utils;

import org.json.JSONObject;

public class ScannerVisionQuestion extends Question {

    public final static String SCANNER_VISION_EDIT = "Edit";
    public final static String SCANNER_VISION_LIST = "List";
    public final static String SCANNER_VISION_BROWSE_LIST = "BrowseList";
    public final static String SCANNER_VISION_BROWSE = "Browse";

    private String listGuid;
    private String name;
    private String defaultValue;
    private boolean emptyAllowed;
    private boolean defaultValueHidden;
    private String validator;
    private boolean isTemplateQuestion;


    /**
     * Example: a required list question with default "X" and the hidden flag ends up hidden and
     * emptyAllowed. The same question with type 504 stays required, and an empty default is never
     * treated as hidden.
     */
    public ScannerVisionQuestion(String tagName, int questionType, String listGuid, String name, String defaultValue, boolean defaultValueHidden, boolean emptyAllowed, String validator, boolean isTemplateQuestion){
        super(tagName, questionType);
        this.listGuid = listGuid;
        this.name = name;
        this.defaultValue = defaultValue;
        // Empty value is not hidden
        this.defaultValueHidden = !Utils.isNullOrEmpty(defaultValue) && defaultValueHidden;
        // A hidden default allows empty input, except for browse questions
        this.emptyAllowed = emptyAllowed || ((504 != questionType) && this.defaultValueHidden);
        this.validator = validator;
        this.isTemplateQuestion = isTemplateQuestion;
    }


    /**
     * Missing keys read as empty strings. An absent "Required" counts as required, so emptyAllowed
     * is false, and the default value is trimmed before use. isTemplateQuestion records whether
     * the question came from TemplateQuestions or GlobalQuestions.
     */
    public static Question fromJson(JSONObject question, boolean isTemplateQuestion){
        int questionType;
        String qType = question.optString("PlQuestionType");
        String guid = question.optString("PicklistGuid");
        String name = question.optString("Question");
        String defaultValue = Utils.trim(question.optString("Default", ""));
        boolean hidden = question.optBoolean("HideDefaultValue");
        boolean emptyAllowed = !question.optBoolean("Required", true);
        String validator = question.optString("Regex", "");
        String tagName = question.optString("TagName");

        if (qType.equalsIgnoreCase(SCANNER_VISION_LIST)){
            questionType = 501;
        } else if (qType.equalsIgnoreCase(SCANNER_VISION_BROWSE)){
            questionType = 504;
        } else if (qType.equalsIgnoreCase(SCANNER_VISION_BROWSE_LIST)){
            questionType = 504;
        } else if (qType.equalsIgnoreCase(SCANNER_VISION_EDIT)){
            questionType = 500;
        } else {
            // Default value
            questionType = 501;
        }

        return new ScannerVisionQuestion(tagName, questionType, guid, name, defaultValue, hidden, emptyAllowed, validator, isTemplateQuestion);
    }


    public String getDefaultValue(){
        return defaultValue;
    }


    public String getListGuid(){
        return listGuid;
    }


    public String getName(){
        return name;
    }


    /**
     * Returns the question's "Regex" text, or "" when the JSON had none.
     */
    public String getValiadator(){
        return validator;
    }


    public boolean isDefaultValueHidden(){
        return defaultValueHidden;
    }


    public boolean isEmptyAllowed(){
        return emptyAllowed;
    }

    /**
     * Decides whether template or global answers accompany this question's requests.
     */
    public boolean isTemplateQuestion(){
        return isTemplateQuestion;
    }
}
