package com.evremex.xsi.ui;

import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.e0_2;
import androidx.appcompat.widget.j0_2;
import androidx.lifecycle.l0_2;

import com.evremex.xsi.R;

import d6.o_2;

import e6.h0_2;
import e6.x_2;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import m0.q0_2;
import m0.u_2;

import app.utils.PrefManager;

import app.coroutines.BaseLocalizedActivity;
import app.coroutines.ClickHandler;
import screens.FetchSessionCoroutine;
import app.coroutines.SessionSync;
import screens.SingleDigitPointsWatcher;
import app.coroutines.SingleDigitToggleListener;

import z6.a0_2;

/**
 * Bulk single-digit bid screen. The user toggles digits 0–9 and enters one points value that
 * applies to every selected digit. The session state comes from intent flags plus the open and
 * close times compared with the device clock.
 */
public final class SingleDigitBulkActivity extends BaseLocalizedActivity {

    public ImageView btnBack;
    public PrefManager prefManager;
    public TextView tvGameName, tvDate, tvSessionPill, tvTimer, tvWalletBalance;
    public EditText etPoints;
    public TextView tvTotalBids, tvTotalPoints;
    public Button btnSubmit;
    public LinearLayout sessionPillContainer;
    public CountDownTimer timer;

    /**
     * Insertion-ordered set, so each digit is held at most once. Its size is the bid count used by
     * updateTotals.
     */
    public final LinkedHashSet<Integer> selectedDigits = new LinkedHashSet<>();
    public Map<Integer, TextView> digitButtons;
    public String gameName = "";
    public String openTime = "";
    public String closeTime = "";
    /**
     * Only "Open" and "Close" are ever assigned. Every check compares against "Open", so any other
     * value behaves as Close.
     */
    public String sessionState = "Open";
    public boolean openSessionAvailable = true;
    public boolean closeSessionAvailable = true;
    public boolean forceOpenSessionOnly = false;
    /**
     * Starts at 0. While it stays 0, any positive total exceeds it and updateTotals shows the
     * total in the warning colour.
     */
    public double maxPoints = 0;
    public int gameType = 1;

    // Maps an API response to (success, message)
    public static final n5.c_2 parseResponse(SingleDigitBulkActivity activity, a0_2 response) {
        if (!response.a()) {
            return new n5.c_2<>(Boolean.FALSE, "Failed: " + response.a.e);
        }
        Object body = response.b;
        Map map = body instanceof Map ? (Map) body : null;
        Object success = map != null ? map.get("success") : null;
        Boolean successFlag = success instanceof Boolean ? (Boolean) success : null;
        // A missing or non-Boolean "success" means success, not failure.
        boolean isSuccess = successFlag != null ? successFlag.booleanValue() : true;
        Object message = map != null ? map.get("message") : null;
        String messageText = message instanceof String ? (String) message : null;
        return new n5.c_2<>(isSuccess, messageText);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_digit_bulk);
        prefManager = new PrefManager(this);

        // Get intent data
        getIntent().getIntExtra("game_id", 0);
        gameName = getIntent().getStringExtra("game_name");
        // A missing name falls back to "Market", so the later toUpperCase never sees null.
        if (gameName == null) {
            gameName = "Market";
        }
        getIntent().getStringExtra("game_type");
        gameType = getIntent().getIntExtra("gtype", 1);
        openTime = getIntent().getStringExtra("open_time");
        // An empty time makes parseTime return null, which skips the time check for that session
        // below.
        if (openTime == null) {
            openTime = "";
        }
        closeTime = getIntent().getStringExtra("close_time");
        if (closeTime == null) {
            closeTime = "";
        }
        forceOpenSessionOnly = getIntent().getBooleanExtra("force_open_session_only", false);
        boolean closeSessionOnly = getIntent().getBooleanExtra("close_session_only", false);

        // Close-only launch, unless the open session is forced
        if (closeSessionOnly && !forceOpenSessionOnly) {
            openSessionAvailable = false;
            sessionState = "Close";
        }

        // Session availability from the current time
        LocalTime now = LocalTime.now();
        LocalTime openAt = parseTime(openTime);
        LocalTime closeAt = parseTime(closeTime);

        // These time checks run after the intent flags. They can only turn a session off, never
        // back on.
        if (openAt != null && (now.isAfter(openAt) || x5.i_2.a(now, openAt))) {
            openSessionAvailable = false;
        }

        if (closeAt != null && (now.isAfter(closeAt) || x5.i_2.a(now, closeAt))) {
            closeSessionAvailable = false;
        }

        // Determine initial session state
        if (openSessionAvailable && closeSessionAvailable) {
            // If neither session is available, sessionState keeps its earlier value ("Open" by
            // default, or "Close" from the flag). The pill is dimmed instead.
            sessionState = "Open";
        } else if (openSessionAvailable && !closeSessionAvailable) {
            sessionState = "Open";
        } else if (!openSessionAvailable && closeSessionAvailable) {
            sessionState = "Close";
        }

        // Override session state if forceOpenSessionOnly is true
        if (forceOpenSessionOnly) {
            sessionState = "Open";
        }

        // Status bar setup
        boolean isDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        Window window = getWindow();
        View decorView = window.getDecorView();
        u_2 windowInsetsController = new u_2(decorView);

        // Set status bar icons color based on theme
        int sdkInt = Build.VERSION.SDK_INT;
        (sdkInt >= 30 ? new q0_2.d_2(window, windowInsetsController)
                : sdkInt >= 26 ? new q0_2.c_2(window, windowInsetsController)
                : sdkInt >= 23 ? new q0_2.b_2(window, windowInsetsController)
                : new q0_2.a_2(window, windowInsetsController))
                .c(!isDarkMode);

        // Initialize views
        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        TextView tvGameType = findViewById(R.id.tvGameType);
        tvTimer = findViewById(R.id.tvTimer);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvDate = findViewById(R.id.tvDate);
        sessionPillContainer = findViewById(R.id.sessionPillContainer);
        tvSessionPill = findViewById(R.id.tvSessionPill);
        etPoints = findViewById(R.id.etPoints);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        // Background fetch with the saved value
        String savedValue = prefManager.getSavedValue();
        if (savedValue != null) {
            String trimmedValue = o_2.p0(savedValue).toString();
            if (trimmedValue != null) {
                l0_2.p(x_2.a(h0_2.b), null, new FetchSessionCoroutine(trimmedValue, this, null), 3);
            }
        }

        // Set data
        tvGameName.setText(gameName.toUpperCase() + ", SINGLE");

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        tvDate.setText(dateFormat.format(new Date()));

        // Show current session
        updateSessionPill();

        SessionSync.sync(this);

        // Setup digit buttons (0-9)
        digitButtons = o5.q_2.N(new n5.c_2[]{
                new n5.c_2<>(0, findViewById(R.id.btnDigit0)),
                new n5.c_2<>(1, findViewById(R.id.btnDigit1)),
                new n5.c_2<>(2, findViewById(R.id.btnDigit2)),
                new n5.c_2<>(3, findViewById(R.id.btnDigit3)),
                new n5.c_2<>(4, findViewById(R.id.btnDigit4)),
                new n5.c_2<>(5, findViewById(R.id.btnDigit5)),
                new n5.c_2<>(6, findViewById(R.id.btnDigit6)),
                new n5.c_2<>(7, findViewById(R.id.btnDigit7)),
                new n5.c_2<>(8, findViewById(R.id.btnDigit8)),
                new n5.c_2<>(9, findViewById(R.id.btnDigit9))
        });

        // Set click listeners for digit buttons
        for (Map.Entry<Integer, TextView> entry : digitButtons.entrySet()) {
            int digit = ((Number) entry.getKey()).intValue();
            TextView button = entry.getValue();
            button.setOnClickListener(new SingleDigitToggleListener(this, digit));
        }

        // Update button states
        updateDigitButtons();

        // Back button
        btnBack.setOnClickListener(new com.google.android.material.datepicker.q_2(21, this));

        // Session pill click
        sessionPillContainer.setOnClickListener(new g4.a_2(18, this));

        // Submit button
        btnSubmit.setOnClickListener(new ClickHandler(12, this));

        // Points text watcher
        etPoints.addTextChangedListener(new SingleDigitPointsWatcher(this));

        // Start countdown
        startCountdown();

        // Initial calculation
        updateTotals();
    }

    /**
     * Repaints all ten digits from selectedDigits; call it after any change to the set. The corner
     * radius is 6dp, e.g. density 2.0 gives 12px. Selected digits also get a 2dp stroke in the
     * accent colour.
     */
    public final void updateDigitButtons() {
        Map<Integer, TextView> buttons = digitButtons;
        // digitButtons is assigned in onCreate. Calling this earlier throws.
        if (buttons == null) {
            x5.i_2.l("digitButtons");
            throw null;
        }
        for (Map.Entry<Integer, TextView> entry : buttons.entrySet()) {
            int digit = ((Number) entry.getKey()).intValue();
            TextView button = entry.getValue();
            boolean isSelected = selectedDigits.contains(digit);
            float cornerRadius = 6.0f * getResources().getDisplayMetrics().density;

            int backgroundColor;
            if (isSelected) {
                boolean isDarkMode = ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
                if (isDarkMode) {
                    backgroundColor = -11887704;
                } else {
                    backgroundColor = -13800844;
                }
            } else {
                boolean isDarkMode = ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
                if (isDarkMode) {
                    backgroundColor = -13418155;
                } else {
                    backgroundColor = -11887704;
                }
            }

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(cornerRadius);
            drawable.setColor(backgroundColor);

            if (isSelected) {
                drawable.setStroke((int) (2 * getResources().getDisplayMetrics().density), d0.a_2.b(this, R.color.accent));
            }

            button.setBackground(drawable);
            button.setTextColor(-1);
        }
    }

    /**
     * Total is points per digit times the number of selected digits. For example, 50 points with
     * digits 1, 4 and 7 gives 3 bids and 150. Empty or unparsable input counts as 0 points.
     */
    public final void updateTotals() {
        int points;
        EditText pointsInput = etPoints;
        if (pointsInput == null) {
            x5.i_2.l("etPoints");
            throw null;
        }
        Integer parsedPoints = d6.j_2.N(pointsInput.getText().toString());
        if (parsedPoints != null) {
            points = parsedPoints.intValue();
        } else {
            points = 0;
        }

        int bidsCount = selectedDigits.size();
        int totalPoints = points * bidsCount;

        TextView bidsView = tvTotalBids;
        if (bidsView != null) {
            bidsView.setText(String.valueOf(bidsCount));
        } else {
            x5.i_2.l("tvTotalBids");
            throw null;
        }

        TextView pointsView = tvTotalPoints;
        if (pointsView != null) {
            pointsView.setText(String.valueOf(totalPoints));
        } else {
            x5.i_2.l("tvTotalPoints");
            throw null;
        }

        // Set color based on points limit
        int textColor;
        TextView totalView;
        // Only a total strictly above maxPoints gets the warning colour. A total equal to the
        // limit stays normal.
        if (totalPoints > maxPoints) {
            textColor = -769226;
            totalView = tvTotalPoints;
        } else {
            textColor = -16777216;
            totalView = tvTotalPoints;
        }

        if (totalView != null) {
            totalView.setTextColor(textColor);
        } else {
            x5.i_2.l("tvTotalPoints");
            throw null;
        }
    }

    /**
     * The label reads OPEN only when sessionState is "Open". Alpha is reset first, so the dimming
     * reflects only the current flags.
     */
    public final void updateSessionPill() {
        TextView pillText = tvSessionPill;
        if (pillText != null) {
            pillText.setText(x5.i_2.a(sessionState, "Open") ? "OPEN" : "CLOSE");
        } else {
            x5.i_2.l("tvSessionPill");
            throw null;
        }

        LinearLayout container = sessionPillContainer;
        if (container != null) {
            container.setAlpha(1.0f);
        } else {
            x5.i_2.l("sessionPillContainer");
            throw null;
        }

        // Half alpha only when both sessions are over.
        if (!openSessionAvailable && !closeSessionAvailable) {
            LinearLayout dimmedContainer = sessionPillContainer;
            if (dimmedContainer != null) {
                dimmedContainer.setAlpha(0.5f);
            } else {
                x5.i_2.l("sessionPillContainer");
                throw null;
            }
        }
    }

    public final void showToast(String message) {
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this, message, 0).show();
    }

    /**
     * Cancels any running timer first, so only one countdown writes to tvTimer. The target is
     * openTime in the Open state and closeTime otherwise. For example, 10:15:30 to 11:00 gives
     * 2670 s, so 2,670,000 ms.
     */
    public final void startCountdown() {
        x5.p remainingMillis = new x5.p();
        CountDownTimer runningTimer = timer;
        if (runningTimer != null) {
            runningTimer.cancel();
        }

        LocalTime now = LocalTime.now();
        String targetText = x5.i_2.a(sessionState, "Open") ? openTime : closeTime;
        LocalTime target = parseTime(targetText);

        // A passed or unparsable target shows 00:00:00 and starts no timer, so onFinish never
        // switches the session.
        if (target != null && now.isBefore(target)) {
            long seconds = Duration.between(now, target).getSeconds();
            if (seconds > 0) {
                remainingMillis.b = seconds * 1000;
            }
        }

        if (remainingMillis.b <= 0) {
            TextView timerView = tvTimer;
            if (timerView != null) {
                timerView.setText("00:00:00");
            } else {
                x5.i_2.l("tvTimer");
                throw null;
            }
            return;
        }

        SingleDigitBulkCountdownTimer bulkCountdownTimer = new SingleDigitBulkCountdownTimer(remainingMillis, this);
        // Kept so the next call and onDestroy can cancel it.
        timer = bulkCountdownTimer.start();
    }

    /**
     * Trims and upper-cases with the English locale, then tries four formatters in order and
     * returns the first match. Any failure, including one outside the loop, yields null.
     */
    public final LocalTime parseTime(String text) {
        try {
            String trimmed = o_2.p0(text).toString();
            Locale locale = Locale.ENGLISH;
            String upper = trimmed.toUpperCase(locale);
            List<DateTimeFormatter> formatters = (List<DateTimeFormatter>) a.a_2.t(new DateTimeFormatter[]{
                    e0_2.r(locale),
                    a4.a_2.u(locale),
                    j0_2.p(locale),
                    e0_2.C(locale)
            });
            for (DateTimeFormatter formatter : formatters) {
                try {
                    LocalTime parsed = LocalTime.parse(upper, formatter);
                    if (parsed != null) return parsed;
                } catch (Exception ignored) {
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final void onBackPressed() {
        // Finishes directly instead of using the default back handling.
        finish();
    }

    @Override
    public final void onDestroy() {
        // Stops the ticks so they no longer write into a destroyed screen.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
