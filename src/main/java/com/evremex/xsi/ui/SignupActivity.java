/*
 * Signup screen that sends users straight to Home when the stored login flag is set. Otherwise it
 * inflates its layout, finding the layout and each view by resource name at runtime. signup trims
 * and checks the three inputs and shows a toast for the first rule that fails. When all three
 * pass, it shows the progress bar and launches SignupCoroutine on the IO dispatcher with the
 * inputs and this activity. A link opens the login screen instead.
 */
package com.evremex.xsi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.coroutines.BaseLocalizedActivity;
import app.coroutines.SignupCoroutine;
import app.utils.PrefManager;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class SignupActivity extends BaseLocalizedActivity {
    public EditText etName, etMobile, etPin;
    public Button btnSignup;
    public TextView tvLogin;
    public ProgressBar progressBar;

    public PrefManager prefManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefManager = new PrefManager(this);
        // Leaves before setContentView, so on this path no views are bound and the view fields
        // stay null.
        if (prefManager.prefs.getBoolean("is_logged_in", false)) {
            startActivity(new Intent(SignupActivity.this, HomeActivity.class));
            finish();
            return;
        }

        setContentView(getResources().getIdentifier("activity_signup", "layout", getPackageName()));

        etName = findViewById(getResources().getIdentifier("etName", "id", getPackageName()));
        etMobile = findViewById(getResources().getIdentifier("etMobile", "id", getPackageName()));
        etPin = findViewById(getResources().getIdentifier("etPin", "id", getPackageName()));
        btnSignup = findViewById(getResources().getIdentifier("btnSignup", "id", getPackageName()));
        tvLogin = findViewById(getResources().getIdentifier("tvLogin", "id", getPackageName()));
        progressBar = findViewById(getResources().getIdentifier("progressBar", "id", getPackageName()));

        btnSignup.setOnClickListener(v -> signup());
        tvLogin.setOnClickListener(v -> {
            startActivity(new Intent(SignupActivity.this, LoginActivity.class));
            // Finishing here keeps back navigation from the login screen from returning to signup.
            finish();
        });
    }

    /**
     * Name of at least 2 characters, a 10-digit mobile and a PIN of at least 4 digits; then the
     * account is created and the user goes on to Home.
     */
    public void signup() {
        // Lengths are measured after trimming, so " ab " becomes "ab" and passes the two-character
        // name rule.
        String name = StringsKt.trim(etName.getText().toString()).toString();
        String mobile = StringsKt.trim(etMobile.getText().toString()).toString();
        String pin = StringsKt.trim(etPin.getText().toString()).toString();
        if (name.length() < 2) {
            showToast("Enter valid name");
        } else if (mobile.length() != 10) {
            showToast("Please enter a valid 10-digit mobile number");
        } else if (pin.length() < 4) {
            showToast("PIN must be at least 4 digits");
        } else {
            // Disabling the button before the launch stops repeated taps from starting a second
            // signup while one is running.
            setLoading(true);
            // Each call builds a new IO scope that is not tied to this activity's lifecycle. The
            // lambda captures the trimmed values and the activity, which SignupCoroutine receives
            // for its results.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> new SignupCoroutine(name, mobile, pin, this).execute(c));
        }
    }

    public void setLoading(boolean isLoading) {
        // GONE rather than INVISIBLE, so the hidden progress bar takes no layout space.
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        btnSignup.setEnabled(!isLoading);
    }

    public void showToast(String msg) {
        Toast.makeText(SignupActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
}
