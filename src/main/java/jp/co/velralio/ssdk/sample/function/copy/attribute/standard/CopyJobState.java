/*
 * Job states reported for a copy, each mapped to its lowercase wire string. fromString turns a
 * response string back into a constant through a lookup table that is built on first use.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;

public enum CopyJobState implements Attribute {

    ABORTED("aborted"),

    CANCELED("canceled"),

    COMPLETED("completed"),

    PENDING("pending"),

    PROCESSING("processing"),

    PROCESSING_STOPPED("processing_stopped");

    public final String value;

    CopyJobState(String value) {
        this.value = value;
    }

    public static volatile Map<String, CopyJobState> states;

    public static CopyJobState fromString(String value) {
        // The table is built on the first call and published through the volatile field.
        // Concurrent first calls may each build a table, but every table has the same contents.
        if (states == null) {
            Map<String, CopyJobState> states = new HashMap<>();
            for (CopyJobState e : CopyJobState.values()) {
                states.put(e.value, e);
            }
            CopyJobState.states = states;
        }

        // Returns null for any string that is not a state value, including null, since a HashMap
        // lookup allows a null key.
        return states.get(value);
    }

    @Override
    public String getName() {
        return CopyJobState.class.getSimpleName();
    }

    @Override
    public String toString() {
        return value;
    }
}
