/*
 * Abstract holder of the field to clear; each subclass supplies notifyCleared.
 */
package app.clicks;

import android.widget.EditText;

/** A text field with a clear-text icon: ViewClickHandler case 0 empties its input. */
public abstract class InputClearable {
    public EditText input;

    public abstract void notifyCleared();
}
