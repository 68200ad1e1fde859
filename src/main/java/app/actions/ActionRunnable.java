/*
 * Runs one of two short UI steps chosen by kind and casts target to the type that step needs; any
 * other kind does nothing. A target of the wrong type for its kind throws ClassCastException.
 */
package app.actions;

import android.view.View;

import com.evremex.xsi.ui.ChartActivity;

/**
 * Small deferred steps posted to the main thread; the kind picks the step and the target it acts
 * on.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // The chosen UPI card has popped up: scale it back to its normal size.
            case 7:
                ((View) this.target).animate().scaleX(1f).scaleY(1f).setDuration(100L).start();
                return;
            // The chart page has loaded and been restyled: hide the progress bar, show the page.
            case 10:
                // Both visibility changes happen in this one run, so the bar and the page are
                // never left showing together after it.
                ChartActivity activity = (ChartActivity) this.target;
                activity.progressBar.setVisibility(View.GONE);
                activity.webView.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }
}
