package app.coroutines;

import java.util.Comparator;

// Orders panas by amount.
public final class PanaAmountComparator<T> implements Comparator {
    public int compare(Object first, Object second) {
        // Both arguments must be PanaBid; any other type throws ClassCastException.
        return androidx.lifecycle.l0_2.i(((PanaBid) first).amount, ((PanaBid) second).amount);
    }
}
