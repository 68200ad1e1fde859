/*
 * Sorts by gameType ascending, so codes 5, 3 and 4 come out as 3, 4, 5, and equal codes compare as
 * 0.
 */
package app.coroutines;

import java.util.Comparator;

// Orders panas by their game type code.
public final class PanaGameTypeComparator<T> implements Comparator {
    public int compare(Object first, Object second) {
        // Both arguments must be PanaBid; any other type throws ClassCastException.
        return kotlin.comparisons.ComparisonsKt.compareValues(((PanaBid) first).gameType, ((PanaBid) second).gameType);
    }
}
