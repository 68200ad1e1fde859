/*
 * Ties an edit field to SingleDigitBulkActivity so that each change recalculates its totals; only
 * the after-change callback does anything.
 */
package screens;

import android.text.Editable;
import android.text.TextWatcher;

import com.evremex.xsi.ui.SingleDigitBulkActivity;

/**
 * Recomputes the bulk single digit totals whenever the points change.
 */
public final class SingleDigitPointsWatcher implements TextWatcher {
    public final SingleDigitBulkActivity activity;

    public SingleDigitPointsWatcher(SingleDigitBulkActivity activity) {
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
        // This runs once the Editable already holds the new text, so updateTotals sees the value
        // just typed.
        activity.updateTotals();
    }
}
