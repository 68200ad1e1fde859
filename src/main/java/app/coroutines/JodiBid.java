/*
 * Holds one immutable jodi bid: the bid id, the jodi and its points. equals and hashCode both use
 * all three fields, so two bids with the same id but different points are unequal.
 */
package app.coroutines;

import kotlin.jvm.internal.Intrinsics;

public final class JodiBid {
    public final String bidId;
    public final String jodi;
    public final int points;

    /**
     * Parameters come as points, id, jodi, which differs from the field order; null id or jodi
     * throws at construction.
     */
    public JodiBid(int points, String id, String jodi) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(jodi, "jodi");
        this.bidId = id;
        this.jodi = jodi;
        this.points = points;
    }

    /**
     * Folds the three fields with multiplier 31, using exactly the fields equals compares, so
     * equal bids always hash alike.
     */
    public final int hashCode() {
        return ((this.bidId.hashCode() * 31) + this.jodi.hashCode()) * 31 + this.points;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("JodiBid(id=");
        sb.append(this.bidId);
        sb.append(", jodi=");
        sb.append(this.jodi);
        sb.append(", points=");
        sb.append(this.points);
        sb.append(")");
        return sb.toString();
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JodiBid)) {
            return false;
        }
        JodiBid jodiBid = (JodiBid) obj;
        return Intrinsics.areEqual(this.bidId, jodiBid.bidId) && Intrinsics.areEqual(this.jodi, jodiBid.jodi) && this.points == jodiBid.points;
    }
}
