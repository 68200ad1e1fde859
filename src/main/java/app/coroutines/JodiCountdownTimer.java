/*
 * Counts down from the millisecond value in a LongRef, ticking every second and writing HH:MM:SS
 * into the group jodi screen's timer text. The text turns to the error colour once under five
 * minutes remain. When the count ends it shows 00:00:00, shows a toast and closes the screen.
 */
package app.coroutines;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.evremex.xsi.R;
import com.evremex.xsi.ui.GroupJodiActivity;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class JodiCountdownTimer extends CountDownTimer {

    public final GroupJodiActivity activity;

    public JodiCountdownTimer(Ref.LongRef remainingRef, GroupJodiActivity groupJodiActivity) {
        // The start value is read once here, so later changes to remainingRef do not alter a
        // running timer.
        super(remainingRef.element, 1000L);
        this.activity = groupJodiActivity;
    }

    @Override
    public final void onFinish() {
        GroupJodiActivity activity = this.activity;
        TextView tvTimer = activity.tvTimer;
        if (tvTimer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        tvTimer.setText("00:00:00");
        TextView tvTimer2 = activity.tvTimer;
        if (tvTimer2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        tvTimer2.setTextColor(ContextCompat.getColor(activity, R.color.error));
        activity.showToast("Jodi betting is now closed!");
        // Closes the screen when time runs out, so no more jodi bets can be entered there.
        activity.finish();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division truncates; for example 3725400 ms gives 3725 s, then 1 h, 125 s of the
        // hour, 2 min and 5 s, which displays "01:02:05".
        long seconds = millisUntilFinished / 1000;
        // Hours are not capped at 24, so a start of 100 hours displays as "100:00:00".
        long hours = seconds / 3600;
        long secondsOfHour = seconds % 3600;
        long minutes = secondsOfHour / 60;
        long secs = seconds % 60;
        
        GroupJodiActivity activity = this.activity;
        TextView tvTimer = activity.tvTimer;
        if (tvTimer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        
        String timeString = String.format("%02d:%02d:%02d", hours, minutes, secs);
        Intrinsics.checkNotNullExpressionValue(timeString, "format(format, *args)");
        tvTimer.setText(timeString);
        
        // Below 300 seconds, that is under five minutes, the text uses the error colour.
        if (seconds < 300) {
            TextView tvTimer2 = activity.tvTimer;
            if (tvTimer2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
            tvTimer2.setTextColor(ContextCompat.getColor(activity, R.color.error));
        } else {
            TextView tvTimer3 = activity.tvTimer;
            if (tvTimer3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
            // Otherwise a fixed colour int is set, so the text leaves the warning colour if it is
            // above the threshold.
            tvTimer3.setTextColor(-5317);
        }
    }
}
