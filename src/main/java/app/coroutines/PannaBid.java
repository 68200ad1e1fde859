/*
 * Immutable pair with no validation, so points may be zero or negative here.
 */
package app.coroutines;

/**
 * One pana bid of the panna screen: the pana and its points.
 */
public final class PannaBid {
    public final String pana;
    public final int points;

    public PannaBid(String pana, int points) {
        this.pana = pana;
        this.points = points;
    }
}
