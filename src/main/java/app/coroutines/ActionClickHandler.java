/*
 * Dispatches a click to one of five actions picked by kind, casting owner and item to the types
 * that branch needs. Kinds 0, 2 and 3 pass a string from the row to a callback held by a list
 * adapter: a pana, a language code, or the pana of a bid. Kind 1 closes a dialog and then the
 * activity's task stack. Any other kind calls a tab callback with the activity's pending tab view
 * and the label "Bid Placed". A wrong type for a kind only fails with a ClassCastException when
 * the click arrives.
 */
package app.coroutines;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evremex.xsi.ui.GroupPanaActivity;
import com.evremex.xsi.ui.HomeActivity;
import com.evremex.xsi.ui.LanguageSelectActivity;
import com.evremex.xsi.ui.PannaActivity;
import com.evremex.xsi.ui.WinningActivity;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * One click listener for several lists: kind picks the branch, and owner and item are the two
 * objects each branch casts.
 */
public final class ActionClickHandler implements View.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object item;

    /**
     * Nothing is checked here; whether owner and item fit kind is first tested by the casts in
     * onClick.
     */
    public ActionClickHandler(Object owner, int kind, Object item) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                GroupPanaActivity.PanaGridAdapter panaGridAdapter = (GroupPanaActivity.PanaGridAdapter) this.owner;
                String pana = (String) this.item;
                // Each Kotlin null check throws at click time if the cast value is null, using the
                // quoted name in the message.
                Intrinsics.checkNotNullParameter(panaGridAdapter, "this$0");
                Intrinsics.checkNotNullParameter(pana, "$pana");
                panaGridAdapter.onPanaClick.invoke(pana);
                return;
            case 1:
                Dialog dialog = (Dialog) this.owner;
                HomeActivity homeActivity = (HomeActivity) this.item;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                // Dismissing first keeps the dialog from outliving the window of the activity that
                // finishAffinity is about to close.
                dialog.dismiss();
                // finishAffinity finishes this activity and the activities below it in the same
                // task that share its affinity.
                homeActivity.finishAffinity();
                return;
            case 2:
                LanguageSelectActivity.LanguageAdapter languageAdapter = (LanguageSelectActivity.LanguageAdapter) this.owner;
                String code = (String) this.item;
                Intrinsics.checkNotNullParameter(languageAdapter, "this$0");
                Intrinsics.checkNotNullParameter(code, "$code");
                languageAdapter.onLanguageClick.invoke(code);
                return;
            case 3:
                PannaActivity.BidsAdapter bidsAdapter = (PannaActivity.BidsAdapter) this.owner;
                PannaBid bid = (PannaBid) this.item;
                Intrinsics.checkNotNullParameter(bidsAdapter, "this$0");
                Intrinsics.checkNotNullParameter(bid, "$bid");
                // Only the bid's pana string goes to the callback, not the whole PannaBid.
                bidsAdapter.callback.invoke(bid.pana);
                return;
            default:
                Function2 tabClick = (Function2) this.owner;
                WinningActivity winningActivity = (WinningActivity) this.item;
                Intrinsics.checkNotNullParameter(tabClick, "$tabClick");
                Intrinsics.checkNotNullParameter(winningActivity, "this$0");
                // tabPending is a late-initialised view, so this listener must only fire after the
                // activity has bound it; otherwise the uninitialised-property exception below is
                // thrown.
                TextView textView = winningActivity.tabPending;
                if (textView != null) {
                    tabClick.invoke(textView, "Bid Placed");
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("tabPending");
                throw null;
        }
    }
}
