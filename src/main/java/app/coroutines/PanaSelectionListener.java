/*
 * One click listener class for two screens, picked by kind. Kind 0 hands its key to the full
 * sangam bids adapter's delete callback. Any other kind toggles a digit on the single pana bulk
 * screen, adding or removing that digit's group of panas in selectedPanas and keeping them sorted.
 * It then refreshes the tiles, the list and the totals.
 */
package app.coroutines;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evremex.xsi.ui.FullSangamActivity;
import com.evremex.xsi.ui.SinglePanaBulkActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class PanaSelectionListener implements View.OnClickListener {
    public final int key;
    public final Object owner;
    public final int kind;

    public PanaSelectionListener(int digit, int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.key = digit;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        int digit = this.key;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                FullSangamActivity.BidsAdapter adapter = (FullSangamActivity.BidsAdapter) owner;
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                adapter.onDeleteListener.invoke(Integer.valueOf(digit));
                return;
            default:
                SinglePanaBulkActivity activity = (SinglePanaBulkActivity) owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Set<Integer> selectedDigits = activity.selectedDigits;
                List emptyList = EmptyList.INSTANCE;
                ArrayList<String> selectedPanas = activity.selectedPanas;
                Map<Integer, List<String>> panaGroups = SinglePanaBulkActivity.panaGroups;
                // Deselecting removes every pana of the digit's group from the selection; a digit
                // with no entry in panaGroups only toggles itself.
                if (selectedDigits.contains(digit)) {
                    selectedDigits.remove(digit);
                    List<String> panasForDigit = panaGroups.get(digit);
                    if (panasForDigit == null) {
                        panasForDigit = emptyList;
                    }
                    selectedPanas.removeAll(panasForDigit);
                } else {
                    selectedDigits.add(digit);
                    List<String> panasToAdd = panaGroups.get(digit);
                    if (panasToAdd == null) {
                        panasToAdd = emptyList;
                    }
                    // Only panas not already selected are appended, so the list holds no
                    // duplicates.
                    for (String pana : panasToAdd) {
                        if (!selectedPanas.contains(pana)) {
                            selectedPanas.add(pana);
                        }
                    }
                }
                // Sorting is by plain string order, so for example 250, 120 becomes 120, 250;
                // lists of zero or one item are left alone.
                if (selectedPanas.size() > 1) {
                    CollectionsKt.sortWith(selectedPanas, new StringComparator());
                }
                activity.refreshDigitTiles();
                activity.updateSelectedDigits();
                RecyclerView.Adapter recyclerViewAdapter = activity.panaAdapter;
                // This check comes after the selection has already changed, so an uninitialized
                // panaAdapter throws with the new selection kept.
                if (recyclerViewAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("panaAdapter");
                    throw null;
                }
                recyclerViewAdapter.notifyDataSetChanged();
                activity.updateTotals();
                return;
        }
    }
}
