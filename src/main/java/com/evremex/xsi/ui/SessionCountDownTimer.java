/*
 * Counts down to the current session's start time once per second on the activity's timer label,
 * formatted as hours, minutes and seconds. When it finishes, it marks that session over; leaving
 * the open session while close is still active switches to close, refreshes the pill and restarts
 * the countdown, and otherwise it shows a toast and finishes the activity.
 */
package com.evremex.xsi.ui;

import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evremex.xsi.R;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;

public final class SessionCountDownTimer extends CountDownTimer {
    public final GroupPanaActivity activity;

    @Override
    public final void onTick(long millisUntilFinished) {
        // Whole seconds are split into hours, minutes and seconds, e.g. 3,723,400 ms gives 3723 s,
        // shown as "01:02:03".
        long total = millisUntilFinished / 1000;
        long hours = total / 3600;
        long minutes = total % 3600 / 60;
        long secs = total % 60;
        TextView textView = this.activity.timerText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
        }
        Object[] args = new Object[]{hours, minutes, secs};
        String timerText = String.format("%02d:%02d:%02d", Arrays.copyOf(args, 3));
        Intrinsics.checkNotNullExpressionValue(timerText, "format(format, *args)");
        textView.setText(timerText);
        // Under five minutes left: show the timer in the error colour
        if (total < 300) {
            TextView urgentView = this.activity.timerText;
            if (urgentView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            }

            int errorColor = ContextCompat.getColor(this.activity, R.color.error);
            urgentView.setTextColor(errorColor);
        } else {
            TextView normalView = this.activity.timerText;
            if (normalView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            }

            normalView.setTextColor(-5317);
        }
    }

    @Override
    public final void onFinish() {
        TextView timerView = this.activity.timerText;
        if (timerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
        }

        timerView.setText("00:00:00");
        timerView = this.activity.timerText;
        if (timerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
        }

        timerView.setTextColor(ContextCompat.getColor(this.activity, R.color.error));
        String message;
        // The switch returns early so the screen stays open, and startCountdown then counts toward
        // closeTime.
        if (Intrinsics.areEqual(this.activity.sessionState, "open")) {
            this.activity.openSessionActive = false;
            if (this.activity.closeSessionActive) {
                this.activity.sessionState = "close";
                this.activity.updateSessionPill();
                this.activity.startCountdown();
                this.activity.showToast("Open session closed! Switched to Close session.");
                return;
            }
            message = "Market is now fully closed!";
        } else {
            this.activity.closeSessionActive = false;
            message = "Close session closed! Market is now fully closed.";
        }

        // Reached when no session remains: the toast is shown and the screen closes.
        this.activity.showToast(message);
        this.activity.finish();
    }

    public SessionCountDownTimer(LongRef millisLeft, GroupPanaActivity activity) {
        // Ticks every 1000 ms; the remaining time is read from the LongRef once, here.
        super(millisLeft.element, 1000L);
        this.activity = activity;
    }
}
