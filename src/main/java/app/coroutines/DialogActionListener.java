/*
 * One click listener class that serves two unrelated screens, chosen by kind. Kind 0 (first
 * constructor) forwards a game click to the adapter's onGameClick callback. Any other kind (the
 * second constructor sets 1) dismisses a dialog and may finish the withdraw screen. The meaning of
 * target, flag and payload depends on kind.
 */
package app.coroutines;

import android.app.Dialog;
import android.view.View;

import com.evremex.xsi.network.Game;
import com.evremex.xsi.ui.MainGaliDisawarActivity;
import com.evremex.xsi.ui.WithdrawFundsActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogActionListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object payload;

    public DialogActionListener(boolean flag, MainGaliDisawarActivity.GaliAdapter galiAdapter, Game game) {
        this.kind = 0;
        this.flag = flag;
        this.target = galiAdapter;
        this.payload = game;
    }

    public DialogActionListener(Dialog dialog, boolean flag, WithdrawFundsActivity withdrawFundsActivity) {
        this.kind = 1;
        this.target = dialog;
        this.flag = flag;
        this.payload = withdrawFundsActivity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        boolean flag = this.flag;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                MainGaliDisawarActivity.GaliAdapter galiAdapter = (MainGaliDisawarActivity.GaliAdapter) target;
                Game game = (Game) payload;
                Intrinsics.checkNotNullParameter(galiAdapter, "this$0");
                Intrinsics.checkNotNullParameter(game, "$game");
                // A true flag makes the click do nothing; only false passes the game on, and the
                // second argument is always false.
                if (!flag) {
                    galiAdapter.onGameClick.invoke(game, Boolean.FALSE);
                    return;
                }
                return;
            default:
                Dialog dialog = (Dialog) target;
                WithdrawFundsActivity withdrawFundsActivity = (WithdrawFundsActivity) payload;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(withdrawFundsActivity, "this$0");
                // The dialog is dismissed whatever the flag; only a true flag also finishes the
                // withdraw activity.
                dialog.dismiss();
                if (flag) {
                    withdrawFundsActivity.finish();
                    return;
                }
                return;
        }
    }
}
