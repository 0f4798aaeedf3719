/*
 * Snapshot of a copy job's scanning progress, taken from the scanning part of a job status
 * response. The constructor turns jobStatus into a CopyJobState and jobStatusReasons into a
 * CopyJobStateReasons. It also reads three counters: scanned count, scanned sheet count and reset
 * original count. toString assembles its text once and reuses it. equals and hashCode both cover
 * the five parsed fields and leave the cache out.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.GetJobStatusResponseBody;

/**
 * コピージョブのスキャン・ステータスを表現します。<br>
 */
public final class CopyJobScanningInfo implements Attribute {

    /**
     * These three counters are parsed from the response keys of the same names and take part in
     * equals and hashCode by value.
     */
    public final int scannedCount;
    public final int scannedSheetCount;
    public final int resetOriginalCount;

    public final CopyJobState scanningStatus;

    public final CopyJobStateReasons scanningStateReasons;

    /**
     * Filled lazily by toString. It is left out of equals and hashCode, so an instance that has
     * been printed still equals one that has not.
     */
    public volatile String cache = null;

    public CopyJobScanningInfo(GetJobStatusResponseBody.ScanningInfo scanningInfo) {
        // Null when jobStatus matches no CopyJobState value; equals and hashCode handle that null
        // explicitly.
        scanningStatus = CopyJobState.fromString(scanningInfo.getStringValue("jobStatus"));
        // Null only when the response has no jobStatusReasons list. An empty list, or one with
        // only unknown strings, gives an empty reason set instead.
        scanningStateReasons = CopyJobStateReasons.getInstance(scanningInfo.getArrayValue("jobStatusReasons"));
        scannedCount = Utils.getIntValue(scanningInfo.getNumberValue("scannedCount"), 0);
        scannedSheetCount = Utils.getIntValue(scanningInfo.getNumberValue("scannedSheetCount"), 0);
        resetOriginalCount = Utils.getIntValue(scanningInfo.getNumberValue("resetOriginalCount"), 0);
    }

    @Override
    public String getName() {
        return CopyJobScanningInfo.class.getSimpleName();
    }

    @Override
    public String toString() {
        // Builds the string once and then returns the cached copy; the volatile field makes the
        // stored text visible to other threads.
        if (cache == null) {
            // Fields appear in a fixed order: status, reasons, then the three counters, each
            // written as name:value.
            StringBuilder builder = new StringBuilder("{");
            builder
                    .append("scanningStatus")
                    .append(":")
                    .append(scanningStatus)
                    .append(", ")
                    .append("scanningStateReasons")
                    .append(":")
                    .append(scanningStateReasons)
                    .append(", ")
                    .append("scannedCount")
                    .append(":")
                    .append(scannedCount)
                    .append(", ")
                    .append("scannedSheetCount")
                    .append(":")
                    .append(scannedSheetCount)
                    .append(", ")
                    .append("resetOriginalCount")
                    .append(":")
                    .append(resetOriginalCount)
                    .append(", ")
                    .append("}");
            cache = builder.toString();
        }
        return cache;
    }

    @Override
    public int hashCode() {
        // Folds the five equality fields in the same order that equals checks them. int overflow
        // simply wraps around, as Java defines for int arithmetic, which does not matter for a
        // hash.
        final int base = 31;
        int hash = 17;
        hash = base * hash + (scanningStatus == null ? 0 : scanningStatus.hashCode());
        hash = base * hash + (scanningStateReasons == null ? 0 : scanningStateReasons.hashCode());
        hash = base * hash + scannedCount;
        hash = base * hash + scannedSheetCount;
        hash = base * hash + resetOriginalCount;
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof CopyJobScanningInfo)) {
            return false;
        }

        CopyJobScanningInfo other = (CopyJobScanningInfo) o;
        {
            // Null-aware comparison written inline: two nulls count as equal, and a single null
            // counts as different.
            if (scanningStatus == null ? other.scanningStatus != null : !scanningStatus.equals(other.scanningStatus)) {
                return false;
            }
        }
        {
            if (scanningStateReasons == null ? other.scanningStateReasons != null : !scanningStateReasons.equals(other.scanningStateReasons)) {
                return false;
            }
        }
        {
            // Counters are compared by value; if any one counter differs, the snapshots are
            // unequal.
            if (!(scannedCount == other.scannedCount)) {
                return false;
            }
        }
        {
            if (!(scannedSheetCount == other.scannedSheetCount)) {
                return false;
            }
        }
        {
            if (!(resetOriginalCount == other.resetOriginalCount)) {
                return false;
            }
        }
        return true;
    }

}
