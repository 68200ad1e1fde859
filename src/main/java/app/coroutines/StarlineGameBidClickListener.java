/*
 * Click listener for one starline game row that passes the game to the adapter's listener only
 * when the row was built as unlocked.
 */
package app.coroutines;

import android.view.View;

import com.evremex.xsi.network.Game;
import com.evremex.xsi.ui.MainStarlineActivity;

import kotlin.jvm.internal.Intrinsics;

/** Forwards a click on a starline game to the adapter's listener unless the game is locked. */
public final class StarlineGameBidClickListener implements View.OnClickListener {
    /**
     * Captured once when the listener is created; a later lock change takes effect only once a new
     * listener is built.
     */
    public final boolean locked;
    public final MainStarlineActivity.StarlineGameAdapter owner;
    public final Game game;

    public StarlineGameBidClickListener(boolean locked, MainStarlineActivity.StarlineGameAdapter starlineGameAdapter, Game game) {
        this.locked = locked;
        this.owner = starlineGameAdapter;
        this.game = game;
    }

    public final void onClick(View view) {
        // Both captured references are checked for null on each click and throw if missing.
        Intrinsics.checkNotNullParameter(this.owner, "this$0");
        Intrinsics.checkNotNullParameter(this.game, "$game");
        if (!this.locked) {
            // The adapter's listener is read at click time.
            this.owner.listener.onGameClick(this.game);
        }
    }
}
