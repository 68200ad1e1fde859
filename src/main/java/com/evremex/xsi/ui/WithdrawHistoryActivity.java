/*
 * Shows the user's withdrawal history as a page whose title, subtitle, drawer and
 * bottom-navigation ids and empty-state texts come from the fixed values returned by these
 * BasePageActivity overrides. onCreate starts an IO fetch of the history for the stored mobile
 * number.
 */
package com.evremex.xsi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwnerKt;

import com.evremex.xsi.R;

import app.coroutines.FetchWithdrawHistoryKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class WithdrawHistoryActivity extends BasePageActivity {

    public final String title = "Withdraw History";
    public final String subtitle = "All withdrawal requests";
    public final int navItemId = R.id.nav_funds;
    public final int bottomNavItemId = R.id.bottom_wallet;


    @Override
    public final Integer getInitialBottomItemId() {
        // Always returns null, unlike the fixed drawer and bottom ids returned below.
        return null;
    }

    @Override
    public final String getTitleText() {
        return title;
    }

    @Override
    public final String getSubtitle() {
        return subtitle;
    }

    @Override
    public final int getDrawerNavId() {
        return navItemId;
    }

    @Override
    public final int getBottomNavId() {
        return bottomNavItemId;
    }

    @Override
    public final int getEmptyTitleRes() {
        return R.string.empty_state_withdraw_title;
    }

    @Override
    public final int getEmptySubtitleRes() {
        return R.string.empty_state_withdraw_subtitle;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The history fetch starts only when "user_mobile" is
        // stored; otherwise nothing is requested.
        SharedPreferences prefs = getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(prefs, "context.getSharedPrefere…ME, Context.MODE_PRIVATE)");
        String mobile = prefs.getString("user_mobile", null);
        if (mobile != null) {
            // The fetch runs in this activity's lifecycle scope, so it is cancelled when the
            // activity is destroyed. The mobile number is passed exactly as stored, without
            // trimming.
            BuildersKt.launch(
                    LifecycleOwnerKt.getLifecycleScope(this),
                    Dispatchers.getIO(),
                    CoroutineStart.DEFAULT,
                    (s, c) -> FetchWithdrawHistoryKt.fetchHistory(mobile, this, c)
            );
        }
    }
}
