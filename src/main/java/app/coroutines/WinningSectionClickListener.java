/*
 * Handles several buttons on the winning screen, with action picking what happens. Actions 0 and 1
 * open sections 3 and 6, and action 2 resets to the hub. Any other value advances the calendar by
 * one day and redraws the date label.
 */
package app.coroutines;

import android.view.View;
import android.view.ViewGroup;

import com.evremex.xsi.ui.WinningActivity;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

public final class WinningSectionClickListener implements View.OnClickListener {

    public final int action;
    public final WinningActivity activity;

    public WinningSectionClickListener(WinningActivity winningActivity, int action) {
        this.action = action;
        this.activity = winningActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        final WinningActivity activity = this.activity;
        // Only 0, 1 and 2 have their own cases; every other value takes the date step.
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showSection(3);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showSection(6);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // currentSection is reset before the hub is shown, so the activity no longer
                // treats a section as open.
                activity.currentSection = 0;
                ViewGroup sectionContainer = activity.sectionContainer;
                // sectionContainer may be null here and is then skipped rather than raising an
                // error.
                if (sectionContainer != null) {
                    sectionContainer.removeAllViews();
                }
                activity.showHub();
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Moves the date forward one day before the label is redrawn.
                activity.calendar.add(Calendar.DATE, 1);
                // Calendar.add rolls over month and year ends, so the label shows the correct next
                // day even across a month boundary.
                activity.refreshDateLabel();
                return;
        }
    }
}
