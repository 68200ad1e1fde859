/*
 * Called with a chip's pana; removing one that is not selected changes nothing, yet the adapter
 * and the totals are still refreshed.
 */
package app.coroutines;

import com.evremex.xsi.ui.SinglePanaBulkActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Removes a chip's pana from the selection, then refreshes the adapter and the totals.
public final class PanaRemoveCallback extends Lambda<Unit> implements Function1<String, Unit> {
    public final SinglePanaBulkActivity activity;

    public PanaRemoveCallback(SinglePanaBulkActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Unit invoke(String pana) {
        this.activity.selectedPanas.remove(pana);
        // notifyDataSetChanged rebinds every chip, since the removed chip's position is not
        // tracked.
        this.activity.panaAdapter.notifyDataSetChanged();
        this.activity.updateTotals();
        return Unit.INSTANCE;
    }
}
