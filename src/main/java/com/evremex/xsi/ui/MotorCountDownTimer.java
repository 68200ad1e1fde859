/*
 * Counts down to the current session's cutoff for MotorActivity and writes the remaining time to
 * the activity's tvTimer each second. It reads and writes the activity's session fields directly.
 * When time runs out, it ends the current session and either moves to the close session through
 * updateSessionPill and restartTimer, or finishes the screen. Each access to tvTimer checks that
 * the field is set and throws an uninitialized-property exception if not, so the timer must run
 * only after the activity has bound its views.
 */
package com.evremex.xsi.ui;

import android.os.CountDownTimer;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class MotorCountDownTimer extends CountDownTimer {
    public final MotorActivity activity;

    /**
     * Ticks arrive every 1000 ms over the remaining time computed by the activity.
     */
    public MotorCountDownTimer(Ref.LongRef millis, MotorActivity activity) {
        // Only the value held in the LongRef at construction is read; later changes to that ref do
        // not affect this timer.
        super(millis.element, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        TextView tvTimer = this.activity.tvTimer;
        if (tvTimer == null) {
            // This call always throws, so the throw null after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        tvTimer.setText("00:00:00");
        tvTimer = this.activity.tvTimer;
        if (tvTimer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        // The same colour that onTick uses once fewer than 300 s remain.
        tvTimer.setTextColor(-769226);
        String message;
        // When the open session ends and the close session is still active, the countdown restarts
        // toward the close time. Otherwise the screen closes.
        if (Intrinsics.areEqual(this.activity.currentSession, "Open")) {
            // The open flag is cleared before the close check, so the activity sees the open
            // session as over even when the countdown switches to close.
            this.activity.openSessionActive = false;
            if (this.activity.closeSessionActive) {
                this.activity.currentSession = "Close";
                this.activity.updateSessionPill();
                // currentSession is already "Close" when restartTimer runs, so whatever it
                // computes is based on the close session.
                this.activity.restartTimer();
                this.activity.showToast("Open session closed! Switched to Close session.");
            } else {
                message = "Market is now fully closed!";
                this.activity.showToast(message);
                this.activity.finish();
            }
        } else {
            // When the close session ends, the market is over, so the screen always closes.
            this.activity.closeSessionActive = false;
            // Any currentSession value other than "Open", null included, lands in this branch.
            message = "Close session closed! Market is now fully closed.";
            this.activity.showToast(message);
            this.activity.finish();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Example: 3725000 ms is 3725 s, which shows as 01:02:05. Hours are not wrapped at 24.
        long seconds = millisUntilFinished / 1000;
        // Each part comes from the truncated seconds count, so 59999 ms shows 00:00:59 and the
        // last partial second shows 00:00:00 until onFinish.
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long remainingSeconds = seconds % 60;
        TextView tvTimer = this.activity.tvTimer;
        if (tvTimer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        String timeText = String.format("%02d:%02d:%02d", new Object[]{hours, minutes, remainingSeconds});
        Intrinsics.checkNotNullExpressionValue(timeText, "format(format, *args)");
        tvTimer.setText(timeText);
        // The colour changes once less than 300 s (five minutes) remain.
        if (seconds < 300) {
            tvTimer = this.activity.tvTimer;
            if (tvTimer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
            // The expiry colour again, marking the last five minutes.
            tvTimer.setTextColor(-769226);
        } else {
            tvTimer = this.activity.tvTimer;
            if (tvTimer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
            // The normal colour for five minutes or more remaining.
            tvTimer.setTextColor(-5317);
        }
    }
}
