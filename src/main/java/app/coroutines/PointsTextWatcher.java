/*
 * Attached to the points field. Only afterTextChanged acts, so totals are recomputed once per
 * change after the text is final, including changes set from code.
 */
package app.coroutines;

import android.text.Editable;
import android.text.TextWatcher;

import com.evremex.xsi.ui.GroupPanaActivity;

// Recomputes the group pana totals after every edit of the points field.
public final class PointsTextWatcher implements TextWatcher {
    public final GroupPanaActivity activity;

    public PointsTextWatcher(GroupPanaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        this.activity.updateTotals();
    }

    /**
     * The other two callbacks are required by TextWatcher and do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
