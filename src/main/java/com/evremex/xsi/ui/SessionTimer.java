/*
 * Counts down the time left in the current market session, once per second, writing HH:MM:SS into
 * the activity's timer view and switching colour in the last five minutes. At the end it marks
 * that session inactive on the activity. An ending Open session hands off to a new Close countdown
 * when Close is still active; otherwise it shows a toast and finishes the screen.
 */
package com.evremex.xsi.ui;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Arrays;

public final class SessionTimer extends CountDownTimer {
   public final SinglePanaBulkActivity activity;

   @Override
   public final void onTick(long millisUntilFinished) {
      // Integer division drops partial seconds, e.g. 3,725,500 ms gives 3725 s, then 1 h, 2 min
      // and 5 s, shown as "01:02:05".
      long totalSeconds = millisUntilFinished / 1000L;
      long hours = totalSeconds / 3600L;
      long minutes = totalSeconds % 3600L / 60L;
      long seconds = totalSeconds % 60L;
      TextView timerView = this.activity.timerView;
      String text = String.format("%02d:%02d:%02d", Arrays.copyOf(new Object[]{hours, minutes, seconds}, 3));
      timerView.setText(text);
      int color;
      // Highlight the last five minutes
      if (totalSeconds < 300L) {
         color = -769226;
      } else {
         color = -5317;
      }
      this.activity.timerView.setTextColor(color);
   }

   @Override
   public final void onFinish() {
      SinglePanaBulkActivity screen = this.activity;
      screen.timerView.setText("00:00:00");
      screen.timerView.setTextColor(-769226);
      String message;
      if ("Open".equals(screen.sessionName)) {
         screen.openSessionActive = false;
         if (screen.closeSessionActive) {
            // sessionName must change before startCountdown, which picks closeTime only when the
            // name is not "Open".
            screen.sessionName = "Close";
            screen.updateSessionPill();
            screen.startCountdown();
            screen.showToast("Open session closed! Switched to Close session.");
            return;
         }

         message = "Market is now fully closed!";
      } else {
         screen.closeSessionActive = false;
         message = "Close session closed! Market is now fully closed.";
      }

      screen.showToast(message);
      screen.finish();
   }

   public SessionTimer(long millisInFuture, SinglePanaBulkActivity activity) {
      super(millisInFuture, 1000L);
      this.activity = activity;
   }
}
