/*
 * Maps the text codes "error" and "warning" to constants through a table that the static block
 * fills.
 */
package jp.co.velralio.ssdk.sample.function.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * 重要度を表すenum
 */
public enum Severity {
    ERROR("error"),
    WARNING("warning");

    public String severity;

    Severity(String severity) {
        this.severity = severity;
    }

    /**
     * Returns null both for null input and for any unknown text, including a different case such
     * as "ERROR".
     */
    public static Severity fromString(String severity) {
        if (severity == null) {
            return null;
        }
        return severities.get(severity);
    }

    public static Map<String, Severity> severities = new HashMap<>();

    static {
        severities.put(ERROR.severity, ERROR);
        severities.put(WARNING.severity, WARNING);
    }
}
