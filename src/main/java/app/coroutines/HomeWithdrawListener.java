/*
 * Click listener for two home screen buttons selected by kind: kind 0 opens WithdrawFundsActivity
 * and any other kind opens MainStarlineActivity, each started from the home activity itself.
 */
package app.coroutines;

import android.content.Intent;
import android.view.View;

import com.evremex.xsi.ui.HomeActivity;
import com.evremex.xsi.ui.MainStarlineActivity;
import com.evremex.xsi.ui.WithdrawFundsActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HomeWithdrawListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final int kind;

    public HomeWithdrawListener(HomeActivity homeActivity, int kind) {
        this.kind = kind;
        this.activity = homeActivity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        HomeActivity homeActivity = this.activity;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                Intent intent = new Intent(homeActivity, WithdrawFundsActivity.class);
                // Marks the launch with from_home set to true, the same extra
                // HomeNavigationListener adds when it starts AddFundsActivity.
                intent.putExtra("from_home", true);
                homeActivity.startActivity(intent);
                return;
            default:
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                homeActivity.startActivity(new Intent(homeActivity, MainStarlineActivity.class));
                return;
        }
    }
}
