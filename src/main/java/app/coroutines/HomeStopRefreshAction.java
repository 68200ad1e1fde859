/*
 * Kotlin-style no-argument function that turns off the home screen's pull-to-refresh spinner,
 * failing loudly if the refresh layout was never assigned.
 */
package app.coroutines;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evremex.xsi.ui.HomeActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** Stops the [SwipeRefreshLayout] spinner. */
public final class HomeStopRefreshAction extends Lambda<Unit> implements Function0<Unit> {
    public final HomeActivity home;

    public HomeStopRefreshAction(HomeActivity homeActivity) {
        super(0);
        this.home = homeActivity;
    }

    public final Unit invoke() {
        // The field is read at call time, so this action works only after the activity has set
        // swipeRefresh.
        SwipeRefreshLayout swipeRefreshLayout = this.home.swipeRefresh;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            return Unit.INSTANCE;
        }
        // The Kotlin helper throws, so the null return below is not reached.
        Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
        return null;
    }
}
