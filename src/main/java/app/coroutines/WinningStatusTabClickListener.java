/*
 * Handles a click on one of the winning screen's status tabs by calling the shared tabClick
 * function with that tab's TextView and its label. Action 0 passes tabAll with "All", and any
 * other value passes tabLost with "Lost". Either tab view throws if it was not initialised before
 * the click.
 */
package app.coroutines;

import android.view.View;
import android.widget.TextView;

import com.evremex.xsi.ui.WinningActivity;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class WinningStatusTabClickListener implements View.OnClickListener {

    public final int action;
    /**
     * Callback shared by the tabs, taking the tab view and the label; this listener holds no
     * selection state of its own.
     */
    public final Function2 tabClick;
    public final WinningActivity activity;

    /**
     * Parameters come as tabClick, activity, action, which differs from the field order.
     */
    public WinningStatusTabClickListener(Function2 tabClick, WinningActivity winningActivity, int action) {
        this.action = action;
        this.tabClick = tabClick;
        this.activity = winningActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        final WinningActivity activity = this.activity;
        final Function2 tabClick = this.tabClick;
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(tabClick, "$tabClick");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                TextView tabAll = activity.tabAll;
                if (tabAll == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tabAll");
                    throw null;
                }
                // The view is passed with its label, so one callback can handle both the tab's
                // look and the matching status.
                tabClick.invoke(tabAll, "All");
                return;
            // Every action except 0 lands here, so only the All and Lost tabs can be reached
            // through this listener.
            default:
                Intrinsics.checkNotNullParameter(tabClick, "$tabClick");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                TextView tabLost = activity.tabLost;
                if (tabLost == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tabLost");
                    throw null;
                }
                tabClick.invoke(tabLost, "Lost");
                return;
        }
    }
}
