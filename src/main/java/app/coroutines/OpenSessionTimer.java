/*
 * Countdown for the open session on the full sangam screen. It writes the remaining time into
 * tvTimer each second as hours, minutes and seconds. When it runs out it shows 00:00:00, shows a
 * closing toast and finishes the activity.
 */
package app.coroutines;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.evremex.xsi.ui.FullSangamActivity;

public final class OpenSessionTimer extends CountDownTimer {
    public final FullSangamActivity activity;

    public OpenSessionTimer(long millisInFuture, FullSangamActivity fullSangamActivity) {
        super(millisInFuture, 1000);
        this.activity = fullSangamActivity;
    }

    @Override
    public final void onFinish() {
        FullSangamActivity fullSangamActivity = this.activity;
        fullSangamActivity.tvTimer.setText("00:00:00");
        fullSangamActivity.tvTimer.setTextColor(-769226);
        Toast.makeText(fullSangamActivity, "Open session closed! Full Sangam is no longer available.", Toast.LENGTH_LONG).show();
        fullSangamActivity.finish();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Example: 3,725,000 ms left gives 1 hour, then a remainder of 125,000 ms that makes 2
        // minutes and 5 seconds, shown as 01:02:05; hours are not wrapped, so 25 hours shows as
        // 25:00:00.
        long hours = millisUntilFinished / 3600000;
        long minuteMillis = 60000;
        long minutes = (millisUntilFinished % 3600000) / minuteMillis;
        long secs = (millisUntilFinished % minuteMillis) / 1000;
        FullSangamActivity fullSangamActivity = this.activity;
        fullSangamActivity.tvTimer.setText(String.format("%02d:%02d:%02d", new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(secs)}));
        // Red in the last five minutes, otherwise the normal timer colour
        if (millisUntilFinished < 300000) {
            fullSangamActivity.tvTimer.setTextColor(-769226);
        } else {
            fullSangamActivity.tvTimer.setTextColor(-5317);
        }
    }
}
