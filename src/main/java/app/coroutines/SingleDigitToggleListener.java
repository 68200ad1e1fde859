/*
 * Toggles one fixed digit in the single-digit bulk screen's selectedDigits set on each click, then
 * redraws the digit buttons and recomputes totals from the new selection.
 */
package app.coroutines;

import android.view.View;

import com.evremex.xsi.ui.SingleDigitBulkActivity;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class SingleDigitToggleListener implements View.OnClickListener {

    public final SingleDigitBulkActivity activity;
    public final int number;

    public SingleDigitToggleListener(SingleDigitBulkActivity singleDigitBulkActivity, int number) {
        this.activity = singleDigitBulkActivity;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        SingleDigitBulkActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Set selectedDigits = activity.selectedDigits;
        int number = this.number;
        // The digit is boxed to an Integer once, so contains, remove and add all test the same
        // value against the set's Integer elements.
        Integer valueOf = number;
        if (selectedDigits.contains(valueOf)) {
            selectedDigits.remove(valueOf);
        } else {
            selectedDigits.add(valueOf);
        }
        // Buttons are redrawn before totals are recomputed; both read the set, which has already
        // changed.
        activity.updateDigitButtons();
        activity.updateTotals();
    }
}
