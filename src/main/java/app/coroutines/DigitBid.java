/*
 * Immutable value type for one digit bid, compared by all five fields. The constructor takes
 * points first, then id, digit, type and session, an order unlike the field list, so positional
 * calls must follow it. Because id, digit and type are checked for null up front, equals and
 * hashCode call them directly; only session needs a null guard.
 */
package app.coroutines;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fields are checked for null in the constructor, except session.
 */
public final class DigitBid {
    public final String digit;
    public final String id;
    public final String session;
    public final String type;
    public final int points;

    public DigitBid(int points, String id, String digit, String type, String session) {
        // A null id, digit or type throws here, before any field is set.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(digit, "digit");
        Intrinsics.checkNotNullParameter(type, "type");
        this.id = id;
        this.digit = digit;
        this.points = points;
        this.type = type;
        this.session = session;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) is false.
        if (!(obj instanceof DigitBid)) {
            return false;
        }
        DigitBid bidItem = (DigitBid) obj;
        // Two bids are equal only if all five fields match, session included.
        return Intrinsics.areEqual(this.id, bidItem.id) && Intrinsics.areEqual(this.digit, bidItem.digit) && this.points == bidItem.points && Intrinsics.areEqual(this.type, bidItem.type) && Intrinsics.areEqual(this.session, bidItem.session);
    }

    public int hashCode() {
        // Hashes id, digit, points, type, session in that order, each step multiplied by 31 in
        // wrapping int arithmetic; a null session hashes as 0. Keep this order in step with equals.
        return (((((((this.id.hashCode() * 31) + this.digit.hashCode()) * 31) + this.points) * 31) + this.type.hashCode()) * 31) + (this.session == null ? 0 : this.session.hashCode());
    }

    public String toString() {
        // Prints with the "Bid(" prefix, not the class name.
        return "Bid(id=" + this.id + ", digit=" + this.digit + ", points=" + this.points + ", type=" + this.type + ", session=" + this.session + ')';
    }
}
