/*
 * Shows the user's deposit history inside the BasePageActivity page shell. onCreate reads the
 * stored mobile number from private preferences. If one is found, it starts FetchHistoryCoroutine
 * on the IO dispatcher in this activity's lifecycle scope, passing the activity so the coroutine
 * can report back to it. The getters give the base class a fixed title and subtitle, the drawer
 * and bottom-bar item IDs, and the string resources for the deposit empty state.
 */
package com.evremex.xsi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwnerKt;

import com.evremex.xsi.R;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.coroutines.FetchHistoryCoroutine;

public final class AddFundsHistoryActivity extends BasePageActivity {
    public final String title = "Add Funds History";
    public final String subtitle = "Deposits you have made";
    public final int navItemId = R.id.nav_funds;
    public final int bottomItemId = R.id.bottom_wallet;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mobile number is read from "user_mobile" in this file.
        SharedPreferences prefs = getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE);
        // This throws if getSharedPreferences returned null, so prefs can be read below without a
        // guard.
        Intrinsics.checkNotNullExpressionValue(prefs, "context.getSharedPrefere\u2026ME, Context.MODE_PRIVATE)");
        String mobileNumber = prefs.getString("user_mobile", null);
        // When no number is stored, no history request is made and the page shows no fetched data.
        if (mobileNumber != null) {
            // lifecycleScope cancels the coroutine when this activity is destroyed, so the fetch
            // never reports to a screen that is gone.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> new FetchHistoryCoroutine(mobileNumber, this).fetchHistory(c));
        }
    }

    @Override
    public final String getTitleText() {
        return this.title;
    }

    @Override
    public final String getSubtitle() {
        return this.subtitle;
    }

    @Override
    public final int getDrawerNavId() {
        return this.navItemId;
    }

    @Override
    public final int getBottomNavId() {
        return this.bottomItemId;
    }

    @Override
    public final Integer getSelectedBottomItemId() {
        // Null here, while getBottomNavId still supplies bottomItemId.
        return null;
    }

    @Override
    public final int getEmptyTitleRes() {
        return R.string.empty_state_deposit_title;
    }

    @Override
    public final int getEmptySubtitleRes() {
        return R.string.empty_state_deposit_subtitle;
    }
}
