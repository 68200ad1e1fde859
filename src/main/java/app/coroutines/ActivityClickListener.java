/*
 * Handles three group pana buttons by kind; any kind other than 0 and 1 clears the selection.
 * Switching to Double Pana stores game type 4 first, then refreshes the type buttons, the pana
 * list and the totals in that order. Clearing redraws every grid cell because the whole selection
 * may change at once.
 */
package app.coroutines;

import android.view.View;

import com.evremex.xsi.ui.GroupPanaActivity;

/**
 * Group pana buttons: kind 0 is back, kind 1 picks the Double Pana grid, kind 2 clears the
 * selection.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final GroupPanaActivity activity;
    public final int kind;

    public ActivityClickListener(GroupPanaActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        GroupPanaActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.gameType = 4;
                activity.updateTypeButtons();
                activity.updatePanaList();
                activity.updateTotals();
                return;
            default:
                activity.selectedPanas.clear();
                activity.panaGridAdapter.notifyDataSetChanged();
                activity.updateTotals();
        }
    }
}
