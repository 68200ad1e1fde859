/*
 * Counts down the time left for bulk jodi betting on a JodiBulkActivity, writing
 * hours:minutes:seconds to its timer view once a second. At zero it shows 00:00:00, shows a
 * closing toast and finishes the activity, so no further jodi can be added. The starting length is
 * read from the LongRef once, at construction, so later changes to that ref do not affect a
 * running timer.
 */
package app.coroutines;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.evremex.xsi.ui.JodiBulkActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class BulkCountdownTimer extends CountDownTimer {
    public final JodiBulkActivity activity;

    public BulkCountdownTimer(Ref.LongRef millisLeft, JodiBulkActivity jodiBulkActivity) {
        // An interval of 1000 ms gives one onTick call per second.
        super(millisLeft.element, 1000L);
        this.activity = jodiBulkActivity;
    }

    @Override
    public final void onFinish() {
        JodiBulkActivity jodiBulkActivity = this.activity;
        TextView timerView = jodiBulkActivity.tvTimer;
        if (timerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        // The final text is written directly, because the last onTick can fire with up to a second
        // still remaining.
        timerView.setText("00:00:00");
        timerView = jodiBulkActivity.tvTimer;
        if (timerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        // This is the same colour value that onTick uses below 300 seconds.
        timerView.setTextColor(-769226);
        jodiBulkActivity.showToast("Jodi betting is now closed!");
        jodiBulkActivity.finish();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Example: 3,725,400 ms gives 3725 s, so 1 h, 125 % 3600 / 60 = 2 min and 5 s, shown as
        // "01:02:05". Integer division truncates, so 999 ms shows as 00:00:00. %02d is only a
        // minimum width, so more than 99 hours prints three digits.
        long seconds = millisUntilFinished / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        JodiBulkActivity jodiBulkActivity = this.activity;
        TextView timerView = jodiBulkActivity.tvTimer;
        if (timerView != null) {
            timerView.setText(String.format("%02d:%02d:%02d", hours, minutes, secs));
            // the last five minutes are shown in red
            if (seconds < 300) {
                timerView = jodiBulkActivity.tvTimer;
                if (timerView != null) {
                    timerView.setTextColor(-769226);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
            // At 300 seconds or more the colour is set again on every tick, not just once.
            timerView = jodiBulkActivity.tvTimer;
            if (timerView != null) {
                timerView.setTextColor(-5317);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        // Reached only when tvTimer was never assigned.
        Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
        throw null;
    }
}
