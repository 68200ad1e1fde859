/*
 * Receives the result of the chart page's injected script, ignores the returned value, and posts
 * ActionRunnable code 10 for the chart activity on the main looper 150 ms later.
 */
package app.coroutines;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.evremex.xsi.ui.ChartActivity;

import app.actions.ActionRunnable;
import kotlin.jvm.internal.Intrinsics;

public final class ChartScriptCallback implements ValueCallback {

    public final ChartActivity activity;

    public ChartScriptCallback(ChartActivity chartActivity) {
        this.activity = chartActivity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        ChartActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // The Handler is bound to the main looper, so the follow-up runs on the UI thread
        // whichever thread delivered the value.
        new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(10, activity), 150L);
    }
}
