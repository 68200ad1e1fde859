/*
 * Invoked with a tapped cell's pana; the selection lives only in the activity's selectedPanas.
 */
package app.coroutines;

import com.evremex.xsi.ui.GroupPanaActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Selects a tapped grid cell's pana, or deselects it when it was selected, and refreshes the totals.
public final class PanaCellToggleHandler extends Lambda<Unit> implements Function1<String, Unit> {
    public final GroupPanaActivity activity;

    public PanaCellToggleHandler(GroupPanaActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Unit invoke(String pana) {
        GroupPanaActivity activity = this.activity;
        // remove returns false when the pana was not selected, so one call both tests and
        // deselects; only in that case is the pana added.
        if (!activity.selectedPanas.remove(pana)) {
            activity.selectedPanas.add(pana);
        }
        int index = activity.panas.indexOf(pana);
        // Only the changed cell is redrawn; a pana missing from the current list redraws nothing,
        // but the totals are still updated.
        if (index >= 0) {
            activity.panaGridAdapter.notifyItemChanged(index);
        }
        activity.updateTotals();
        return Unit.INSTANCE;
    }
}
