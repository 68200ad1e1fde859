/*
 * Kotlin-style one-argument function that removes a pana bid from the activity's selection, then
 * redraws the adapter and recomputes totals, in that order.
 */
package app.coroutines;

import androidx.recyclerview.widget.RecyclerView;

import com.evremex.xsi.ui.SPDPTPActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Removes a pana from the list, then refreshes the adapter and the totals.
public final class RemovePanaAction extends Lambda<Unit> implements Function1<PanaBid, Unit> {
    public final SPDPTPActivity activity;

    public RemovePanaAction(SPDPTPActivity sPDPTPActivity) {
        super(1);
        this.activity = sPDPTPActivity;
    }

    public final Unit invoke(PanaBid panaBid) {
        // A null pana throws before the list is touched.
        Intrinsics.checkNotNullParameter(panaBid, "pana");
        // Removal happens before the adapter check, so if the adapter is unassigned the list is
        // already changed when the exception is thrown.
        this.activity.selectedPanas.remove(panaBid);
        RecyclerView.Adapter panaAdapter = this.activity.panaAdapter;
        if (panaAdapter != null) {
            // A full data-set refresh is used because the removed item's position is not tracked
            // here.
            panaAdapter.notifyDataSetChanged();
            // Totals are recomputed after the adapter refresh and only when the adapter exists.
            this.activity.updateTotals();
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("panaAdapter");
        return null;
    }
}
