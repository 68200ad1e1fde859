/*
 * Abstract holder of the masked field; the field is public and mutable, and each subclass supplies
 * refreshState.
 */
package app.clicks;

import android.widget.EditText;

/** A password field with a show/hide icon: ViewClickHandler case 2 flips its masking. */
public abstract class PasswordVisibilityToggle {
    public EditText passwordView;

    public abstract void refreshState();
}
