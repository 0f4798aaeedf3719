/*
 * Snapshot of a copy job's printing progress, built from the printing part of a job status
 * response. The constructor maps the jobStatus string to a CopyJobState and the jobStatusReasons
 * list to a CopyJobStateReasons, then reads the printed copy count and the tray in use. toString
 * builds its text once and caches it. equals and hashCode compare the four parsed fields, so two
 * snapshots holding the same values are equal.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.GetJobStatusResponseBody;

/**
 * コピージョブの印刷ステータスを表現します。<br>
 *
 */
public final class CopyJobPrintingInfo implements Attribute {

    public final int printedCopies;

    public final CopyJobState printingState;

    public final CopyJobStateReasons printingStateReasons;

    public final String trayInUse;

    /**
     * Holds the toString text after the first call and is null until then. Because the four fields
     * are final, the cached text cannot go stale.
     */
    public volatile String cache = null;

    public CopyJobPrintingInfo(GetJobStatusResponseBody.PrintingInfo printingInfo) {
        // Null when the jobStatus string matches no CopyJobState value, because fromString returns
        // whatever the lookup table holds for the key.
        printingState = CopyJobState.fromString(printingInfo.getStringValue("jobStatus"));
        // Null when the response has no jobStatusReasons list; reason strings that match no
        // constant are dropped inside CopyJobStateReasons.
        printingStateReasons = CopyJobStateReasons.getInstance(printingInfo.getArrayValue("jobStatusReasons"));
        printedCopies = Utils.getIntValue(printingInfo.getNumberValue("printedCopies"), 0);
        trayInUse = printingInfo.getStringValue("trayInUse");
    }

    @Override
    public String getName() {
        return CopyJobPrintingInfo.class.getSimpleName();
    }

    @Override
    public String toString() {
        // The volatile write publishes the built text to other threads. Concurrent first calls
        // each build an identical string, so whichever write lands last leaves the same value.
        if (cache == null) {
            // Produces text such as {printingState:processing, printingStateReasons:[no_paper],
            // printedCopies:2, trayInUse:null}; a null field prints as null.
            StringBuilder builder = new StringBuilder("{");
            builder
                    .append("printingState")
                    .append(":")
                    .append(printingState)
                    .append(", ")
                    .append("printingStateReasons")
                    .append(":")
                    .append(printingStateReasons)
                    .append(", ")
                    .append("printedCopies")
                    .append(":")
                    .append(printedCopies)
                    .append(", ")
                    .append("trayInUse")
                    .append(":")
                    .append(trayInUse)
                    .append("}");

            cache = builder.toString();
        }

        return cache;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, starting at 17 and multiplying by
        // 31. A null field contributes 0, so equal objects always hash equally.
        final int base = 31;
        int hash = 17;
        hash = base * hash + (printingState == null ? 0 : printingState.hashCode());
        hash = base * hash + (printingStateReasons == null ? 0 : printingStateReasons.hashCode());
        hash = base * hash + printedCopies;
        hash = base * hash + (trayInUse == null ? 0 : trayInUse.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof CopyJobPrintingInfo)) {
            return false;
        }

        CopyJobPrintingInfo other = (CopyJobPrintingInfo) o;
        {
            if (!isEqual(printingState, other.printingState)) {
                return false;
            }
        }
        {
            if (!isEqual(printingStateReasons, other.printingStateReasons)) {
                return false;
            }
        }
        {
            if (!(printedCopies == other.printedCopies)) {
                return false;
            }
        }
        {
            if (!isEqual(trayInUse, other.trayInUse)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null-tolerant equality: two nulls are equal, while a null and a non-null value are not.
     */
    public final boolean isEqual(Object obj1, Object obj2) {
        return (obj1 == null ? obj2 == null : obj1.equals(obj2));
    }

}
