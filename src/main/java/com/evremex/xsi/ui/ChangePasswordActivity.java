/*
 * Shows a change-password form inside the BasePageActivity shell. onCreate empties
 * contentContainer, inflates the form and keeps references to the current, new and confirm
 * password fields, the change button and a progress bar. It then sends button clicks to
 * ViewClickHandler with selector 4 and this activity. No request is made in onCreate; work starts
 * only on a click. The getters give the base class its title, subtitle and the drawer and
 * bottom-bar item IDs.
 */
package com.evremex.xsi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.evremex.xsi.R;

import kotlin.jvm.internal.Intrinsics;

import app.clicks.ViewClickHandler;

public final class ChangePasswordActivity extends BasePageActivity {
    public final String title = "Change Password";
    public final String subtitle = "Update your password";
    public final int navItemId = R.id.nav_change_mpin;
    public final int bottomItemId = R.id.bottom_home;
    public EditText currentPasswordInput;
    public EditText newPasswordInput;
    public EditText confirmPasswordInput;
    public Button changeButton;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewGroup container = this.contentContainer;
        // Without a container, nothing is inflated and every view field stays null.
        if (container != null) {
            // Clears whatever the base placed in the container, so the form becomes its only
            // child.
            container.removeAllViews();
            View view = LayoutInflater.from(this).inflate(R.layout.activity_change_password, container, false);
            container.addView(view);
            View currentPasswordView = view.findViewById(R.id.etCurrentPassword);
            Intrinsics.checkNotNullExpressionValue(currentPasswordView, "view.findViewById(R.id.etCurrentPassword)");
            this.currentPasswordInput = (EditText) currentPasswordView;
            View newPasswordView = view.findViewById(R.id.etNewPassword);
            Intrinsics.checkNotNullExpressionValue(newPasswordView, "view.findViewById(R.id.etNewPassword)");
            this.newPasswordInput = (EditText) newPasswordView;
            View confirmPasswordView = view.findViewById(R.id.etConfirmPassword);
            Intrinsics.checkNotNullExpressionValue(confirmPasswordView, "view.findViewById(R.id.etConfirmPassword)");
            this.confirmPasswordInput = (EditText) confirmPasswordView;
            View changeView = view.findViewById(R.id.btnChangePassword);
            Intrinsics.checkNotNullExpressionValue(changeView, "view.findViewById(R.id.btnChangePassword)");
            this.changeButton = (Button) changeView;
            // Unlike the bank details overlay, the progress bar is required: the check throws if
            // the layout lacks it.
            View progressView = view.findViewById(R.id.progressBar);
            Intrinsics.checkNotNullExpressionValue(progressView, "view.findViewById(R.id.progressBar)");
            this.progressBar = (ProgressBar) progressView;
            Button button = this.changeButton;
            if (button != null) {
                // Selector 4 picks this page's action in the shared ViewClickHandler; the bank
                // details save button uses 3.
                button.setOnClickListener(new ViewClickHandler(4, this));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("btnChangePassword");
                throw null;
            }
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
}
