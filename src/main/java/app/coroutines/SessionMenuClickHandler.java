/*
 * Applies an Open or Close pick from the Motor session menu to MotorActivity. A session whose
 * active flag is false is refused with a toast. Otherwise currentSession is stored as "Open" or
 * "Close", the pill is redrawn and the timer is restarted. Every path returns true, so the click
 * counts as handled, unknown ids included.
 */
package app.coroutines;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.evremex.xsi.ui.MotorActivity;

/**
 * SP/DP Motor session menu (action 1): item 1 is Open and 2 is Close; a session that has closed is
 * refused with its closing time.
 */
public final class SessionMenuClickHandler implements PopupMenu.OnMenuItemClickListener {
    public final MotorActivity activity;
    public final int action;

    public SessionMenuClickHandler(MotorActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != 1 && itemId != 2) {
            return true;
        }
        boolean open = itemId == 1;
        if (open ? !activity.openSessionActive : !activity.closeSessionActive) {
            activity.showToast((open ? "Open" : "Close") + " session is closed. Closed at " + (open ? activity.openTime : activity.closeTime));
            return true;
        }
        activity.currentSession = open ? "Open" : "Close";
        activity.updateSessionPill();
        activity.restartTimer();
        return true;
    }
}
