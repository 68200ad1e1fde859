/*
 * No-argument callback that marks the splash screen ready and calls proceed unconditionally,
 * unlike SplashProceedAction, which first checks two flags.
 */
package app.coroutines;

import com.evremex.xsi.ui.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SplashReadyAction extends Lambda implements Function0 {
    public final SplashActivity activity;

    public SplashReadyAction(SplashActivity splashActivity) {
        super(0);
        this.activity = splashActivity;
    }

    @Override
    public final Object invoke() {
        // ready is set before proceed runs, so proceed already sees it as true.
        this.activity.ready = true;
        this.activity.proceed();
        return Unit.INSTANCE;
    }
}
