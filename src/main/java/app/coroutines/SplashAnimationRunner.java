package app.coroutines;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.evremex.xsi.ui.SplashActivity;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Splash animation step. Kind 0 fades in the version text and the dots container, then chains kind
 * 1 to start the dot pulses.
 */
public final class SplashAnimationRunner implements Runnable {
    public final SplashActivity activity;
    public final int kind;

    public SplashAnimationRunner(SplashActivity splashActivity, int i) {
        this.kind = i;
        this.activity = splashActivity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        SplashActivity splashActivity = this.activity;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(splashActivity, "this$0");
                View view = splashActivity.tvVersion;
                // A null view means the lateinit field was never set; this throws rather than
                // returning.
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvVersion");
                    throw null;
                }
                view.animate().alpha(1.0f).setDuration(400L).start();
                View view2 = splashActivity.dotsContainer;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dotsContainer");
                    throw null;
                }
                // The dot pulses start only after the dots container has finished fading in.
                view2.animate().alpha(1.0f).setDuration(400L).withEndAction(new SplashAnimationRunner(splashActivity, 1)).start();
                return;
            default:
                Intrinsics.checkNotNullParameter(splashActivity, "this$0");
                int index = 0;
                // Each dot gets its own animator set. Index 0, 1 and 2 gives start delays of 0,
                // 250 and 500 ms, so the pulses are staggered.
                for (View view3 : CollectionsKt.listOf(new View[]{splashActivity.dot1, splashActivity.dot2, splashActivity.dot3})) {
                    int nextIndex = index + 1;
                    // Index overflow guard; with three views it is never reached.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    View view4 = view3;
                    long j = index * 250;
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view4, View.ALPHA, 0.3f, 1.0f).setDuration(400L);
                    // Each dot swings alpha 0.3 to 1.0 and scale 1.0 to 1.5 and back every 400 ms
                    // without end.
                    alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    alphaAnimator.setStartDelay(j);
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view4, View.SCALE_X, 1.0f, 1.5f).setDuration(400L);
                    scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    scaleXAnimator.setStartDelay(j);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view4, View.SCALE_Y, 1.0f, 1.5f).setDuration(400L);
                    scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    scaleYAnimator.setStartDelay(j);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(new Animator[]{alphaAnimator, scaleXAnimator, scaleYAnimator});
                    animatorSet.start();
                    index = nextIndex;
                }
                return;
        }
    }
}
