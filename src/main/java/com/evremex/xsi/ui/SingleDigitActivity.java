/*
 * Bet entry screen for one market, with ten amount fields whose totals update after every edit.
 * onCreate reads the market's name, type and open and close times from the intent. It compares the
 * current time with those times to decide which of the Open and Close sessions is still available
 * and which one is selected, and strict flags can override that choice. sessionType and the two
 * availability flags are shared by the session pill, its popup menu and the countdown. The
 * countdown runs to the selected session's time and, when it ends, either moves from Open to Close
 * or finishes the activity. The wallet balance is fetched in the background when a mobile number
 * is saved.
 */
package com.evremex.xsi.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import app.clicks.ViewClickHandler;
import app.coroutines.BaseLocalizedActivity;
import app.coroutines.WalletBalanceLink;
import app.coroutines.SingleDigitBalanceFetcherKt;
import app.utils.PrefManager;

import com.evremex.xsi.R;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.text.StringsKt;

import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SingleDigitActivity extends BaseLocalizedActivity {

    public ImageView btnBack;
    public TextView tvGameName, tvTimer, tvWalletBalance, tvDate, tvSessionPill;
    public LinearLayout sessionPillContainer;
    public Button btnSubmit;
    /**
     * Filled in order from etAmount0 to etAmount9; updateTotals reads all ten by index.
     */
    public EditText[] etAmounts = new EditText[10];
    public TextView tvTotalBids, tvTotalPoints;

    public CountDownTimer timer;
    /**
     * Holds "Open" or "Close"; every check compares with "Open", so any other value behaves as
     * Close.
     */
    public String sessionType = "Open";
    public String gameName = "";
    public String gameTypeName = "";
    public int gameTypeId = 1;
    public String openTime = "";
    public String closeTime = "";

    /**
     * Used only in updateTotals in this file, where it is compared with the points total.
     */
    public double walletBalance = 0;
    public PrefManager prefManager;

    /**
     * Set to false once a session's time has passed; nothing in this file sets them back to true.
     */
    public boolean openAvailable = true;
    public boolean closeAvailable = true;
    /**
     * When set, the session is fixed and the pill popup is suppressed.
     */
    public boolean forceOpenOnly = false;
    public boolean forceCloseOnly = false;

    // Builds a (success, message) pair from an API response; a missing success flag counts as success.
    public static Pair<Boolean, String> parseResponse(SingleDigitActivity activity, Response<?> response) {
        if (!response.isSuccessful()) {
            // A non-2xx reply gives false with the HTTP reason phrase added.
            return new Pair<>(Boolean.FALSE, "Failed: " + response.raw().message());
        }
        Object body = response.body();
        Map map = body instanceof Map ? (Map) body : null;
        Object success = map != null ? map.get("success") : null;
        // A body that is not a Map, or a missing or non-Boolean success, counts as success, so
        // {"message":"ok"} gives (true, "ok").
        boolean ok = success instanceof Boolean ? (Boolean) success : true;
        Object message = map != null ? map.get("message") : null;
        // A message that is not a String gives null.
        String text = message instanceof String ? (String) message : null;
        return new Pair<>(ok, text);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_digit);

        prefManager = new PrefManager(this);
        getIntent().getIntExtra("game_id", 0);
        gameName = getIntent().getStringExtra("game_name") != null
                ? getIntent().getStringExtra("game_name") : "Market";
        gameTypeName = getIntent().getStringExtra("game_type") != null
                ? getIntent().getStringExtra("game_type") : "Single Digit";
        gameTypeId = getIntent().getIntExtra("gtype", 1);
        openTime = getIntent().getStringExtra("open_time") != null
                ? getIntent().getStringExtra("open_time") : "";
        closeTime = getIntent().getStringExtra("close_time") != null
                ? getIntent().getStringExtra("close_time") : "";
        forceOpenOnly = getIntent().getBooleanExtra("force_open_session_only", false);
        forceCloseOnly = getIntent().getBooleanExtra("force_close_session_only", false);
        boolean closeOnlyFlag = getIntent().getBooleanExtra("close_session_only", false);

        // The plain close-only flag is used only when neither strict flag is set.
        if (closeOnlyFlag && !forceOpenOnly && !forceCloseOnly) {
            openAvailable = false;
            sessionType = "Close";
        }

        LocalTime currentTime = LocalTime.now();
        LocalTime openLocalTime = parseTime(openTime);
        LocalTime closeLocalTime = parseTime(closeTime);

        // A session is unavailable at or after its time; with open at 10:00 AM, a check at exactly
        // 10:00 marks Open closed. An unparseable time leaves the session available.
        if (openLocalTime != null && (currentTime.isAfter(openLocalTime) || currentTime.equals(openLocalTime))) {
            openAvailable = false;
        }
        if (closeLocalTime != null && (currentTime.isAfter(closeLocalTime) || currentTime.equals(closeLocalTime))) {
            closeAvailable = false;
        }

        // When both sessions or neither are available, sessionType keeps its earlier value.
        if (!openAvailable && closeAvailable) {
            sessionType = "Close";
        } else if (openAvailable && !closeAvailable) {
            sessionType = "Open";
        }

        // Override based on strict flags
        if (forceOpenOnly) {
            sessionType = "Open";
        } else if (forceCloseOnly) {
            sessionType = "Close";
        }

        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        TextView tvGameType = findViewById(R.id.tvGameType);
        tvTimer = findViewById(R.id.tvTimer);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvDate = findViewById(R.id.tvDate);
        sessionPillContainer = findViewById(R.id.sessionPillContainer);
        tvSessionPill = findViewById(R.id.tvSessionPill);
        etAmounts[0] = findViewById(R.id.etAmount0);
        etAmounts[1] = findViewById(R.id.etAmount1);
        etAmounts[2] = findViewById(R.id.etAmount2);
        etAmounts[3] = findViewById(R.id.etAmount3);
        etAmounts[4] = findViewById(R.id.etAmount4);
        etAmounts[5] = findViewById(R.id.etAmount5);
        etAmounts[6] = findViewById(R.id.etAmount6);
        etAmounts[7] = findViewById(R.id.etAmount7);
        etAmounts[8] = findViewById(R.id.etAmount8);
        etAmounts[9] = findViewById(R.id.etAmount9);

        for (EditText amountBox : etAmounts) {
            amountBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    updateTotals();
                }
            });
        }

        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        String savedMobile = prefManager.getMobile();
        // The balance is fetched only when a mobile number is saved, using the trimmed number on
        // an IO scope.
        if (savedMobile != null) {
            String clean = StringsKt.trim(savedMobile).toString();
            if (clean != null)
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (s, c) -> SingleDigitBalanceFetcherKt.fetchSingleDigitBalance(clean, this, c));
        }

        // Trimming only removes outer spaces, so an empty market name still leaves a clean title
        // such as "SINGLE DIGIT".
        tvGameName.setText(StringsKt.trim(
                gameName.toUpperCase(Locale.getDefault()) + " "
                        + gameTypeName.toUpperCase(Locale.getDefault())).toString());

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        tvDate.setText(sdf.format(new Date()));

        updateSessionPill();

        WalletBalanceLink.attach(this);

        btnBack.setOnClickListener(v -> finish());

        sessionPillContainer.setOnClickListener(v -> {
            // A forced session offers no choice. Otherwise a closed session is shown but disabled.
            if (forceOpenOnly || forceCloseOnly)
                return;
            PopupMenu popupMenu = new PopupMenu(this, v);
            popupMenu.getMenu().add(0, 1, 0, "Open").setEnabled(openAvailable);
            popupMenu.getMenu().add(0, 2, 0, "Close").setEnabled(closeAvailable);
            popupMenu.setOnMenuItemClickListener(item -> {
                boolean open = item.getItemId() == 1;
                if (open ? !openAvailable : !closeAvailable) {
                    showToast((open ? "Open" : "Close") + " session is closed. Closed at " + (open ? openTime : closeTime));
                    return true;
                }
                sessionType = open ? "Open" : "Close";
                updateSessionPill();
                startCountdown();
                return true;
            });
            popupMenu.show();
        });

        btnSubmit.setOnClickListener(new ViewClickHandler(17, this));

        // Runs after all views are bound, so the first countdown and the 0/0 totals can be shown.
        startCountdown();
        updateTotals();
    }

    /**
     * The pill shows the selected session and dims to half opacity once both sessions have closed.
     */
    public void updateSessionPill() {
        tvSessionPill.setText(sessionType.equals("Open") ? "OPEN" : "CLOSE");
        sessionPillContainer.setAlpha(1.0f);
        if (!openAvailable && !closeAvailable)
            sessionPillContainer.setAlpha(0.5f);
    }

    /**
     * Cancels any previous timer so only one countdown runs. It counts in whole seconds: at
     * 09:30:00 with a 10:00 target it runs 1800 s, which is 1,800,000 ms.
     */
    public void startCountdown() {
        if (timer != null)
            timer.cancel();

        LocalTime currentTime = LocalTime.now();
        LocalTime targetTime = parseTime(sessionType.equals("Open") ? openTime : closeTime);

        long millis = 0;
        if (targetTime != null) {
            if (currentTime.isBefore(targetTime)) {
                long secs = Duration.between(currentTime, targetTime).getSeconds();
                if (secs > 0)
                    millis = secs * 1000;
            } else {
                millis = 0;
            }
        }

        // A passed or unparseable target shows zeros and starts no timer, so onFinish never runs
        // and no automatic switch happens.
        if (millis <= 0) {
            tvTimer.setText("00:00:00");
            return;
        }

        timer = new CountDownTimer(millis, 1000) {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long ms) {
                // Splits the remaining time into parts; for 5,025,000 ms that is 5025 s, which
                // gives 01:23:45.
                long h = ms / 1000 / 3600;
                long m = (ms / 1000 % 3600) / 60;
                long s = ms / 1000 % 60;
                tvTimer.setText(String.format("%02d:%02d:%02d", h, m, s));
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                tvTimer.setText("00:00:00");
                if (sessionType.equals("Open")) {
                    openAvailable = false;
                    if (closeAvailable) {
                        sessionType = "Close";
                        updateSessionPill();
                        startCountdown();
                        showToast("Open session closed! Switched to Close session.");
                    } else {
                        showToast("Market is now fully closed!");
                        finish();
                    }
                } else {
                    closeAvailable = false;
                    showToast("Close session closed! Market is now fully closed.");
                    finish();
                }
            }
        }.start();
    }

    public LocalTime parseTime(String time) {
        try {
            // Uppercasing lets the case-sensitive AM/PM text match, so "9:15 pm" becomes "9:15
            // PM".
            time = StringsKt.trim(time).toString().toUpperCase(Locale.ENGLISH);
            List<DateTimeFormatter> formatters = Arrays.asList(new DateTimeFormatter[]{
                    DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH), DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH), DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH),
                    DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ENGLISH)});
            // The first pattern that matches wins. "9:15 PM" fails "hh:mm a", which needs two hour
            // digits, and then matches "h:mm a" as 21:15. Any failure returns null.
            for (DateTimeFormatter formatter : formatters) {
                try {
                    return LocalTime.parse(time, formatter);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("SetTextI18n")
    public void updateTotals() {
        int bids = 0;
        int pts = 0;
        for (int i = 0; i < 10; i++) {
            // Blank or non-numeric text counts as 0, and zero or negative amounts are skipped. For
            // example "50", "", "abc" and "20" give 2 bids and 70 points.
            Integer parsed = StringsKt.toIntOrNull(StringsKt.trim(etAmounts[i].getText().toString()).toString());
            int amount = parsed != null ? parsed : 0;
            if (amount > 0) {
                bids++;
                pts += amount;
            }
        }
        tvTotalBids.setText(String.valueOf(bids));
        tvTotalPoints.setText(String.valueOf(pts));
        // With walletBalance at its initial 0, any positive total turns red.
        tvTotalPoints.setTextColor(pts > walletBalance ? 0xFFF44336 : Color.BLACK);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of running the default back handling.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from showing toasts or finishing the screen after it has been
        // destroyed.
        if (timer != null)
            timer.cancel();
    }
}
