/*
 * Set of job state reasons parsed from the list of reason strings in a status response. The
 * constructor maps each string to a CopyJobStateReason through the shared table, ignoring unknown
 * strings and duplicates. It wraps the result as an unmodifiable EnumSet. getInstance maps a null
 * list to null rather than to an empty set. Equality, hashing, iteration and text all delegate to
 * that set.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;

public final class CopyJobStateReasons implements Attribute, Iterable<CopyJobStateReason> {

    public final Set<CopyJobStateReason> reasons;

    public CopyJobStateReasons(List<String> list) {
        // An EnumSet keeps reasons in declaration order and collapses duplicates, e.g. ["timeout",
        // "no_paper", "timeout"] yields [timeout, no_paper].
        Set<CopyJobStateReason> entries = EnumSet.noneOf(CopyJobStateReason.class);
        // The list must not be null here; getInstance handles the null case before calling the
        // constructor.
        for (String value : list) {
            // Lookup table from reason strings is built lazily on first use
            if (CopyJobStateReason.reasons == null) {
                // The map is filled completely before it is assigned in one step, so readers of
                // the volatile field never see a half-filled table.
                Map<String, CopyJobStateReason> reasons = new HashMap<>();
                for (CopyJobStateReason e : CopyJobStateReason.values()) {
                    reasons.put(e.toString(), e);
                }
                CopyJobStateReason.reasons = reasons;
            }
            CopyJobStateReason reason = CopyJobStateReason.reasons.get(value);
            // Strings with no matching constant, including null elements, are skipped without
            // error.
            if (reason != null) {
                entries.add(reason);
            }
        }
        reasons = Collections.unmodifiableSet(entries);
    }

    public static CopyJobStateReasons getInstance(List<String> list) {
        // Null in, null out: the job info classes then hold a null reasons field rather than an
        // empty set.
        if (list == null) {
            return null;
        } else {
            return new CopyJobStateReasons(list);
        }
    }

    @Override
    public String getName() {
        return CopyJobStateReasons.class.getSimpleName();
    }

    @Override
    public Iterator<CopyJobStateReason> iterator() {
        return reasons.iterator();
    }

    @Override
    public int hashCode() {
        final int base = 31;
        int hash = 17;
        hash = base * hash + reasons.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof CopyJobStateReasons)) {
            return false;
        }

        CopyJobStateReasons other = (CopyJobStateReasons) o;
        {
            if (!reasons.equals(other.reasons)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return reasons.toString();
    }
}
