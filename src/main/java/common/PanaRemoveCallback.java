/*
 * The arity of 1 passed to Lambda lets Kotlin callers use it as a (String) -> Unit. Removal
 * precedes notifyDataSetChanged and update, so both redraw from the shortened selection. A pana
 * that is absent changes nothing but still triggers the refresh.
 */
package common;

import com.evremex.xsi.ui.DoublePanaBulkActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Removes a chip's pana from the selection, then refreshes the adapter and the totals.
public final class PanaRemoveCallback extends Lambda<Unit> implements Function1<String, Unit> {
    public final DoublePanaBulkActivity activity;

    public PanaRemoveCallback(DoublePanaBulkActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Unit invoke(String pana) {
        this.activity.selectedPanas.remove(pana);
        this.activity.panaAdapter.notifyDataSetChanged();
        this.activity.update();
        return Unit.INSTANCE;
    }
}
