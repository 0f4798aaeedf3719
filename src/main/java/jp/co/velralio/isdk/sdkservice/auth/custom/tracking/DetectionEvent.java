/*
 * Turns one JSON count record into typed fields, choosing which keys to read by a count-type code,
 * and keeps the JSON text alongside. decode sets the type first, then reads the basic keys, the
 * billing keys and the keys for that type, and it stops at the first missing required key.
 * Failures are logged and not thrown, so an object can hold only the fields parsed before the
 * failure. Serialization stores only the count type and the JSON text, and readObject runs decode
 * again, so every field is rebuilt from that text.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import cz.obranix.embedded.core.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionEvent implements Serializable {
    private static final long serialVersionUID = -2335740958781564318L;

    /**
     * These codes choose which branch of decode runs; any other value reads only the basic and
     * billing keys.
     */
    public static final int COUNT_TYPE_COPY = 0;
    public static final int COUNT_TYPE_SCAN = 1;
    public static final int COUNT_TYPE_PRINT = 2;
    public static final int COUNT_TYPE_FAX_SEND = 3;
    public static final int COUNT_TYPE_FAX_RECEIVE = 4;
    public static final int COUNT_TYPE_STAPLE = 5;

    /**
     * Sentinel with countType -1, count 0, userId and billingCode "NONE", and json null.
     */
    public static final DetectionEvent UNKNOWN = new DetectionEvent();

    private int countType;
    private int count;
    private String json;
    private String colorMode;
    private String duplexMode;
    private String paperSize;
    private String scanSize;
    private String paperKind;
    private String lineType;
    private int sendTime;
    private int sendCount;
    private String userId;
    /**
     * Transient or not, these fields are never written; readObject rebuilds them from the stored
     * JSON.
     */
    private transient String billingCode;
    private transient String billingCodeLabel;
    private transient int paperWidth;
    private transient int paperLength;
    private transient String bothSides;
    private transient String jobHistoryId = null;

    /**
     * Later assignments win, so the sentinel ends with count 0 rather than -1, and with "NONE" for
     * userId and billingCode.
     */
    private DetectionEvent() {
        json = null;
        countType = -1;
        count = -1;
        colorMode = null;
        duplexMode = null;
        paperSize = null;
        scanSize = null;
        paperKind = null;
        lineType = null;
        sendTime = -1;
        sendCount = -1;
        userId = null;
        billingCode = null;
        billingCodeLabel = null;
        paperWidth = 0;
        paperLength = 0;
        bothSides = null;
        countType = -1;
        count = 0;
        userId = "NONE";
        billingCode = "NONE";
    }

    /**
     * json must be non-null because its text is stored afterwards. The text is kept even when
     * decode failed part-way.
     */
    public DetectionEvent(int countType, JSONObject json) {
        this.json = null;
        this.countType = -1;
        count = -1;
        colorMode = null;
        duplexMode = null;
        paperSize = null;
        scanSize = null;
        paperKind = null;
        lineType = null;
        sendTime = -1;
        sendCount = -1;
        userId = null;
        billingCode = null;
        billingCodeLabel = null;
        paperWidth = 0;
        paperLength = 0;
        bothSides = null;
        this.decode(countType, json);
        this.json = json.toString();
    }

    /**
     * Both keys are required: getString and getInt throw when a key is missing, and that ends all
     * further decoding.
     */
    private void _decodeBasics(JSONObject json) throws JSONException {
        this.userId = json.getString("userID");
        this.count = json.getInt("count");
    }

    /**
     * Optional keys; when absent, the fields stay null.
     */
    private void _decodeBilling(JSONObject json) throws JSONException {
        if (json.has("billingCode")) {
            this.billingCode = json.getString("billingCode");
        }

        if (json.has("billingCodeLabel")) {
            this.billingCodeLabel = json.getString("billingCodeLabel");
        }

    }

    /**
     * Optional keys; a missing width or length stays 0.
     */
    private void _decodePaper(JSONObject json) throws JSONException {
        if (json.has("paperWidth")) {
            this.paperWidth = json.getInt("paperWidth");
        }

        if (json.has("paperLength")) {
            this.paperLength = json.getInt("paperLength");
        }

    }

    /**
     * All four keys are required, and the JSON key "paperType" is stored as paperKind.
     */
    private void _decodePrint(JSONObject json) throws JSONException {
        this.colorMode = json.getString("colorMode");
        this.duplexMode = json.getString("duplexMode");
        this.paperSize = json.getString("paperSize");
        this.paperKind = json.getString("paperType");
    }

    private void _decodeSides(JSONObject json) throws JSONException {
        if (json.has("bothSides")) {
            this.bothSides = json.getString("bothSides");
        }

    }

    /**
     * countType is assigned before parsing, so it holds even when the JSON fails. Example: a COPY
     * record lacking "duplexMode" keeps userId, count, billing and colorMode, while paperSize,
     * paperKind, the paper dimensions and bothSides stay unset.
     */
    private void decode(int countType, JSONObject json) {
        this.countType = countType;

        try {
            this._decodeBasics(json);
            this._decodeBilling(json);
            switch(countType) {
                case COUNT_TYPE_COPY:
                    this._decodePrint(json);
                    this._decodePaper(json);
                    this._decodeSides(json);
                    break;
                case COUNT_TYPE_SCAN:
                    this.colorMode = json.getString("colorMode");
                    this.scanSize = json.getString("scanSize");
                    break;
                case COUNT_TYPE_PRINT:
                    this._decodePrint(json);
                    this._decodePaper(json);
                    this._decodeSides(json);

                    // Optional
                    if (json.has("jobHistoryId")  && !json.get("jobHistoryId").equals("")) {
                        this.jobHistoryId = json.getString("jobHistoryId");
                    }
                    break;
                case COUNT_TYPE_FAX_SEND:
                    this.sendCount = json.getInt("txCount");
                    this.sendTime = json.getInt("txTime");
                    this.lineType = json.getString("lineType");
                    break;
                case COUNT_TYPE_FAX_RECEIVE:
                    this._decodePrint(json);
                    this.lineType = json.getString("lineType");
                    this._decodePaper(json);
                    break;
                // Staple records, and any unlisted code, carry only the basic and billing data.
                case COUNT_TYPE_STAPLE:
                default:
                    break;
            }
        } catch (JSONException e) {
            // The exception is swallowed, so callers cannot tell a partly filled event from a
            // complete one.
            Logger.error("Can't parse JSON", e);
        }

    }

    /**
     * The read order must match writeObject: an int, then a UTF string. Field initialisers do not
     * run here, so any field that decode skips keeps the Java default of 0 or null rather than the
     * -1 the public constructor assigns.
     */
    private void readObject(ObjectInputStream ois) throws IOException {
        try {
            int countType = ois.readInt();
            String json = ois.readUTF();
            this.decode(countType, new JSONObject(json));
            this.json = json;
        } catch (JSONException e) {
            Logger.error("Can't parse JSON", e);
        }

    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeInt(this.countType);
        // writeUTF throws UTFDataFormatException when the encoded text exceeds 65535 bytes.
        oos.writeUTF(this.json);
    }

    public String getBillingCode() {
        return this.billingCode;
    }

    public String getBillingCodeLabel() {
        return this.billingCodeLabel;
    }

    public String getBothSides() {
        return this.bothSides;
    }

    public String getColorMode() {
        return this.colorMode;
    }

    public int getCount() {
        return this.count;
    }

    public int getCountType() {
        return this.countType;
    }

    public String getDuplexMode() {
        return this.duplexMode;
    }

    public String getJobHistoryId() {
        return this.jobHistoryId;
    }

    public String getLineType() {
        return this.lineType;
    }

    public String getPaperKind() {
        return this.paperKind;
    }

    public int getPaperLength() {
        return this.paperLength;
    }

    public String getPaperSize() {
        return this.paperSize;
    }

    public int getPaperWidth() {
        return this.paperWidth;
    }

    public String getScanSize() {
        return this.scanSize;
    }

    public int getSendCount() {
        return this.sendCount;
    }

    public int getSendTime() {
        return this.sendTime;
    }

    public String getUserId() {
        return this.userId;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DetectionEvent{countType=").append(this.countType).append(", count=").append(this.count).append(", colorMode='").append(this.colorMode).append('\'').append(", duplexMode='").append(this.duplexMode).append('\'').append(", paperSize='").append(this.paperSize).append('\'').append(", scanSize='").append(this.scanSize).append('\'').append(", paperKind='").append(this.paperKind).append('\'').append(", lineType='").append(this.lineType).append('\'').append(", sendTime=").append(this.sendTime).append(", sendCount=").append(this.sendCount).append(", userId='").append(this.userId).append('\'').append(", billingCode='").append(this.billingCode).append('\'').append(", billingCodeLabel='").append(this.billingCodeLabel).append('\'').append(", paperWidth=").append(this.paperWidth).append(", paperLength=").append(this.paperLength).append(", bothSides='").append(this.bothSides).append('\'').append(", jobHistoryId='").append(this.jobHistoryId).append('\'').append('}');
        return sb.toString();
    }
}
