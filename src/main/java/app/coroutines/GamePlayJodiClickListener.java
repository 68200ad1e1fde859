/*
 * Dispatches a click on one card of the game-play screen to the activity, opening a game type
 * screen with a name, a numeric argument and a target activity class chosen by the index. Types
 * the activity reports as disabled show a closed message instead of opening.
 */
package app.coroutines;

import android.view.View;

import com.evremex.xsi.ui.GamePlayActivity;
import com.evremex.xsi.ui.GroupJodiActivity;
import com.evremex.xsi.ui.JodiActivity;
import com.evremex.xsi.ui.MotorActivity;
import com.evremex.xsi.ui.PannaActivity;
import com.evremex.xsi.ui.SinglePanaBulkActivity;

// Click handlers for the game type cards; the index selects the game type.
public final class GamePlayJodiClickListener implements View.OnClickListener {
    public final GamePlayActivity activity;
    public final int index;

    public GamePlayJodiClickListener(GamePlayActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    
    public void onClick(View v) {
        GamePlayActivity activity = this.activity;
        // Mapping: 0 DP Motor, 1 Group Jodi, 2 Jodi, 3 Single Pana Bulk, and every other index,
        // including negatives, Triple Panna.
        switch (this.index) {
            case 0:
                GamePlayActivity.animateCardPress(v);
                activity.openGameType("DP Motor", 4, MotorActivity.class);
                break;
            case 1:
                // For a disabled type the press animation is skipped as well, so the card gives no
                // press feedback, only the message.
                if (activity.isTypeDisabled("Group Jodi")) {
                    activity.showClosedToast("Group Jodi");
                } else {
                    GamePlayActivity.animateCardPress(v);
                    activity.openGameType("Group Jodi", 2, GroupJodiActivity.class);
                }
                break;
            case 2:
                if (activity.isTypeDisabled("Jodi")) {
                    activity.showClosedToast("Jodi");
                } else {
                    GamePlayActivity.animateCardPress(v);
                    // The numeric argument depends on the activity flag: with isGaliDisawar true
                    // Jodi opens with 10, otherwise with 2.
                    activity.openGameType("Jodi", activity.isGaliDisawar ? 10 : 2, JodiActivity.class);
                }
                break;
            case 3:
                GamePlayActivity.animateCardPress(v);
                activity.openGameType("Single Pana Bulk", 3, SinglePanaBulkActivity.class);
                break;
            // Indexes 0 and 3 check no disabled state, and neither does this default.
            default:
                GamePlayActivity.animateCardPress(v);
                activity.openGameType("Triple Panna", 5, PannaActivity.class);
                break;
        }
    }
}
