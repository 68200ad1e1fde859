/*
 * Builds a screen for betting one points value on several single digits at once. onCreate reads
 * the launch extras, works out from the clock whether the Open and Close sessions are still open,
 * binds views and listeners, starts a countdown, and launches a background balance fetch for the
 * stored mobile number. The selected digits, session state, availability flags and wallet balance
 * are shared fields read by updateDigitButtons, updateTotals and updateSessionPill and changed by
 * SingleDigitBulkCountdownTimer. onCreate must bind the views before those updaters run, because
 * each one throws while its view field is still null.
 */
package com.evremex.xsi.ui;

import android.content.res.Configuration;
import android.graphics.Color;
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

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.evremex.xsi.R;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.utils.PrefManager;

import app.coroutines.BaseLocalizedActivity;
import app.clicks.ViewClickHandler;
import app.coroutines.ClickHandler;
import screens.SingleDigitBulkBalanceFetcherKt;
import app.coroutines.WalletBalanceLink;
import screens.SingleDigitPointsWatcher;
import app.coroutines.SingleDigitToggleListener;

import retrofit2.Response;

public final class SingleDigitBulkActivity extends BaseLocalizedActivity {

    public ImageView btnBack;
    public PrefManager prefManager;
    public TextView tvGameName, tvDate, tvSessionPill, tvTimer, tvWalletBalance;
    public EditText etPoints;
    public TextView tvTotalBids, tvTotalPoints;
    public Button btnSubmit;
    public LinearLayout sessionPillContainer;
    public CountDownTimer timer;

    public final LinkedHashSet<Integer> selectedDigits = new LinkedHashSet<>();
    public Map<Integer, TextView> digitButtons;
    public String gameName = "";
    public String openTime = "";
    public String closeTime = "";
    public String sessionState = "Open";
    public boolean openSessionAvailable = true;
    public boolean closeSessionAvailable = true;
    public boolean forceOpenSessionOnly = false;
    public double walletBalance = 0;
    public int gameType = 1;

    // Maps an API response to (success, message)
    public static final Pair<Boolean, String> parseSubmitResult(SingleDigitBulkActivity activity, Response<?> response) {
        // A failed HTTP status yields false with the raw status message. Otherwise the body is
        // read as a map: a missing or non-boolean "success" counts as success, and a non-string
        // "message" becomes null. For example, success false with message "Closed" gives (false,
        // "Closed"), and a body that is not a map gives (true, null).
        if (!response.isSuccessful()) {
            return new Pair<>(Boolean.FALSE, "Failed: " + response.raw().message());
        }
        Object body = response.body();
        Map map = body instanceof Map ? (Map) body : null;
        Object success = map != null ? map.get("success") : null;
        Boolean successFlag = success instanceof Boolean ? (Boolean) success : null;
        boolean isSuccess = successFlag != null ? successFlag.booleanValue() : true;
        Object message = map != null ? map.get("message") : null;
        String messageText = message instanceof String ? (String) message : null;
        return new Pair<>(isSuccess, messageText);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_digit_bulk);
        prefManager = new PrefManager(this);

        // Get intent data
        getIntent().getIntExtra("game_id", 0);
        // A missing name falls back to "Market", so the header then reads "MARKET, SINGLE".
        gameName = getIntent().getStringExtra("game_name");
        if (gameName == null) {
            gameName = "Market";
        }
        getIntent().getStringExtra("game_type");
        gameType = getIntent().getIntExtra("gtype", 1);
        openTime = getIntent().getStringExtra("open_time");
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

        // Reaching the open time exactly already counts as passed: with openTime "10:00 AM" and
        // now at 10:00, the open session becomes unavailable. An unparsable time gives null, and
        // that session stays available.
        if (openAt != null && (now.isAfter(openAt) || Intrinsics.areEqual(now, openAt))) {
            openSessionAvailable = false;
        }

        if (closeAt != null && (now.isAfter(closeAt) || Intrinsics.areEqual(now, closeAt))) {
            closeSessionAvailable = false;
        }

        // Determine initial session state
        if (openSessionAvailable && closeSessionAvailable) {
            sessionState = "Open";
        } else if (openSessionAvailable && !closeSessionAvailable) {
            sessionState = "Open";
        } else if (!openSessionAvailable && closeSessionAvailable) {
            sessionState = "Close";
        }

        // Override session state if forceOpenSessionOnly is true
        if (forceOpenSessionOnly) {
            // Forcing Open sets the state even when the open time has passed. The open flag can
            // then be false while the pill still reads OPEN.
            sessionState = "Open";
        }

        // Status bar setup
        boolean isDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        Window window = getWindow();
        View decorView = window.getDecorView();

        // Set status bar icons color based on theme
        WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(!isDarkMode);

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
        String savedValue = prefManager.getMobile();
        if (savedValue != null) {
            String trimmedValue = StringsKt.trim(savedValue).toString();
            if (trimmedValue != null) {
                // The fetch runs on the IO dispatcher in a newly created scope. That scope is not
                // the activity's lifecycle scope, and onDestroy does not cancel it.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (s, c) -> SingleDigitBulkBalanceFetcherKt.fetchSingleDigitBulkBalance(trimmedValue, this, c));
            }
        }

        // Set data
        tvGameName.setText(gameName.toUpperCase() + ", SINGLE");

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        // The month is written as an abbreviated name in the device's default locale.
        tvDate.setText(dateFormat.format(new Date()));

        // Show current session
        updateSessionPill();

        WalletBalanceLink.attach(this);

        // Setup digit buttons (0-9)
        digitButtons = new LinkedHashMap<>();
        int[] digitIds = {R.id.btnDigit0, R.id.btnDigit1, R.id.btnDigit2, R.id.btnDigit3, R.id.btnDigit4,
                R.id.btnDigit5, R.id.btnDigit6, R.id.btnDigit7, R.id.btnDigit8, R.id.btnDigit9};
        for (int d = 0; d < digitIds.length; d++) {
            // The loop index is used as the digit, so digitIds must stay ordered from digit 0 to
            // digit 9.
            digitButtons.put(d, findViewById(digitIds[d]));
        }

        // Set click listeners for digit buttons
        for (Map.Entry<Integer, TextView> entry : digitButtons.entrySet()) {
            int digit = entry.getKey().intValue();
            TextView button = entry.getValue();
            button.setOnClickListener(new SingleDigitToggleListener(this, digit));
        }

        // Update button states
        updateDigitButtons();

        // Back button
        btnBack.setOnClickListener(v -> finish());

        // Session pill click
        sessionPillContainer.setOnClickListener(new ViewClickHandler(18, this));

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
     * Builds a new rounded drawable for every button on each call, choosing its fill from the
     * selection state and the current night mode. It has to be called again after any change to
     * selectedDigits for the buttons to reflect it.
     */
    public final void updateDigitButtons() {
        Map<Integer, TextView> buttons = digitButtons;
        if (buttons == null) {
            Intrinsics.throwUninitializedPropertyAccessException("digitButtons");
            throw null;
        }
        for (Map.Entry<Integer, TextView> entry : buttons.entrySet()) {
            int digit = entry.getKey().intValue();
            TextView button = entry.getValue();
            boolean isSelected = selectedDigits.contains(digit);
            // Density converts 6 dp to pixels: at density 3.0 the radius is 18 px.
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
                // Selected buttons get an accent border of 2 dp, truncated to whole pixels: at
                // density 1.5 it is 3 px.
                drawable.setStroke((int) (2 * getResources().getDisplayMetrics().density), ContextCompat.getColor(this, R.color.accent));
            }

            button.setBackground(drawable);
            button.setTextColor(Color.WHITE);
        }
    }

    /**
     * Multiplies the typed points by the number of selected digits and shows both counts. For
     * example, "50" with digits 1, 4 and 7 selected gives 3 bids and 150 points.
     */
    public final void updateTotals() {
        int points;
        EditText pointsInput = etPoints;
        if (pointsInput == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etPoints");
            throw null;
        }
        // Empty, non-numeric or out-of-int-range text parses to null and is treated as 0 points.
        Integer parsedPoints = StringsKt.toIntOrNull(pointsInput.getText().toString());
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
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalBids");
            throw null;
        }

        TextView pointsView = tvTotalPoints;
        if (pointsView != null) {
            pointsView.setText(String.valueOf(totalPoints));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalPoints");
            throw null;
        }

        // Set color based on points limit
        int textColor;
        TextView totalView;
        // Only a total strictly above walletBalance gets the warning colour. A total equal to the
        // limit stays normal.
        if (totalPoints > walletBalance) {
            // With walletBalance 100, a total of 150 turns the warning colour while a total of 100
            // stays black.
            textColor = -769226;
            totalView = tvTotalPoints;
        } else {
            textColor = Color.BLACK;
            totalView = tvTotalPoints;
        }

        if (totalView != null) {
            totalView.setTextColor(textColor);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalPoints");
            throw null;
        }
    }

    /**
     * Writes OPEN only for the exact state "Open"; any other value shows CLOSE. The pill is reset
     * to full opacity first so that dimming from an earlier call is undone, then dimmed to half
     * when both sessions are unavailable.
     */
    public final void updateSessionPill() {
        TextView pillText = tvSessionPill;
        if (pillText != null) {
            pillText.setText(Intrinsics.areEqual(sessionState, "Open") ? "OPEN" : "CLOSE");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvSessionPill");
            throw null;
        }

        LinearLayout container = sessionPillContainer;
        if (container != null) {
            container.setAlpha(1.0f);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
            throw null;
        }

        if (!openSessionAvailable && !closeSessionAvailable) {
            LinearLayout dimmedContainer = sessionPillContainer;
            if (dimmedContainer != null) {
                dimmedContainer.setAlpha(0.5f);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
                throw null;
            }
        }
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Counts down to the open time while the state is "Open" and to the close time otherwise. When
     * that time is already past or cannot be parsed, it shows zeros and starts no timer.
     */
    public final void startCountdown() {
        Ref.LongRef remainingMillis = new Ref.LongRef();
        CountDownTimer runningTimer = timer;
        if (runningTimer != null) {
            // Cancelling first keeps two timers from ticking together and both running onFinish.
            runningTimer.cancel();
        }

        LocalTime now = LocalTime.now();
        String targetText = Intrinsics.areEqual(sessionState, "Open") ? openTime : closeTime;
        LocalTime target = parseTime(targetText);

        if (target != null && now.isBefore(target)) {
            // Only whole seconds are kept. At 14:30:00 with a close time of 15:00, this gives 1800
            // s, or 1,800,000 ms. At 14:59:59.4 it gives 0, so no timer starts.
            long seconds = Duration.between(now, target).getSeconds();
            if (seconds > 0) {
                remainingMillis.element = seconds * 1000;
            }
        }

        if (remainingMillis.element <= 0) {
            TextView timerView = tvTimer;
            if (timerView != null) {
                timerView.setText("00:00:00");
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
            return;
        }

        timer = new SingleDigitBulkCountdownTimer(remainingMillis, this).start();
    }

    /**
     * Tries four patterns in order and returns the first match: "10:30 AM", "9:05 PM", "21:15" and
     * "21:15:30" each parse. Text that matches none, and any exception during trimming or parsing,
     * yields null.
     */
    public final LocalTime parseTime(String text) {
        try {
            String trimmed = StringsKt.trim(text).toString();
            Locale locale = Locale.ENGLISH;
            // Upper-casing in the English locale lets a lowercase "10:30 am" match the AM/PM
            // pattern.
            String upper = trimmed.toUpperCase(locale);
            List<DateTimeFormatter> formatters = Arrays.asList(new DateTimeFormatter[]{
                    DateTimeFormatter.ofPattern("hh:mm a", locale),
                    DateTimeFormatter.ofPattern("h:mm a", locale),
                    DateTimeFormatter.ofPattern("HH:mm", locale),
                    DateTimeFormatter.ofPattern("HH:mm:ss", locale)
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
        // Back closes this screen directly through finish.
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling stops onTick and onFinish from touching this activity's views, or
            // finishing it, after it is destroyed.
            timer.cancel();
        }
    }
}
