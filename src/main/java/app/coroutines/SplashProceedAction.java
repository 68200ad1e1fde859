/*
 * Two-argument callback for the splash screen that marks it ready and calls proceed only when both
 * Boolean arguments are false; any true argument makes it do nothing.
 */
package app.coroutines;

import com.evremex.xsi.ui.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SplashProceedAction extends Lambda implements Function2 {
    public final SplashActivity activity;

    public SplashProceedAction(SplashActivity splashActivity) {
        super(2);
        this.activity = splashActivity;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Boolean bool = (Boolean) first;
        // Example: false, false proceeds; true, false or false, true returns Unit without changing
        // ready.
        if (!((Boolean) second).booleanValue() && !bool.booleanValue()) {
            this.activity.ready = true;
            this.activity.proceed();
        }
        return Unit.INSTANCE;
    }
}
