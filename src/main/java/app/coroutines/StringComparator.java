/*
 * Compares two values as Strings in natural order, with compareValues placing null before any
 * string.
 */
package app.coroutines;

import java.util.Comparator;

public final class StringComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return kotlin.comparisons.ComparisonsKt.compareValues((String) first, (String) second);
    }
}
