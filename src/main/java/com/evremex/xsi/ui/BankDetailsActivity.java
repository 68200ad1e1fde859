/*
 * Collects the user's payout bank account in a form inside the BasePageActivity shell. onCreate
 * inflates the form into contentContainer and keeps references to the five text fields, the save
 * button and an optional loading overlay. Save clicks go to ViewClickHandler with selector 3 and
 * this activity. onCreate then reads the mobile number from PrefManager and, if there is one,
 * shows the overlay and launches fetchBankDetails on the IO dispatcher with this activity. That
 * gives the fetch access to the public fields and setLoading.
 */
package com.evremex.xsi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.evremex.xsi.R;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.clicks.ViewClickHandler;
import app.coroutines.FetchBankDetailsCoroutineKt;
import app.utils.PrefManager;

public final class BankDetailsActivity extends BasePageActivity {
    public final String title = "Bank Details";
    public final String subtitle = "Save your payout account";
    public final int navItemId = R.id.nav_funds;
    public final int bottomItemId = R.id.bottom_wallet;
    /**
     * Assigned at the start of onCreate; the mobile lookup later in onCreate throws if it is still
     * null.
     */
    public PrefManager prefManager;
    public EditText accountHolderInput;
    public EditText accountNumberInput;
    public EditText ifscInput;
    public EditText bankNameInput;
    public EditText branchInput;
    public Button saveButton;
    /**
     * Looked up without a null check, so it may stay null; setLoading allows for that.
     */
    public FrameLayout loadingOverlay;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This must run before the mobile lookup below, which raises an uninitialized-property
        // error otherwise.
        this.prefManager = new PrefManager(this);
        ViewGroup container = this.contentContainer;
        // Without a container, every form field stays null, but the bank fetch below still runs.
        if (container != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_bank_details, container, false);
            container.addView(view);
            View accountHolderView = view.findViewById(R.id.etAccountHolder);
            Intrinsics.checkNotNullExpressionValue(accountHolderView, "view.findViewById(R.id.etAccountHolder)");
            this.accountHolderInput = (EditText) accountHolderView;
            View accountNumberView = view.findViewById(R.id.etAccountNumber);
            Intrinsics.checkNotNullExpressionValue(accountNumberView, "view.findViewById(R.id.etAccountNumber)");
            this.accountNumberInput = (EditText) accountNumberView;
            View ifscView = view.findViewById(R.id.etIfsc);
            Intrinsics.checkNotNullExpressionValue(ifscView, "view.findViewById(R.id.etIfsc)");
            this.ifscInput = (EditText) ifscView;
            View bankNameView = view.findViewById(R.id.etBankName);
            Intrinsics.checkNotNullExpressionValue(bankNameView, "view.findViewById(R.id.etBankName)");
            this.bankNameInput = (EditText) bankNameView;
            View branchView = view.findViewById(R.id.etBranch);
            Intrinsics.checkNotNullExpressionValue(branchView, "view.findViewById(R.id.etBranch)");
            this.branchInput = (EditText) branchView;
            View saveView = view.findViewById(R.id.btnSaveBank);
            Intrinsics.checkNotNullExpressionValue(saveView, "view.findViewById(R.id.btnSaveBank)");
            this.saveButton = (Button) saveView;
            // Unlike the other views, a missing overlay is accepted here, because setLoading
            // checks for null.
            this.loadingOverlay = (FrameLayout) view.findViewById(R.id.loadingOverlay);
            Button button = this.saveButton;
            if (button != null) {
                // The click handler is built with selector 3 and this activity, and the same class
                // serves the change-password page with selector 4.
                button.setOnClickListener(new ViewClickHandler(3, this));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("btnSave");
                throw null;
            }
        }
        PrefManager prefManager = this.prefManager;
        if (prefManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefManager");
            throw null;
        }
        // A null number means no fetch is started and the overlay is never shown.
        String mobile = prefManager.getMobile();
        if (mobile != null) {
            // The overlay is shown before the launch, and nothing in this class hides it again, so
            // the fetch side has to call setLoading(false).
            setLoading(true);
            // This is a new CoroutineScope with its own job, not the lifecycle scope, so
            // destroying the activity does not cancel the fetch.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> FetchBankDetailsCoroutineKt.fetchBankDetails(mobile, this, c));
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
        return null;
    }

    /**
     * This does nothing if the overlay was never found or no form was inflated.
     */
    public final void setLoading(boolean isLoading) {
        FrameLayout overlay = this.loadingOverlay;
        if (overlay != null) {
            overlay.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }
}
