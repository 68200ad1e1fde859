/*
 * Plain immutable holder with no null checks and no equals override, so two bids with the same
 * fields are still different objects to collections.
 */
package app.coroutines;

/**
 * One SP/DP Motor bid: a pana with its points for the Open or Close session.
 */
public final class MotorBid {
    public final String bidId;
    public final String session;
    public final String pana;
    public final int points;

    public MotorBid(String bidId, String session, String pana, int points) {
        this.bidId = bidId;
        this.session = session;
        this.pana = pana;
        this.points = points;
    }
}
