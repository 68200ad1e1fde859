/*
 * Handles one of two toggle-style clicks, where value is the digit or item the click refers to.
 * Action 0 flips a digit on the double pana bulk screen, adds or removes that digit's panas from
 * the shared selection list, sorts the list and refreshes the buttons, text, adapter and totals.
 * Any other action passes value to the half sangam adapter's onDelete callback.
 */
package app.coroutines;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evremex.xsi.ui.DoublePanaBulkActivity;
import com.evremex.xsi.ui.HalfSangamActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class ToggleClickHandler implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final int value;

    /**
     * The arguments come in the order value, action, target, unlike ClickHandler.
     */
    public ToggleClickHandler(int value, int action, Object target) {
        this.value = value;
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                DoublePanaBulkActivity doublePanaBulkActivity = (DoublePanaBulkActivity) this.target;
                Intrinsics.checkNotNullParameter(doublePanaBulkActivity, "this$0");
                Set<Integer> selectedDigits = doublePanaBulkActivity.selectedDigits;
                // The state is read before any change, so the same tap either fully selects or
                // fully deselects the digit.
                boolean wasSelected = selectedDigits.contains(this.value);
                List emptyList = EmptyList.INSTANCE;
                Map<Integer, List<String>> panasByDigit = DoublePanaBulkActivity.DOUBLE_PANAS;
                ArrayList<String> selectedPanas = doublePanaBulkActivity.selectedPanas;
                // toggles the digit and adds or removes all of its panas
                if (wasSelected) {
                    selectedDigits.remove(this.value);
                    List<String> panas = panasByDigit.get(this.value);
                    // A digit missing from DOUBLE_PANAS falls back to the empty list, so nothing
                    // is removed. removeAll drops every copy of each of the digit's panas.
                    selectedPanas.removeAll(panas != null ? panas : emptyList);
                } else {
                    selectedDigits.add(this.value);
                    List<String> panas = panasByDigit.get(this.value);
                    // The contains check keeps a pana already in the list from being added twice.
                    for (String pana : panas != null ? panas : (List<String>) emptyList) {
                        if (!selectedPanas.contains(pana)) {
                            selectedPanas.add(pana);
                        }
                    }
                }
                // The list is sorted with StringComparator only when it holds two or more entries.
                if (selectedPanas.size() > 1) {
                    kotlin.collections.CollectionsKt.sortWith(selectedPanas, new StringComparator<>());
                }
                // The UI is refreshed in order: digit buttons, selected-digits text, the pana
                // list, then the screen's update() call.
                doublePanaBulkActivity.refreshDigitButtons();
                doublePanaBulkActivity.updateSelectedDigitsText();
                RecyclerView.Adapter panaAdapter = doublePanaBulkActivity.panaAdapter;
                if (panaAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("panaAdapter");
                    throw null;
                }
                panaAdapter.notifyDataSetChanged();
                doublePanaBulkActivity.update();
                return;
            default:
                HalfSangamActivity.BidsAdapter bidsAdapter = (HalfSangamActivity.BidsAdapter) this.target;
                Intrinsics.checkNotNullParameter(bidsAdapter, "this$0");
                // value is passed to onDelete unchanged; nothing here checks its range.
                bidsAdapter.onDelete.invoke(this.value);
                return;
        }
    }
}
