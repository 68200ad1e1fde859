/*
 * Text watcher that keeps the activity's totals current by recomputing them after every edit to
 * the field it is attached to.
 */
package app.coroutines;

import android.text.Editable;
import android.text.TextWatcher;

import com.evremex.xsi.ui.SPDPTPActivity;

// Recomputes the totals after each text change.
public final class SpdpTpTextWatcher implements TextWatcher {
    public final SPDPTPActivity activity;

    public SpdpTpTextWatcher(SPDPTPActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Runs after each change, including programmatic text updates, so updateTotals must tolerate
     * partial or empty input.
     */
    public void afterTextChanged(Editable s) {
        this.activity.updateTotals();
    }
}
