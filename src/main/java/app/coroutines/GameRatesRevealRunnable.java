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

    
    public void run() {
        switch (this.index) {
            // The info card fades in from 40 px low and 95% size, with overshoot 1.3 over 500 ms.
            case 0:
                AnimatorSet set = new AnimatorSet();
                ObjectAnimator alpha = ObjectAnimator.ofFloat(activity.cardInfo, "alpha", 0f, 1f);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(activity.cardInfo, "translationY", 40f, 0f);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(activity.cardInfo, "scaleX", 0.95f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(activity.cardInfo, "scaleY", 0.95f, 1f);
                
                set.playTogether(alpha, translationY, scaleX, scaleY);
                set.setDuration(500L);
                set.setInterpolator(new OvershootInterpolator(1.3f));
                set.start();
                break;
            // The label slides in from 40 px to the left with no scaling, decelerating over 400
            // ms.
            default:
                AnimatorSet set2 = new AnimatorSet();
                ObjectAnimator labelAlpha = ObjectAnimator.ofFloat(activity.tvSectionLabel, "alpha", 0f, 1f);
                ObjectAnimator labelTranslationX = ObjectAnimator.ofFloat(activity.tvSectionLabel, "translationX", -40f, 0f);
                
                set2.playTogether(labelAlpha, labelTranslationX);
                set2.setDuration(400L);
                set2.setInterpolator(new DecelerateInterpolator(1.5f));
                set2.start();
                break;
        }
    }
}
