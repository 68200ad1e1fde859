/*
 * Calls addJodi when the field holds exactly two characters, whether typed or pasted. One
 * character or three never trigger it.
 */
package coroutines;

import android.text.Editable;
import android.text.TextWatcher;

import com.evremex.xsi.ui.JodiBulkActivity;

/**
 * Adds the typed jodi as soon as it has two digits, so jodis can be entered one after another.
 */
public final class JodiTextWatcher implements TextWatcher {
    public final JodiBulkActivity activity;

    public JodiTextWatcher(JodiBulkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only the length is tested here; the two characters reach addJodi unchecked.
        if (s.length() == 2) {
            activity.addJodi(s.toString());
        }
    }
}
