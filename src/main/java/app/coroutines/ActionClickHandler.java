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
 * Despite the names, target is the int that picks the branch, while action and value are the two
 * objects each branch casts.
 */
public final class ActionClickHandler implements View.OnClickListener {
    public final Object action;
    public final int target;
    public final Object value;

    public ActionClickHandler(Object obj, int i, Object obj2) {
        this.target = i;
        this.action = obj;
        this.value = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.target) {
            case 0:
                GroupPanaActivity.PanaGridAdapter panaGridAdapter = (GroupPanaActivity.PanaGridAdapter) this.action;
                String pana = (String) this.value;
                Intrinsics.checkNotNullParameter(panaGridAdapter, "this$0");
                Intrinsics.checkNotNullParameter(pana, "$pana");
                panaGridAdapter.onPanaClick.invoke(pana);
                return;
            case 1:
                Dialog dialog = (Dialog) this.action;
                HomeActivity homeActivity = (HomeActivity) this.value;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                // The dialog is dismissed before finishAffinity closes this task's activities.
                dialog.dismiss();
                homeActivity.finishAffinity();
                return;
            case 2:
                LanguageSelectActivity.LanguageAdapter languageAdapter = (LanguageSelectActivity.LanguageAdapter) this.action;
                String code = (String) this.value;
                Intrinsics.checkNotNullParameter(languageAdapter, "this$0");
                Intrinsics.checkNotNullParameter(code, "$code");
                languageAdapter.onLanguageClick.invoke(code);
                return;
            case 3:
                PannaActivity.BidPicker bidPicker = (PannaActivity.BidPicker) this.action;
                PannaBid bid = (PannaBid) this.value;
                Intrinsics.checkNotNullParameter(bidPicker, "this$0");
                Intrinsics.checkNotNullParameter(bid, "$bid");
                bidPicker.callback.invoke(bid.pana);
                return;
            default:
                Function2 tabClick = (Function2) this.action;
                WinningActivity winningActivity = (WinningActivity) this.value;
                Intrinsics.checkNotNullParameter(tabClick, "$tabClick");
                Intrinsics.checkNotNullParameter(winningActivity, "this$0");
                // Selects the pending tab, labelled "Bid Placed". The click throws if that tab
                // view was never set.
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
