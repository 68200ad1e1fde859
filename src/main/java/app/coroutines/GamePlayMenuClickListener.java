/*
 * Dispatches a click on one card of the game-play menu to the activity, opening a game type with a
 * name, a numeric argument and a target class selected by the index. Full Sangam is checked
 * against the activity's disabled types first, and index 2 switches on the activity's
 * isGaliDisawar flag.
 */
package app.coroutines;

import android.content.Intent;
import android.view.View;

import com.evremex.xsi.ui.DoublePanaBulkActivity;
import com.evremex.xsi.ui.FullSangamActivity;
import com.evremex.xsi.ui.GamePlayActivity;
import com.evremex.xsi.ui.MotorActivity;
import com.evremex.xsi.ui.NotificationsActivity;
import com.evremex.xsi.ui.PannaActivity;
import com.evremex.xsi.ui.SingleDigitBulkActivity;

// Click handlers for the game type cards; the index selects the game type.
public final class GamePlayMenuClickListener implements View.OnClickListener {
    public final GamePlayActivity activity;
    public final int index;

    public GamePlayMenuClickListener(GamePlayActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public void onClick(View v) {
        GamePlayActivity activity = this.activity;
        // Mapping: 0 SP Motor, 1 Full Sangam, 2 Right Digit or Single Digit Bulk, 3 Single Panna,
        // 4 Double Pana Bulk, any other index notifications.
        switch (this.index) {
            case 0:
                GamePlayActivity.animateCardPress(v);
                activity.openGameType("SP Motor", 3, MotorActivity.class);
                break;
            case 1:
                // A disabled Full Sangam shows a closed message and skips the press animation.
                if (activity.isTypeDisabled("Full Sangam")) {
                    activity.showClosedToast("Full Sangam");
                } else {
                    GamePlayActivity.animateCardPress(v);
                    activity.openGameType("Full Sangam", 7, FullSangamActivity.class);
                }
                break;
            case 2:
                if (activity.isGaliDisawar) {
                    // Gali Disawar: Right Digit instead of Single Digit Bulk
                    GamePlayActivity.animateCardPress(v);
                    // This branch goes through the static openSingleDigit helper with the activity
                    // passed in, not openGameType, and does not check any disabled state.
                    GamePlayActivity.openSingleDigit(activity, "Right Digit", 9, false, true);
                } else {
                    GamePlayActivity.animateCardPress(v);
                    activity.openGameType("Single Digit Bulk", 1, SingleDigitBulkActivity.class);
                }
                break;
            case 3:
                GamePlayActivity.animateCardPress(v);
                activity.openGameType("Single Panna", 3, PannaActivity.class);
                break;
            case 4:
                GamePlayActivity.animateCardPress(v);
                activity.openGameType("Double Pana Bulk", 4, DoublePanaBulkActivity.class);
                break;
            default:
                // The notifications card starts its screen directly with no press animation and no
                // game-type arguments.
                activity.startActivity(new Intent(activity, NotificationsActivity.class));
                break;
        }
    }
}
