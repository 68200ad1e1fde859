/*
 * As a Runnable it can run after the screen has started closing, so the activity's state is
 * checked at run time. The same AnimatorSet is restarted on each run.
 */
package e0;

import android.animation.AnimatorSet;

import com.evremex.xsi.ui.HomeActivity;

/**
 * Plays the "Add Money" icon bounce again, unless the home screen is going away.
 */
public final class HomeRevealAction implements Runnable {
    public final HomeActivity activity;
    public final int kind;
    public final AnimatorSet set;

    public HomeRevealAction(HomeActivity activity, int kind, AnimatorSet set) {
        this.activity = activity;
        this.kind = kind;
        this.set = set;
    }

    @Override
    public final void run() {
        if (this.activity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }
        this.set.start();
    }
}
