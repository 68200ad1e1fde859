/*
 * Ticks once a second, writing the time left as HH:MM:SS into the activity's timer label. When it
 * ends, it moves the activity from the Open session to Close if Close is still available, and
 * otherwise closes the screen with a toast.
 */
package com.evremex.xsi.ui;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class SingleDigitBulkCountdownTimer extends CountDownTimer {

    public final SingleDigitBulkActivity activity;

    public SingleDigitBulkCountdownTimer(Ref.LongRef millisInFuture, SingleDigitBulkActivity activity) {
        // The duration is read from the reference only once, when the timer is constructed.
        super(millisInFuture.element, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // For example, 3,725,000 ms is 3725 s, which splits into 1 h, 2 min and 5 s and shows as
        // "01:02:05". Hours are not wrapped at 24.
        long seconds = millisUntilFinished / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long remainingSeconds = seconds % 60;
        TextView timerView = activity.tvTimer;
        if (timerView != null) {
            String format = String.format("%02d:%02d:%02d", Arrays.copyOf(new Object[]{hours, minutes, remainingSeconds}, 3));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            timerView.setText(format);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
    }

    @Override
    public final void onFinish() {
        TextView timerView = activity.tvTimer;
        if (timerView != null) {
            timerView.setText("00:00:00");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        if (Intrinsics.areEqual(activity.sessionState, "Open")) {
            activity.openSessionAvailable = false;
            if (activity.closeSessionAvailable) {
                activity.sessionState = "Close";
                activity.updateSessionPill();
                // Restarting cancels this finished timer and counts down toward closeTime, after
                // sessionState has already been switched to "Close".
                activity.startCountdown();
                activity.showToast("Open session closed! Switched to Close session.");
            } else {
                activity.showToast("Market is now fully closed!");
                activity.finish();
            }
        } else {
            activity.closeSessionAvailable = false;
            activity.showToast("Close session closed! Market is now fully closed.");
            // The end of the Close session always ends the screen, whatever the open flag says.
            activity.finish();
        }
    }
}
