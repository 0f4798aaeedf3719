/*
 * Error severity levels reported for a copy job. Each constant holds its lowercase wire string,
 * which toString returns instead of the constant name.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import java.util.Map;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;

public enum CopyJobOccuredErrorLevel implements Attribute {

    FATAL_ERROR("fatal_error"),

    ERROR("error"),

    WARNING("warning"),

    REPORT("report");

    public final String value;

    CopyJobOccuredErrorLevel(String value) {
        this.value = value;
    }

    public static volatile Map<String, CopyJobOccuredErrorLevel> errorLevels;

    @Override
    public String getName() {
        // Every constant reports the same name, so the name identifies the kind of attribute, not
        // the level.
        return CopyJobOccuredErrorLevel.class.getSimpleName();
    }

    @Override
    public String toString() {
        return value;
    }
}
