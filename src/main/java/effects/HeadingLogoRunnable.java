/*
 * The start state is set before animating, so the logo never appears at full size first. The
 * overshoot of 1.5 carries it briefly past 100% before it settles within the 600 ms.
 */
package effects;

import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

/**
 * Posted once on the heading logo: the logo grows in from 80% and fades in.
 */
public final class HeadingLogoRunnable implements Runnable {
    public final int kind;
    public final ImageView logo;

    public HeadingLogoRunnable(int kind, ImageView logo) {
        this.kind = kind;
        this.logo = logo;
    }

    @Override
    public final void run() {
        this.logo.setAlpha(0f);
        this.logo.setScaleX(0.8f);
        this.logo.setScaleY(0.8f);
        this.logo.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(600L)
                .setInterpolator(new OvershootInterpolator(1.5f))
                .start();
    }
}
