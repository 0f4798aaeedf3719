/*
 * Supplementary detail on the copy state, ranging from none through paper problems and a full
 * output area to other errors. Each constant holds the lowercase wire string that toString
 * returns, e.g. PAPER_UNMATCH holds paper_unmatch. getName gives the simple class name shared by
 * every constant.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import java.util.Map;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;

public enum CopyStateSupplementary implements Attribute {

    NONE("none"),

    NO_PAPER("no_paper"),

    REMAIN_PAPER("remain_paper"),

    OUTPUT_AREA_FULL("output_area_full"),

    PAPER_UNMATCH("paper_unmatch"),

    OTHER_ERROR("other_error");

    public final String supplementary;

    CopyStateSupplementary(String supplementary) {
        this.supplementary = supplementary;
    }

    public static volatile Map<String, CopyStateSupplementary> supplementaries;

    @Override
    public String getName() {
        return CopyStateSupplementary.class.getSimpleName();
    }

    @Override
    public String toString() {
        return supplementary;
    }
}
