/*
 * Has a single abstract method, so a lambda can implement it.
 */
package app.clicks;

/** Something that ViewClickHandler case 1 puts back to its first state. */
public interface Resettable {
    void reset();
}
