package app.coroutines;

import android.view.View;

import com.evremex.xsi.ui.GroupPanaActivity;

/**
 * Group pana buttons: kind 0 picks the Single Pana grid, kind 1 selects every pana of the grid.
 */
public final class TypeSelectListener implements View.OnClickListener {
    public final GroupPanaActivity activity;
    public final int kind;

    public TypeSelectListener(GroupPanaActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        GroupPanaActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.gameType = 3;
                activity.updateTypeButtons();
                activity.updatePanaList();
                activity.updateTotals();
                return;
            default:
                activity.selectedPanas.addAll(activity.panas);
                activity.panaGridAdapter.notifyDataSetChanged();
                activity.updateTotals();
        }
    }
}
