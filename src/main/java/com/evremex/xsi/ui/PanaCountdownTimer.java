/*
 * Drives the on-screen countdown for DoublePanaBulkActivity's selected session, ticking once per
 * second. Each tick writes the remaining time as HH:MM:SS into the activity's tvTimer. When time
 * runs out, it clears the matching availability flag on the activity. It then either moves an
 * expired Open session over to Close and restarts the countdown through startTimer, or shows a
 * toast and finishes the activity.
 */
package com.evremex.xsi.ui;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;

public final class PanaCountdownTimer extends CountDownTimer {
    /**
     * The activity whose fields the timer reads and writes; its tvTimer must be bound before the
     * first tick.
     */
    public final DoublePanaBulkActivity activity;

    @Override
    public final void onFinish() {
        TextView timerView = this.activity.tvTimer;
        if (timerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        timerView.setText("00:00:00");
        timerView = this.activity.tvTimer;
        if (timerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        timerView.setTextColor(-769226);
        // Any selectedSession other than "Open" is handled as Close, and Close ending leaves no
        // session, so the activity finishes.
        if (!Intrinsics.areEqual(this.activity.selectedSession, "Open")) {
            this.activity.closeSessionAvailable = false;
            this.activity.showToast("Close session closed! Market is now fully closed.");
            this.activity.finish();
            return;
        }
        this.activity.openSessionAvailable = false;
        // Move on to the close session if it is still running
        if (this.activity.closeSessionAvailable) {
            this.activity.selectedSession = "Close";
            this.activity.updateSessionPill();
            this.activity.startTimer();
            this.activity.showToast("Open session closed! Switched to Close session.");
            return;
        }
        this.activity.showToast("Market is now fully closed!");
        this.activity.finish();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Example: 3725000 ms is 3725 s, giving 1 h, then 125 s into the hour gives 2 min, and
        // 3725 % 60 gives 5 s, shown as "01:02:05"; integer division drops any partial second.
        long totalSeconds = millisUntilFinished / 1000;
        long secondsPerHour = 3600;
        long hours = totalSeconds / secondsPerHour;
        long secondsInHour = totalSeconds % secondsPerHour;
        long secondsPerMinute = 60;
        long minutes = secondsInHour / secondsPerMinute;
        // totalSeconds % 60 equals secondsInHour % 60, because 3600 is a multiple of 60.
        long seconds = totalSeconds % secondsPerMinute;
        TextView timerView = this.activity.tvTimer;
        if (timerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        String format = String.format("%02d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)}, 3));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        timerView.setText(format);
        // Last five minutes are shown in red
        if (totalSeconds < 300) {
            timerView = this.activity.tvTimer;
            if (timerView != null) {
                timerView.setTextColor(-769226);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
        }
        timerView = this.activity.tvTimer;
        if (timerView != null) {
            timerView.setTextColor(-5317);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
    }

    public PanaCountdownTimer(LongRef millisLeft, DoublePanaBulkActivity activity) {
        // The total comes from millisLeft, which startTimer only passes on when it is positive; ticks
        // come every 1000 ms.
        super(millisLeft.element, 1000L);
        this.activity = activity;
    }
}
