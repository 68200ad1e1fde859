/*
 * Starts GamePlayActivity for one market with the game's id, name, open time and close time as
 * extras. The SessionState is fixed when the listener is built and is not read again on tap. A
 * card bound before a session changes therefore acts on its old state until it is bound again.
 */
package common;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.evremex.xsi.network.Game;
import com.evremex.xsi.ui.GamePlayActivity;
import com.evremex.xsi.ui.HomeActivity;

import app.coroutines.SessionState;

/**
 * A tap on a game card or its play button: a closed market only shows a toast, any other state
 * opens the game screen, limited to the close session once the open session has passed.
 */
public final class GameClickListener implements View.OnClickListener {
    public final SessionState state;
    public final HomeActivity activity;
    public final Game game;
    public final int kind;

    public GameClickListener(SessionState state, HomeActivity activity, Game game, int kind) {
        this.state = state;
        this.activity = activity;
        this.game = game;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (this.state == SessionState.Closed) {
            Toast.makeText(this.activity, "Betting is closed for today", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this.activity, GamePlayActivity.class);
        intent.putExtra("game_id", this.game.getId());
        intent.putExtra("game_name", this.game.getGameName());
        intent.putExtra("open_time", this.game.getOpenTime());
        intent.putExtra("close_time", this.game.getCloseTime());
        // True only for CloseSessionOnly; Open sends false, so the game screen offers both
        // sessions.
        intent.putExtra("close_session_only", this.state == SessionState.CloseSessionOnly);
        this.activity.startActivity(intent);
    }
}
