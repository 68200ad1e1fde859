/*
 * Runnable that plays one of two entrance animations on the rates screen, chosen by index: the
 * info card fades, rises and scales in with overshoot, or the section label fades and slides in
 * from the left. It reads the views from the activity when run.
 */
package app.coroutines;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.evremex.xsi.ui.GameRatesActivity;

// Entrance animations: 0 animates the info card, any other index the section label.
public final class GameRatesRevealRunnable implements Runnable {
    public final int index;
    public final GameRatesActivity activity;

    public GameRatesRevealRunnable(GameRatesActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    
    /**
     * The views are read from the activity at run time, so they must be set on the activity before
     * this runs.
     */
    public void run() {
        switch (this.index) {
            // Info card: from invisible, 40 px below and 95% scale to its resting state over 500
            // ms.
            case 0:
                AnimatorSet cardSet = new AnimatorSet();
                ObjectAnimator alpha = ObjectAnimator.ofFloat(activity.cardInfo, "alpha", 0f, 1f);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(activity.cardInfo, "translationY", 40f, 0f);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(activity.cardInfo, "scaleX", 0.95f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(activity.cardInfo, "scaleY", 0.95f, 1f);
                
                cardSet.playTogether(alpha, translationY, scaleX, scaleY);
                cardSet.setDuration(500L);
                // Overshoot tension 1.3 makes the card pass full size and its resting position
                // briefly before settling.
                cardSet.setInterpolator(new OvershootInterpolator(1.3f));
                cardSet.start();
                break;
            // Every index other than 0 animates the label.
            default:
                AnimatorSet labelSet = new AnimatorSet();
                ObjectAnimator labelAlpha = ObjectAnimator.ofFloat(activity.tvSectionLabel, "alpha", 0f, 1f);
                // Starting at -40 px slides the label in from the left over 400 ms.
                ObjectAnimator labelTranslationX = ObjectAnimator.ofFloat(activity.tvSectionLabel, "translationX", -40f, 0f);
                
                labelSet.playTogether(labelAlpha, labelTranslationX);
                labelSet.setDuration(400L);
                // A factor of 1.5 slows the end of the slide more than the default factor of 1.0.
                labelSet.setInterpolator(new DecelerateInterpolator(1.5f));
                labelSet.start();
                break;
        }
    }
}
