/*
 * Handles three group pana controls by kind, and any kind other than 0 and 1 acts as submit. The
 * session menu adds items 1 and 2, enables them from the activity's open and close flags, and
 * hands picks to MenuItemClickHandler with action 0. Submit checks, in this order, that the
 * session has not ended, that panas are selected, that points are a positive whole number and that
 * a mobile number is saved. It then launches submitBids in the activity's lifecycle scope.
 */
package app.coroutines;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.lifecycle.LifecycleOwnerKt;

import com.evremex.xsi.ui.GroupPanaActivity;

import java.time.LocalTime;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Group pana controls: kind 0 opens the Open/Close menu of the session pill, kind 1 picks the
 * Triple Pana grid, kind 2 submits the selected panas.
 */
public final class SessionPillClickListener implements View.OnClickListener {
    public final GroupPanaActivity activity;
    public final int kind;

    public SessionPillClickListener(GroupPanaActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        GroupPanaActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // Menu ids 1 and 2 stand for Open and Close; no menu when only Open is allowed.
                if (!activity.forceOpenOnly) {
                    PopupMenu popupMenu = new PopupMenu(activity, view);
                    MenuItem openItem = popupMenu.getMenu().add(0, 1, 0, "Open");
                    MenuItem closeItem = popupMenu.getMenu().add(0, 2, 0, "Close");
                    // Items stay in the menu when a session is over, but disabled so they can't be
                    // picked.
                    openItem.setEnabled(activity.openSessionActive);
                    closeItem.setEnabled(activity.closeSessionActive);
                    popupMenu.setOnMenuItemClickListener(new MenuItemClickHandler(activity, 0));
                    popupMenu.show();
                }
                return;
            case 1:
                activity.gameType = 5;
                activity.updateTypeButtons();
                activity.updatePanaList();
                activity.updateTotals();
                return;
            default:
                // A sessionState equal to "open" ends at openTime; any other value uses closeTime.
                String endText = "open".equals(activity.sessionState) ? activity.openTime : activity.closeTime;
                LocalTime endTime = activity.parseTime(endText);
                // A session counts as closed once now reaches the end: with an end of 15:00,
                // exactly 15:00 is refused and 14:59 passes. A null from parseTime skips this
                // check.
                if (endTime != null && !LocalTime.now().isBefore(endTime)) {
                    activity.showToast(("open".equals(activity.sessionState) ? "Open" : "Close") + " session is closed! Closed at " + endText);
                    return;
                }
                if (activity.selectedPanas.isEmpty()) {
                    activity.showToast("Please select at least one pana");
                    return;
                }
                // Surrounding spaces are trimmed, so " 50 " gives 50, while "0", "-5" or "abc" are
                // refused.
                Integer points = StringsKt.toIntOrNull(StringsKt.trim(activity.pointsInput.getText().toString()).toString());
                if (points == null || points <= 0) {
                    activity.showToast("Please enter valid points");
                    return;
                }
                String mobile = activity.prefManager.getMobile();
                String trimmedMobile = mobile != null ? StringsKt.trim(mobile).toString() : "";
                if (trimmedMobile.length() == 0) {
                    activity.showToast("Missing user mobile, please re-login");
                    return;
                }
                int amount = points;
                // The lifecycle scope cancels the submission if the activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> SubmitGroupPanaBidsKt.submitBids(activity, amount, trimmedMobile, continuation));
        }
    }
}
