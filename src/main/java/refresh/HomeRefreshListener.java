/*
 * Starts four loads at once, and only the wallet load carries HomeStopRefreshAction. The spinner
 * therefore stops when the wallet is done, even if games, results or the badge are still loading.
 */
package refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evremex.xsi.ui.HomeActivity;

import app.coroutines.HomeStopRefreshAction;

/**
 * Pull to refresh on home: reloads the wallet (its end stops the spinner), the markets, their
 * results and the unread badge.
 */
public final class HomeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final HomeActivity activity;

    public HomeRefreshListener(int kind, HomeActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        this.activity.loadWallet(new HomeStopRefreshAction(this.activity), 0);
        this.activity.loadGames(0);
        this.activity.loadResults(0);
        this.activity.loadNotificationCount(0);
    }
}
