/*
 * Two steps of the splash screen animation in one Runnable, chosen by kind. Kind 0 fades the
 * version text and the dots container to full opacity over 400 ms. When the container fade ends,
 * it runs a kind 1 runner, which starts an endless pulse on the three dots. The dots therefore
 * only begin pulsing once they are visible.
 */
package app.coroutines;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.evremex.xsi.ui.SplashActivity;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class SplashAnimationRunner implements Runnable {
    public final SplashActivity activity;
    public final int kind;

    public SplashAnimationRunner(SplashActivity splashActivity, int kind) {
        this.kind = kind;
        this.activity = splashActivity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        SplashActivity splashActivity = this.activity;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(splashActivity, "this$0");
                View tvVersion = splashActivity.tvVersion;
                // tvVersion and dotsContainer are late-initialised; if either is unset an
                // UninitializedPropertyAccessException is thrown, and for dotsContainer that
                // happens after the version fade has already started.
                if (tvVersion == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvVersion");
                    throw null;
                }
                tvVersion.animate().alpha(1.0f).setDuration(400L).start();
                View dotsContainer = splashActivity.dotsContainer;
                if (dotsContainer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dotsContainer");
                    throw null;
                }
                // withEndAction chains the second step so that it starts only after this 400 ms
                // fade completes.
                dotsContainer.animate().alpha(1.0f).setDuration(400L).withEndAction(new SplashAnimationRunner(splashActivity, 1)).start();
                return;
            default:
                Intrinsics.checkNotNullParameter(splashActivity, "this$0");
                int index = 0;
                for (View dot : CollectionsKt.listOf(new View[]{splashActivity.dot1, splashActivity.dot2, splashActivity.dot3})) {
                    int nextIndex = index + 1;
                    // The index counter is checked against overflow before use; with three dots it
                    // stays within 0 to 2.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    // Staggers the dots by 250 ms: dot1 starts at 0, dot2 at 250 and dot3 at 500,
                    // so the pulse travels along the row.
                    long startDelay = index * 250;
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(dot, View.ALPHA, 0.3f, 1.0f).setDuration(400L);
                    // Each dot swings alpha 0.3 to 1.0 and scale 1.0 to 1.5 and back every 400 ms
                    // without end.
                    alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    alphaAnimator.setStartDelay(startDelay);
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(dot, View.SCALE_X, 1.0f, 1.5f).setDuration(400L);
                    scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    scaleXAnimator.setStartDelay(startDelay);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(dot, View.SCALE_Y, 1.0f, 1.5f).setDuration(400L);
                    scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    scaleYAnimator.setStartDelay(startDelay);
                    // The three animators of a dot share one set with the same delay and duration,
                    // so its fade and growth stay in step on every cycle.
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(new Animator[]{alphaAnimator, scaleXAnimator, scaleYAnimator});
                    animatorSet.start();
                    index = nextIndex;
                }
                return;
        }
    }
}
