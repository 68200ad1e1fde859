/*
 * Suspension state for MainGaliDisawarActivity.fetchRates, holding the resume result, the label
 * and the single object slot L$0 that fetchRates keeps across its suspension.
 */
package app.coroutines;

import com.evremex.xsi.ui.MainGaliDisawarActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.evremex.xsi.ui.MainGaliDisawarActivity", f = "MainGaliDisawarActivity.kt", l = 229, m = "fetchGaliRateLabels")
public final class FetchGaliRateLabelsContinuation extends ContinuationImpl {
    public Object L$0;
    public Object result;
    public int label;
    public final MainGaliDisawarActivity activity;

    public FetchGaliRateLabelsContinuation(MainGaliDisawarActivity mainGaliDisawarActivity, Continuation<? super FetchGaliRateLabelsContinuation> continuation) {
        super((Continuation) continuation);
        this.activity = mainGaliDisawarActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so fetchRates reuses this object and continues from its
        // stored label instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return this.activity.fetchRates(this);
    }
}
