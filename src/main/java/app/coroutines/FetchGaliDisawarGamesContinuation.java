/*
 * Suspension state for MainGaliDisawarActivity.fetchGames: it carries the resume result, the label
 * and three int slots that fetchGames reads and writes across its suspension points.
 */
package app.coroutines;

import com.evremex.xsi.ui.MainGaliDisawarActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.evremex.xsi.ui.MainGaliDisawarActivity", f = "MainGaliDisawarActivity.kt", l = {157, 165, 169, 175}, m = "fetchGaliDisawarGames")
public final class FetchGaliDisawarGamesContinuation extends ContinuationImpl {
    public int I$0;
    public int I$1;
    public int I$2;
    public Object result;
    public int label;
    public final MainGaliDisawarActivity activity;

    public FetchGaliDisawarGamesContinuation(MainGaliDisawarActivity mainGaliDisawarActivity, Continuation<? super FetchGaliDisawarGamesContinuation> continuation) {
        super((Continuation) continuation);
        this.activity = mainGaliDisawarActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label before calling fetchGames again lets it recognise this
        // object as its own resumed continuation rather than a caller's.
        this.label |= Integer.MIN_VALUE;
        return this.activity.fetchGames(this);
    }
}
