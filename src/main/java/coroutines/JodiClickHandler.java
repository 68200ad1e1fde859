/*
 * Looks the jodi up by value and removes only the first match by its index. notifyItemRemoved can
 * then animate that one row, and updateSummary recounts. A jodi no longer in the list leaves
 * everything unchanged.
 */
package coroutines;

import com.evremex.xsi.ui.JodiBulkActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Removes a jodi chip from the Jodi Bulk list.
 */
public final class JodiClickHandler implements Function1<String, Unit> {
    public final JodiBulkActivity activity;

    public JodiClickHandler(JodiBulkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke(String jodi) {
        int index = activity.jodis.indexOf(jodi);
        if (index >= 0) {
            activity.jodis.remove(index);
            activity.jodiAdapter.notifyItemRemoved(index);
            activity.updateSummary();
        }
        return Unit.INSTANCE;
    }
}
