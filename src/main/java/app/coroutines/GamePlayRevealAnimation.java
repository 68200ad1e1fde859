/*
 * Runnable that plays a one-shot entrance animation on a single card view and then posts a
 * follow-up runnable for that view once the animation's duration has elapsed.
 */
package app.coroutines;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.evremex.xsi.ui.GamePlayActivity;

import m0.ViewFadeRunnable;

// Fades, lifts and scales a card into view.
public final class GamePlayRevealAnimation implements Runnable {
    public final GamePlayActivity activity;
    public final View child;

    public GamePlayRevealAnimation(GamePlayActivity activity, View child, int delay) {
        this.activity = activity;
        this.child = child;
    }

    /**
     * Each run builds a new AnimatorSet, so running it twice restarts the entrance from its start
     * values.
     */
    public void run() {
        View child = this.child;
        
        AnimatorSet animatorSet = new AnimatorSet();
        // Explicit start values mean the view jumps to invisible, 50 px lower and 85% scale when
        // the set starts, whatever its state was.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(child, "alpha", 0.0f, 1.0f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(child, "translationY", 50.0f, 0.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(child, "scaleX", 0.85f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(child, "scaleY", 0.85f, 1.0f);
        
        animatorSet.playTogether(alpha, translationY, scaleX, scaleY);
        animatorSet.setDuration(450L);
        // With overshoot tension 1.2 the lift and scale pass their end values briefly before
        // settling at 0 and 1.0 after 450 ms.
        animatorSet.setInterpolator(new OvershootInterpolator(1.2f));
        animatorSet.start();
        
        // The delay equals the set's 450 ms duration, so the follow-up is posted to the main
        // thread to run after the entrance would have finished.
        new Handler(Looper.getMainLooper()).postDelayed(new ViewFadeRunnable(child, 1), 450);
    }
}
