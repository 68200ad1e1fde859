/*
 * The int alpha widens to float, so only whole values reach setAlpha: 1 gives full opacity and 0
 * hides the view.
 */
package m0;

import android.view.View;

/** Sets a view to the given opacity once a reveal animation has ended. */
public final class ViewFadeRunnable implements Runnable {
    public final View view;
    public final int alpha;

    public ViewFadeRunnable(View view, int alpha) {
        this.view = view;
        this.alpha = alpha;
    }

    @Override
    public void run() {
        view.setAlpha(alpha);
    }
}
