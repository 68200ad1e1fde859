/*
 * Holds the resume state for the activity's fetchStarlineGames suspending function. When the
 * coroutine resumes, invokeSuspend stores the delivered value, marks the flags and calls
 * fetchStarlineGames again with this same object.
 */
package app.coroutines;

import com.evremex.xsi.ui.MainStarlineActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

// Continuation state of MainStarlineActivity.fetchStarlineGames.
@DebugMetadata(c = "com.evremex.xsi.ui.MainStarlineActivity", f = "MainStarlineActivity.kt", l = {120, 128, 133, 139}, m = "fetchStarlineGames")
public final class FetchStarlineGamesContinuation extends ContinuationImpl {
    // This class never writes stepIndex, gameIndex or rateIndex; only code outside it reads and
    // updates them.
    public int stepIndex;
    public int gameIndex;
    public int rateIndex;
    public Object result;
    public int resultFlags;
    public final MainStarlineActivity activity;

    public FetchStarlineGamesContinuation(MainStarlineActivity mainStarlineActivity, Continuation<? super FetchStarlineGamesContinuation> continuation) {
        super((Continuation) continuation);
        this.activity = mainStarlineActivity;
    }

    // Called by the Kotlin coroutine machinery on resumption with the value or failure delivered
    // to the suspended call.
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE sets only the top bit, e.g. 0 becomes -2147483648 and 5
        // becomes 0x80000005.
        this.resultFlags |= Integer.MIN_VALUE;
        return this.activity.fetchStarlineGames(this);
    }
}
