/*
 * Reasons for the copy function's overall state, such as open covers, empty or low supplies, jams
 * and going offline. Each is tied to the lowercase string the device reports. fromString looks a
 * string up in a table built on first use.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import java.util.HashMap;
import java.util.Map;

public enum CopyStateReason {

    COVER_OPEN("cover_open"),

    DEVELOPER_EMPTY("developer_empty"),

    DEVELOPER_LOW("developer_low"),

    INPUT_TRAY_MISSING("input_tray_missing"),

    INTERPRETER_RESOURCE_UNAVAILABLE("interpreter_resource_unavailable"),

    MARKER_WASTE_ALMOST_FULL("marker_waste_almost_full"),

    MARKER_WASTE_FULL("marker_waste_full"),

    MEDIA_EMPTY("media_empty"),

    MEDIA_JAM("media_jam"),

    OPC_LIFE_OVER("opc_life_over"),

    OPC_NEAR_EOL("opc_near_eol"),

    OTHER("other"),

    OUTPUT_AREA_FULL("output_area_full"),

    OUTPUT_TRAY_MISSING("output_tray_missing"),

    PAUSED("paused"),

    STOPPED_PARTLY("stopped_partly"),

    TONER_EMPTY("toner_empty"),

    TONER_LOW("toner_low"),

    OFFLINE("offline");

    public String stateReason;

    private CopyStateReason(String stateReason) {
        this.stateReason = stateReason;
    }

    public static volatile Map<String, CopyStateReason> reasons;

    public static CopyStateReason fromString(String stateReason) {
        // The table is built once and published through the volatile field. Keys are
        // case-sensitive, e.g. fromString("toner_low") gives TONER_LOW but fromString("TONER_LOW")
        // gives null; unknown or null strings also give null.
        if (reasons == null) {
            Map<String, CopyStateReason> reasons = new HashMap<>();
            for (CopyStateReason e : CopyStateReason.values()) {
                reasons.put(e.stateReason, e);
            }
            CopyStateReason.reasons = reasons;
        }
        return reasons.get(stateReason);
    }

    @Override
    public String toString() {
        return stateReason;
    }
}
