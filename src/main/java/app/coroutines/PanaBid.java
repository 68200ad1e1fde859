/*
 * Immutable holder that PanaGameTypeComparator orders by gameType; with no equals override,
 * instances compare by identity.
 */
package app.coroutines;

/**
 * One pana of the SP/DP/TP screen with its game type code: 3 single, 4 double, 5 triple pana.
 */
public final class PanaBid {
    public final String pana;
    public final int gameType;

    public PanaBid(String pana, int gameType) {
        this.pana = pana;
        this.gameType = gameType;
    }
}
