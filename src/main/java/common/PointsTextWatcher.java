/*
 * Only afterTextChanged acts, once per edit after the text is final. update reads the field
 * itself, so the Editable is ignored, and clearing the field recomputes the totals too.
 */
package common;

import android.text.Editable;
import android.text.TextWatcher;

import com.evremex.xsi.ui.DoublePanaBulkActivity;

// Recomputes the double pana bulk totals after every edit of the points field.
public final class PointsTextWatcher implements TextWatcher {
    public final DoublePanaBulkActivity activity;

    public PointsTextWatcher(DoublePanaBulkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        this.activity.update();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
