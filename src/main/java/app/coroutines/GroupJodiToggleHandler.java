/*
 * Implements a one-argument Kotlin function that flips one jodi's membership in the activity's
 * selectedJodis set. It then redraws that jodi's grid cell and recomputes the summary, returning
 * Unit.
 */
package app.coroutines;

import com.evremex.xsi.ui.GroupJodiActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class GroupJodiToggleHandler extends Lambda implements Function1 {

    public final GroupJodiActivity activity;

    public GroupJodiToggleHandler(GroupJodiActivity groupJodiActivity) {
        super(1);
        this.activity = groupJodiActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        String jodi = (String) obj;
        Intrinsics.checkNotNullParameter(jodi, "jodi");
        GroupJodiActivity activity = this.activity;
        Set selectedJodis = activity.selectedJodis;
        // Toggles membership, so a second tap on the same jodi undoes the first.
        if (selectedJodis.contains(jodi)) {
            selectedJodis.remove(jodi);
        } else {
            selectedJodis.add(jodi);
        }
        // indexOf returns -1 for a jodi missing from the list; the set change and the summary
        // update still happen, but no cell is refreshed.
        int index = activity.jodis.indexOf(jodi);
        if (index >= 0) {
            GroupJodiActivity.JodiGridAdapter adapter = activity.jodiGridAdapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("jodiGridAdapter");
                throw null;
            }
            adapter.notifyItemChanged(index);
        }
        // Runs after the set change so the summary reflects the new selection.
        activity.updateSummary();
        return Unit.INSTANCE;
    }
}
