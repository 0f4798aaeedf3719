/*
 * The same four error severity levels, each holding the lowercase wire string that toString
 * returns. getName gives the simple class name, which every constant shares.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import java.util.Map;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;

public enum CopyOccuredErrorLevel implements Attribute {

    FATAL_ERROR("fatal_error"),

    ERROR("error"),

    WARNING("warning"),

    REPORT("report");

    public final String value;

    CopyOccuredErrorLevel(String value) {
        this.value = value;
    }

    public static volatile Map<String, CopyOccuredErrorLevel> errorLevels;

    @Override
    public String getName() {
        return CopyOccuredErrorLevel.class.getSimpleName();
    }

    @Override
    public String toString() {
        return value;
    }
}
