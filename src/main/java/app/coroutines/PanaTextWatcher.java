/*
 * Recomputes the bulk pana screen's totals after every edit to a watched text field. The
 * before-change and on-change callbacks do nothing, so totals are only read from the finished
 * text.
 */
package app.coroutines;

import android.text.Editable;
import android.text.TextWatcher;

import com.evremex.xsi.ui.SinglePanaBulkActivity;

public final class PanaTextWatcher implements TextWatcher {
    public final SinglePanaBulkActivity activity;

    public PanaTextWatcher(SinglePanaBulkActivity singlePanaBulkActivity) {
        this.activity = singlePanaBulkActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Runs after every change, including programmatic ones such as clearing the field.
        this.activity.updateTotals();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
