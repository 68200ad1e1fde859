/*
 * Only afterTextChanged acts. updateSummary reads the points itself, so the Editable is ignored,
 * and every edit, even one that empties the field, refreshes the summary.
 */
package coroutines;

import android.text.Editable;
import android.text.TextWatcher;

import com.evremex.xsi.ui.JodiBulkActivity;

/**
 * Recomputes the Jodi Bulk summary whenever the points change.
 */
public final class PointsTextWatcher implements TextWatcher {
    public final JodiBulkActivity activity;

    public PointsTextWatcher(JodiBulkActivity activity) {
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
        activity.updateSummary();
    }
}
