package app.coroutines;

import androidx.recyclerview.widget.RecyclerView;

import com.evremex.xsi.ui.SPDPTPActivity;

import n5.Unit;
import w5.Function1;
import x5.Intrinsics;
import x5.Lambda;

// Removes a pana from the list, then refreshes the adapter and the totals.
public final class RemovePanaAction extends Lambda implements Function1 {
    public final SPDPTPActivity activity;

    public RemovePanaAction(SPDPTPActivity sPDPTPActivity) {
        super(1);
        this.activity = sPDPTPActivity;
    }

    public final Object invoke(Object obj) {
        
        PanaBid panaBid = (PanaBid) obj;
        Intrinsics.checkNotNullParameter(panaBid, "pana");
        this.activity.panaList.remove((Object) panaBid);
        // The list has already changed before this check, even when it then fails.
        RecyclerView.Adapter panaAdapter = this.activity.panaAdapter;
        if (panaAdapter != null) {
            panaAdapter.notifyDataSetChanged();
            // Totals are updated after the adapter so they count the shortened list.
            this.activity.updateTotals();
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("panaAdapter");
        return null;
    }
}
