/*
 * Wraps a map from each state reason to its severity and delegates equality, hashing and text to
 * that map.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import java.util.Map;

import jp.co.velralio.ssdk.sample.function.attribute.Attribute;
import jp.co.velralio.ssdk.sample.function.attribute.Severity;

public final class CopyStateReasons implements Attribute {

    public final Map<CopyStateReason, Severity> reasons;

    public CopyStateReasons(Map<CopyStateReason, Severity> reasons) {
        // The given map is stored by reference, so later changes to it show through this object,
        // including in equals and hashCode. A null map makes hashCode, equals and toString throw
        // NullPointerException.
        this.reasons = reasons;
    }

    @Override
    public String getName() {
        return CopyStateReasons.class.getSimpleName();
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

        if (!(o instanceof CopyStateReasons)) {
            return false;
        }

        CopyStateReasons other = (CopyStateReasons) o;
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
