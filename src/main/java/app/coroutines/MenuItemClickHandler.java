/*
 * Handles session choices from popup menus on three betting screens: action picks the screen, and
 * the menu item id picks the session, 1 for Open and 2 for Close. On the group pana and panna
 * screens, choosing a session whose active flag is false shows a toast with that session's closing
 * time. Otherwise the screen's session value is set, its display is refreshed and its countdown
 * restarted. The half sangam screen only checks whether the Open session is open, before handling
 * either item. Every path returns true, so the click is always consumed, even for unknown ids.
 */
package app.coroutines;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.evremex.xsi.ui.GroupPanaActivity;
import com.evremex.xsi.ui.HalfSangamActivity;
import com.evremex.xsi.ui.PannaActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MenuItemClickHandler implements PopupMenu.OnMenuItemClickListener {
    public final int action;
    public final BaseLocalizedActivity target;

    /**
     * target is held as BaseLocalizedActivity, and each branch downcasts it to its own screen
     * type.
     */
    public MenuItemClickHandler(BaseLocalizedActivity baseLocalizedActivity, int action) {
        this.action = action;
        this.target = baseLocalizedActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.action) {
            case 0:
                GroupPanaActivity groupPanaActivity = (GroupPanaActivity) this.target;
                Intrinsics.checkNotNullParameter(groupPanaActivity, "this$0");
                int itemId = menuItem.getItemId();
                // Ids other than 1 and 2 are consumed with no change.
                if (itemId != 1) {
                    if (itemId != 2) {
                        return true;
                    }
                    if (!groupPanaActivity.closeSessionActive) {
                        groupPanaActivity.showToast("Close session is closed. Closed at " + groupPanaActivity.closeTime);
                        return true;
                    }
                    // This screen stores the session in lowercase, "open" or "close", while the
                    // panna branch uses "Open" or "Close".
                    groupPanaActivity.sessionState = "close";
                    groupPanaActivity.updateSessionPill();
                    // The session pill is updated before the countdown restarts, so the pill
                    // already shows the new session when counting starts again.
                    groupPanaActivity.startCountdown();
                    return true;
                } else if (!groupPanaActivity.openSessionActive) {
                    groupPanaActivity.showToast("Open session is closed. Closed at " + groupPanaActivity.openTime);
                    return true;
                } else {
                    groupPanaActivity.sessionState = "open";
                    groupPanaActivity.updateSessionPill();
                    groupPanaActivity.startCountdown();
                    return true;
                }
            case 1:
                HalfSangamActivity halfSangamActivity = (HalfSangamActivity) this.target;
                Intrinsics.checkNotNullParameter(halfSangamActivity, "this$0");
                Intrinsics.checkNotNullParameter(menuItem, "item");
                // Both items go through the same Open-session check; when it fails, neither
                // showSession call runs, whatever item was chosen.
                if (!halfSangamActivity.isSessionOpen("Open")) {
                    Toast.makeText(halfSangamActivity, "Half Sangam betting is closed", Toast.LENGTH_SHORT).show();
                } else {
                    int halfSangamItemId = menuItem.getItemId();
                    if (halfSangamItemId != 1) {
                        if (halfSangamItemId == 2) {
                            halfSangamActivity.showSession("Close");
                        }
                    } else {
                        halfSangamActivity.showSession("Open");
                    }
                }
                return true;
            default:
                PannaActivity pannaActivity = (PannaActivity) this.target;
                Intrinsics.checkNotNullParameter(pannaActivity, "this$0");
                // The session starts as "Close" and becomes "Open" only for item 1. Item 2 keeps
                // the default once its active check passes.
                String session = "Close";
                int pannaItemId = menuItem.getItemId();
                if (pannaItemId != 1) {
                    if (pannaItemId != 2) {
                        return true;
                    }
                    if (!pannaActivity.closeSessionActive) {
                        pannaActivity.showToast("Close session is closed. Closed at " + pannaActivity.closeTime);
                        return true;
                    }
                } else {
                    if (!pannaActivity.openSessionActive) {
                        pannaActivity.showToast("Open session is closed. Closed at " + pannaActivity.openTime);
                        return true;
                    }
                    session = "Open";
                }
                // The order is: set the type, update the session display, rebuild the pana list
                // for the new session, then restart the countdown.
                pannaActivity.sessionType = session;
                pannaActivity.updateSessionState();
                pannaActivity.refreshPanaList();
                pannaActivity.startCountdown();
                return true;
        }
    }
}
