package app.coroutines;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evremex.xsi.ui.HomeActivity;

import n5.Unit;
import w5.Function0;
import x5.Intrinsics;
import x5.Lambda;

/** Stops the [SwipeRefreshLayout] spinner. */
public final class HomeStopRefreshAction extends Lambda implements Function0 {
    public final HomeActivity home;

    public HomeStopRefreshAction(HomeActivity homeActivity) {
        super(0);
        this.home = homeActivity;
    }

    public final Object invoke() {
        SwipeRefreshLayout swipeRefreshLayout = this.home.swipeRefresh;
        if (swipeRefreshLayout != null) {
            // Only the spinner is stopped; nothing is reloaded here.
            swipeRefreshLayout.setRefreshing(false);
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
        return null;
    }
}
