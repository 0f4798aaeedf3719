/*
 * Builds a device state from one JSON event message. The part of the "event" name before the first
 * underscore picks the Type, and it also forms the prefix of the keys for status and reasons
 * inside "data". The "date" value is parsed with a shared UTC formatter under a lock. JSON and
 * date errors are logged, which leaves the remaining fields unset.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import cz.obranix.embedded.core.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceState {
    /**
     * SimpleDateFormat is not thread-safe, so parsing holds this object's lock; any other user of
     * this shared formatter should lock it too.
     */
    public static final DateFormat dateFormat;

    /**
     * Sentinel with id "NONE", Type and Status UNKNOWN, reasons null, and the date at which the
     * class was initialised.
     */
    public static DeviceState UNKNOWN = new DeviceState();

    private Date date;
    private String id;
    private Status status;
    private String[] reasons;
    private Type type;

    private DeviceState() {
        this.id = "NONE";
        this.type = DeviceState.Type.UNKNOWN;
        this.date = new Date();
        this.status = DeviceState.Status.UNKNOWN;
        this.reasons = null;
    }

    /**
     * Example: event "printer_x" with data
     * {"printerStatus":"idle","printerStatusReasons":[{"printerStatusReason":"r"}]} gives PRINTER,
     * IDLE and reasons ["r"].
     */
    public DeviceState(String data) {
        try {
            JSONObject json = new JSONObject(data);
            this.id = json.getString("id");
            String eventName = json.getString("event");
            String[] eventParts = eventName.split("_");
            // valueOf throws IllegalArgumentException for a prefix with no matching constant, and
            // neither catch below handles it.
            this.type = DeviceState.Type.valueOf(eventParts[0].toUpperCase(Locale.ENGLISH));
            String strDate = json.getString("date");
            synchronized(dateFormat) {
                this.date = dateFormat.parse(strDate);
            }

            JSONObject jsonData = json.getJSONObject("data");
            // The key uses the prefix in its original case; only the value is upper-cased to match
            // a Status name.
            this.status = DeviceState.Status.valueOf(jsonData.getString(eventParts[0] + "Status").toUpperCase(Locale.ENGLISH));
            // When the reasons key is absent, reasons stays null rather than an empty array.
            if (jsonData.has(eventParts[0] + "StatusReasons")) {
                JSONArray jsonArray = jsonData.getJSONArray(eventParts[0] + "StatusReasons");
                this.reasons = new String[jsonArray.length()];

                for(int i = 0; i < jsonArray.length(); ++i) {
                    this.reasons[i] = jsonArray.getJSONObject(i).getString(eventParts[0] + "StatusReason");
                }
            }
        } catch (JSONException e) {
            Logger.error("Can't parse JSON " + data, e);
        } catch (ParseException e) {
            Logger.error("Can't parse JSON " + data, e);
        }

    }

    /**
     * id and date are left null by this constructor.
     */
    public DeviceState(DeviceState.Type type, DeviceState.Status status, String[] reasons) {
        this.type = type;
        this.status = status;
        this.reasons = reasons;
    }

    public Date getDate() {
        return this.date;
    }

    public String getId() {
        return this.id;
    }

    public String[] getReasons() {
        return this.reasons;
    }

    public DeviceState.Status getStatus() {
        return this.status;
    }

    public DeviceState.Type getType() {
        return this.type;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceState{id='").append(this.id).append('\'');
        sb.append(", type=").append(this.type);
        sb.append(", date=").append(this.date);
        sb.append(", status=").append(this.status);
        sb.append(", reasons=").append(Arrays.toString(this.reasons));
        sb.append('}');
        return sb.toString();
    }

    static {
        // The trailing Z is a literal, and the zone is set to UTC so that parsed times are read as
        // UTC.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static enum Type {
        COPY,
        SCANNER,
        PRINTER,
        FAX,
        UNKNOWN;

        private Type() {
        }
    }

    public static enum Status {
        IDLE,
        MAINTENANCE,
        PROCESSING,
        STOPPED,
        UNKNOWN;

        private Status() {
        }
    }
}
