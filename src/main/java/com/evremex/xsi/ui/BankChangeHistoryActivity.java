/*
 * Shows bank change history as a fixed layout inside the BasePageActivity shell instead of the
 * base list. After super.onCreate, onCreate restyles the toolbar title as plain bold black text
 * from a string resource. It then replaces the drawer toggle with a back arrow that finishes the
 * activity, inflates the layout into contentContainer, and hides the base recycler and empty-state
 * views. getTitleText and getSubtitle return empty strings; the visible title is the resource text
 * set in onCreate.
 */
package com.evremex.xsi.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evremex.xsi.R;

public final class BankChangeHistoryActivity extends BasePageActivity {
    public final String title = "";
    public final String subtitle = "";
    public final int navItemId = R.id.nav_funds;
    public final int bottomItemId = R.id.bottom_wallet;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        // A shader would paint over the text colour, so clearing it lets the solid black set below
        // show.
        tvToolbarTitle.getPaint().setShader(null);
        tvToolbarTitle.setText(getString(R.string.bank_change_history_title));
        tvToolbarTitle.setTextColor(Color.BLACK);
        tvToolbarTitle.setTextSize(16.0f);
        // A null typeface keeps the default family.
        tvToolbarTitle.setTypeface(null, Typeface.BOLD);
        // The drawer indicator must be off, or the toggle keeps drawing its own icon in place of
        // the back arrow set next.
        getDrawerToggle().setDrawerIndicatorEnabled(false);
        getToolbar().setNavigationIcon(R.drawable.ic_nav_back_dark);
        getToolbar().setNavigationOnClickListener(v -> finish());
        ViewGroup container = this.contentContainer;
        // With no container, nothing is added and the base recycler and empty state are left as
        // they were.
        if (container == null) {
            return;
        }
        // With attachToRoot false, the container only supplies layout params; addView does the
        // attaching.
        container.addView(LayoutInflater.from(this)
                .inflate(R.layout.activity_bank_change_history, container, false));
        // The inflated layout takes the place of the list and the empty state.
        getTransactionsRecycler().setVisibility(View.GONE);
        getEmptyStateContainer().setVisibility(View.GONE);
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
}
