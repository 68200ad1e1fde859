/*
 * Runs a screen for placing jodi bids on one market. onCreate reads the market name, type and open
 * time from the launching intent and closes the screen at once if the open time has already been
 * reached. Otherwise it binds the views, starts a background balance fetch, wires the add and
 * submit handlers and starts a countdown to the open time. Bids live in the shared bids list,
 * which the nested BidsAdapter shows by reference, while refreshBids derives the empty state and
 * totals from it. parseOpenTime is the one parser for the open time and serves the entry check,
 * the countdown and isSessionOpen.
 */
package com.evremex.xsi.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evremex.xsi.R;

import app.clicks.ViewClickHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.coroutines.ActionClickListener;
import app.coroutines.BaseLocalizedActivity;
import app.coroutines.BettingCountDownTimer;
import app.coroutines.BidDeleteListener;
import app.coroutines.ClickHandler;
import app.coroutines.FetchBalanceTask;
import app.coroutines.JodiBid;
import app.coroutines.WalletBalanceLink;

import app.utils.PrefManager;
import app.utils.SettingsManager;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import retrofit2.Response;

/**
 * Views are bound only after the open-session check in onCreate passes, so they stay null when the
 * screen finishes early.
 */
public final class JodiActivity extends BaseLocalizedActivity {

    public TextView gameNameView;
    public TextView timerView;
    public TextView tvWalletBalance;
    public TextView dateView;
    public EditText jodiInput;
    public EditText pointsInput;
    public Button addButton;
    public RecyclerView bidsList;
    public TextView emptyBidsView;
    public TextView totalBidsView;
    public TextView totalPointsView;
    public Button btnSubmit;
    public ImageView backButton;

    /**
     * This same list instance is handed to BidsAdapter, so the activity and the adapter always see
     * the same bids.
     */
    public final ArrayList<JodiBid> bids = new ArrayList<>();
    public CountDownTimer countDownTimer;
    public PrefManager prefManager;
    public SettingsManager settingsManager;
    /**
     * refreshBids compares the point total against this value; this class never assigns it, so it
     * stays 0.0 unless another component sets it.
     */
    public double walletBalance;
    public String gameName = "";
    public int gameType = 2;
    /**
     * Raw open-time text from the intent, empty when absent; text that matches no pattern makes
     * parseOpenTime return null, which disables both the closed-market check and the countdown.
     */
    public String openTime = "";
    public BidsAdapter bidsAdapter;

    // Turns a submit response into (success, message); a body without "success" counts as success
    public static final Pair<Boolean, String> parseResult(JodiActivity activity, Response<?> response) {
        Pair<Boolean, String> result;
        // An HTTP error status wins over any body, and the message comes from the raw status line,
        // so a 500 whose reason is Internal Server Error yields (false, "Failed: Internal Server
        // Error").
        if (!response.isSuccessful()) {
            result = new Pair<>(Boolean.FALSE, "Failed: " + response.raw().message());
        } else {
            Object body = response.body();
            // Only a Map body is inspected; any other body type yields (true, null).
            Map map = body instanceof Map ? (Map) body : null;
            Object success = map != null ? map.get("success") : null;
            // A non-Boolean success value, such as the string "false", is ignored and so counts as
            // success.
            Boolean successFlag = success instanceof Boolean ? (Boolean) success : null;
            boolean ok = successFlag != null ? successFlag.booleanValue() : true;
            Object message = map != null ? map.get("message") : null;
            // A non-String message becomes null, even when the request succeeded.
            String text = message instanceof String ? (String) message : null;
            result = new Pair<>(ok, text);
        }
        return result;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jodi);

        prefManager = new PrefManager(this);
        settingsManager = new SettingsManager(this);
        Log.d("JodiActivity", "Using settings: minBid=" + settingsManager.minBid() + ", maxBid=" + settingsManager.maxBid());

        // The game_id, game_type and close_time extras are read but their values are discarded.
        getIntent().getIntExtra("game_id", 0);
        String gameNameExtra = getIntent().getStringExtra("game_name");
        gameName = gameNameExtra == null ? "Market" : gameNameExtra;
        getIntent().getStringExtra("game_type");
        gameType = getIntent().getIntExtra("gtype", 2);
        String openTimeExtra = getIntent().getStringExtra("open_time");
        openTime = openTimeExtra == null ? "" : openTimeExtra;

        getIntent().getStringExtra("close_time");

        LocalTime currentTime = LocalTime.now();

        LocalTime openTimeObj = parseOpenTime(openTime);
        // Open session is considered running unless the current time is after or equal to open time
        boolean isOpenSessionRunning = openTimeObj == null
                || !(currentTime.isAfter(openTimeObj) || currentTime.equals(openTimeObj));
        // With an open time of 10:00 AM, opening the screen at 10:00 exactly or later shows the
        // toast and finishes before any view is bound.
        if (!isOpenSessionRunning) {
            showToast("Jodi betting requires Open session. Market is closed.");
            finish();
            return;
        }

        backButton = findViewById(R.id.btnBack);
        gameNameView = findViewById(R.id.tvGameName);
        timerView = findViewById(R.id.tvTimer);

        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        dateView = findViewById(R.id.tvDate);
        jodiInput = findViewById(R.id.etJodi);
        pointsInput = findViewById(R.id.etPoints);
        addButton = findViewById(R.id.btnAdd);
        bidsList = findViewById(R.id.rvBids);
        emptyBidsView = findViewById(R.id.tvEmptyBids);
        totalBidsView = findViewById(R.id.tvTotalBids);
        totalPointsView = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        // With no game_name extra this shows "MARKET, JODI".
        gameNameView.setText(gameName.toUpperCase(Locale.getDefault()).concat(", JODI"));

        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        dateView.setText(dateFormat.format(new Date()));

        String mobile = prefManager.getMobile();
        if (mobile != null) {
            // The balance fetch only runs when a mobile is stored, and it receives the trimmed
            // mobile.
            String trimmedMobile = StringsKt.trim(mobile).toString();
            // The coroutine scope is created here and not kept, so onDestroy does not cancel it;
            // FetchBalanceTask receives the activity along with the mobile.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (s, c) -> new FetchBalanceTask(trimmedMobile, this).run(c));
        }

        WalletBalanceLink.attach(this);

        backButton.setOnClickListener(v -> finish());

        addButton.setOnClickListener(new ViewClickHandler(8, this));

        btnSubmit.setOnClickListener(new ClickHandler(3, this));

        // The adapter gets the bids list itself, not a copy, together with a delete listener bound
        // to this activity.
        bidsAdapter = new BidsAdapter(bids, new BidDeleteListener(this));
        bidsList.setLayoutManager(new LinearLayoutManager(this));
        bidsList.setAdapter(bidsAdapter);

        // The open time is parsed again and the clock re-read, so the countdown is measured from
        // slightly later than the entry check.
        LocalTime timerTarget = parseOpenTime(openTime);
        LocalTime timerStart = LocalTime.now();

        Ref.LongRef timerMillis = new Ref.LongRef();
        if (timerTarget != null) {
            // Only a target later today yields a countdown, and whole seconds are kept: 90.7 s
            // until opening gives 90000 ms, while a gap under one second leaves 0 and shows
            // 00:00:00.
            if (timerStart.isBefore(timerTarget)) {
                Duration duration = Duration.between(timerStart, timerTarget);
                long diffSec = duration.getSeconds();
                if (diffSec > 0) {
                    timerMillis.element = diffSec * 1000;
                }
            }
        }

        if (timerMillis.element <= 0) {
            timerView.setText("00:00:00");
        } else {
            // The started timer is kept so that onDestroy can cancel it.
            countDownTimer = new BettingCountDownTimer(timerMillis, this).start();
        }

        // No bids exist yet, so this first call shows the empty state and zero totals.
        refreshBids();
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Recomputes visibility and totals from bids on each call; it does not notify bidsAdapter, so
     * changes to the rows need a separate adapter notification.
     */
    public final void refreshBids() {
        if (bids.isEmpty()) {
            emptyBidsView.setVisibility(View.VISIBLE);
            bidsList.setVisibility(View.GONE);
        } else {
            emptyBidsView.setVisibility(View.GONE);
            bidsList.setVisibility(View.VISIBLE);
        }
        totalBidsView.setText(String.valueOf(bids.size()));
        // The points are summed into an int, so bids of 50 and 20 against a balance of 60 show 70
        // in the highlight colour.
        int totalPoints = 0;
        for (JodiBid bid : bids) {
            totalPoints += bid.points;
        }
        totalPointsView.setText(String.valueOf(totalPoints));
        // Only totals strictly above walletBalance get the highlight colour; a total equal to the
        // limit stays black.
        if (totalPoints > walletBalance) {
            totalPointsView.setTextColor(0xFFF44336);
        } else {
            totalPointsView.setTextColor(Color.BLACK);
        }
    }

    /**
     * Trims and upper-cases the text, then tries four patterns in order and returns the first that
     * parses, or null. " 9:30 pm " fails hh:mm a, which needs a two-digit hour, then parses as
     * 21:30 under h:mm a. "14:05" parses under HH:mm. Upper-casing lets lower-case am/pm match the
     * English marker.
     */
    public final LocalTime parseOpenTime(String timeStr) {
        LocalTime parsed;
        try {
            parsed = LocalTime.parse(StringsKt.trim(timeStr).toString().toUpperCase(Locale.ENGLISH), DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
        } catch (Exception e) {
            try {
                parsed = LocalTime.parse(StringsKt.trim(timeStr).toString().toUpperCase(Locale.ENGLISH), DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH));
            } catch (Exception e2) {
                try {
                    parsed = LocalTime.parse(StringsKt.trim(timeStr).toString().toUpperCase(Locale.ENGLISH), DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH));
                } catch (Exception e3) {
                    try {
                        parsed = LocalTime.parse(StringsKt.trim(timeStr).toString().toUpperCase(Locale.ENGLISH), DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ENGLISH));
                    } catch (Exception e4) {
                        parsed = null;
                    }
                }
            }
        }
        return parsed;
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onDestroy() {
        // timer is null when no countdown was started or when the screen closed before the timer
        // was created.
        super.onDestroy();
        CountDownTimer timer = countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
    }

    public final class BidsAdapter extends RecyclerView.Adapter<BidsAdapter.BidViewHolder> {
        /**
         * The adapter reads this list on every count and bind, so rows always reflect the
         * activity's current bids once it is notified.
         */
        public final List<JodiBid> bids;
        public final Function1<String, Unit> callback;

        public BidsAdapter(ArrayList<JodiBid> bids, BidDeleteListener callback) {
            super();
            this.bids = bids;
            this.callback = callback;
        }

        public final class BidViewHolder extends RecyclerView.ViewHolder {
            public final TextView jodiView;
            public final TextView pointsView;
            public final TextView gameTypeView;
            public final ImageView deleteButton;

            /**
             * Looks up the four child views once per holder, so binding only sets text and
             * listeners.
             */
            public BidViewHolder(View view) {
                super(view);
                jodiView = view.findViewById(R.id.tvJodi);
                pointsView = view.findViewById(R.id.tvPoints);
                gameTypeView = view.findViewById(R.id.tvGameTypeCell);
                deleteButton = view.findViewById(R.id.btnDelete);
            }
        }

        @Override
        public final int getItemCount() {
            return bids.size();
        }

        @Override
        public final BidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jodi_bid, parent, false);
            return new BidViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(BidViewHolder holder, int position) {
            JodiBid bid = bids.get(position);
            holder.jodiView.setText(bid.jodi);
            holder.pointsView.setText(String.valueOf(bid.points));
            // The type cell always shows the literal JODI, whatever gameType holds.
            holder.gameTypeView.setText("JODI");
            // A new listener is created on each bind and carries the bound bid object, replacing
            // the one from the row's previous binding.
            holder.deleteButton.setOnClickListener(new ActionClickListener(BidsAdapter.this, 4, bid));
        }
    }

    /**
     * Re-applies the entry rule at call time: once the current time reaches the parsed open time
     * it toasts, finishes the activity and returns false, while an unparseable open time counts as
     * open.
     */
    public final boolean isSessionOpen() {
        LocalTime currentTime = LocalTime.now();
        LocalTime openTimeObj = parseOpenTime(openTime);
        if (openTimeObj != null && (currentTime.isAfter(openTimeObj) || currentTime.equals(openTimeObj))) {
            showToast("Open session is closed! Jodi betting requires Open session.");
            finish();
            return false;
        }
        return true;
    }
}
