/*
 * Handles the session popup of three bulk screens, choosing the screen by action and casting
 * target to it: 0 is double pana, 1 is single digit, and any other value is single pana. Each
 * branch refuses a session whose availability flag is false; otherwise it stores the session name
 * and restarts that screen's countdown. The refresh after that differs: double pana calls update,
 * single pana calls updateTotals, and single digit does neither. A target of the wrong type throws
 * ClassCastException.
 */
package app.coroutines;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.evremex.xsi.ui.DoublePanaBulkActivity;
import com.evremex.xsi.ui.SingleDigitBulkActivity;
import com.evremex.xsi.ui.SinglePanaBulkActivity;

/**
 * Open/Close session menus of the bulk screens. Item 1 is Open and 2 is Close; a session that has
 * closed is refused with its closing time.
 */
public final class PopupMenuItemClick implements PopupMenu.OnMenuItemClickListener {
    public final BaseLocalizedActivity target;
    public final int action;

    public PopupMenuItemClick(BaseLocalizedActivity target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Other ids are ignored, yet true still marks the click as handled, as every path here
        // does.
        if (itemId != 1 && itemId != 2) {
            return true;
        }
        boolean open = itemId == 1;
        switch (this.action) {
            case 0: {
                DoublePanaBulkActivity activity = (DoublePanaBulkActivity) this.target;
                if (open ? !activity.openSessionAvailable : !activity.closeSessionAvailable) {
                    // Worked example: Close tapped while closeSessionAvailable is false and
                    // closeTime is "15:30" shows "Close session is closed. Closed at 15:30" and
                    // leaves the session unchanged.
                    activity.showToast((open ? "Open" : "Close") + " session is closed. Closed at " + (open ? activity.openTime : activity.closeTime));
                    return true;
                }
                // Stored as "Open" or "Close" with a capital letter.
                activity.selectedSession = open ? "Open" : "Close";
                activity.updateSessionPill();
                activity.startTimer();
                activity.update();
                return true;
            }
            case 1: {
                SingleDigitBulkActivity activity = (SingleDigitBulkActivity) this.target;
                if (open ? !activity.openSessionAvailable : !activity.closeSessionAvailable) {
                    activity.showToast((open ? "Open" : "Close") + " session is closed. Closed at " + (open ? activity.openTime : activity.closeTime));
                    return true;
                }
                activity.sessionState = open ? "Open" : "Close";
                activity.updateSessionPill();
                activity.startCountdown();
                return true;
            }
            default: {
                SinglePanaBulkActivity activity = (SinglePanaBulkActivity) this.target;
                if (open ? !activity.openSessionActive : !activity.closeSessionActive) {
                    activity.showToast((open ? "Open" : "Close") + " session is closed. Closed at " + (open ? activity.openTime : activity.closeTime));
                    return true;
                }
                activity.sessionName = open ? "Open" : "Close";
                activity.updateSessionPill();
                activity.startCountdown();
                activity.updateTotals();
                return true;
            }
        }
    }
}
