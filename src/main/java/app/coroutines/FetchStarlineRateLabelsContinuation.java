/*
 * Holds the resume state for the activity's fetchStarlineRateLabels suspending function. On
 * resumption it stores the delivered value, sets the top flag bit and calls
 * fetchStarlineRateLabels again with this same object.
 */
package app.coroutines;

import com.evremex.xsi.ui.MainStarlineActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

// Continuation state of MainStarlineActivity.fetchStarlineRateLabels.
@DebugMetadata(c = "com.evremex.xsi.ui.MainStarlineActivity", f = "MainStarlineActivity.kt", l = 177, m = "fetchStarlineRateLabels")
public final class FetchStarlineRateLabelsContinuation extends ContinuationImpl {
    /**
     * This class never writes labels; only code outside it uses the field.
     */
    public Object labels;
    public Object result;
    public int resultFlags;
    public final MainStarlineActivity activity;

    public FetchStarlineRateLabelsContinuation(MainStarlineActivity mainStarlineActivity, Continuation<? super FetchStarlineRateLabelsContinuation> continuation) {
        super((Continuation) continuation);
        this.activity = mainStarlineActivity;
    }

    /**
     * Called by the Kotlin coroutine machinery with the value or failure the suspended call
     * resumes with.
     */
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit is set and other bits are kept, e.g. 3 becomes 0x80000003.
        this.resultFlags |= Integer.MIN_VALUE;
        return this.activity.fetchStarlineRateLabels(this);
    }
}
