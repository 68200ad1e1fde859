/*
 * Drives the Jodi countdown label from a CountDownTimer that ticks every 1000 ms; the start length
 * is read from the LongRef once, at construction.
 */
package app.coroutines;

import android.os.CountDownTimer;

import com.evremex.xsi.ui.JodiActivity;

import kotlin.jvm.internal.Ref;

/**
 * Counts down to the open time once per second and closes JodiActivity when Jodi betting ends.
 */
public final class BettingCountDownTimer extends CountDownTimer {
    public final JodiActivity activity;

    public BettingCountDownTimer(Ref.LongRef longRef, JodiActivity jodiActivity) {
        super(longRef.element, 1000L);
        this.activity = jodiActivity;
    }

    @Override
    public final void onFinish() {
        // At the end the label is pinned to zero in the same color as the last-minutes warning
        // before the screen closes.
        activity.timerView.setText("00:00:00");
        activity.timerView.setTextColor(-769226);
        activity.showToast("Jodi betting is now closed!");
        activity.finish();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Whole seconds are split into hours, minutes and seconds: 3725000 ms gives 3725 s, shown
        // as 01:02:05.
        long seconds = millisUntilFinished / 1000;
        activity.timerView.setText(String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60));
        // the last five minutes are shown in red
        activity.timerView.setTextColor(seconds < 300 ? -769226 : -5317);
    }
}
