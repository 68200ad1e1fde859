/*
 * The activity builds a list of pana bids for one market session and shows their count and point
 * total against the wallet balance. onCreate reads the game settings from the launching Intent,
 * picks the pana set by mode, and works out which of the open and close sessions are still before
 * their times. It then binds the views, starts a background balance fetch and runs the countdown
 * for the chosen session. addSelectedPanas reads and clears selectedPanas, checks canBid, and
 * appends bids to the list that BidAdapter shows; refreshBids then recomputes the totals.
 * parseTime reads the session times for onCreate, restartTimer and canBid, and canBid may switch
 * currentSession or finish the activity.
 */
package com.evremex.xsi.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.evremex.xsi.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.coroutines.ActionClickListener;
import app.coroutines.BaseLocalizedActivity;
import app.ButtonClickListener;
import app.coroutines.ClickHandler;
import app.DigitsTextWatcher;
import app.coroutines.MotorBalanceFetcherKt;
import app.coroutines.MotorBid;
import app.coroutines.MotorBidRemover;
import app.coroutines.WalletBalanceLink;

import app.utils.PrefManager;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import retrofit2.Response;

public final class MotorActivity extends BaseLocalizedActivity {
    public PrefManager prefManager;
    public ImageView btnBack;
    public TextView tvGameName, tvGameType, tvTimer, tvDate;
    public LinearLayout sessionPillContainer;
    public TextView tvSessionPill;
    public EditText etDigits;
    public TextView tvDigitsInfo, tvGeneratedLabel;
    public ChipGroup chipGroupPanas;
    public TextView tvNoPanas;
    public EditText etPoints;
    public Button btnAddAll;
    public RecyclerView rvBids;
    public TextView tvEmptyBids, tvWalletBalance, tvTotalBids, tvTotalPoints;
    public Button btnSubmit;

    /**
     * The adapter is built on this same list object, so every change here must be followed by
     * notifyDataSetChanged before the rows show it.
     */
    public final ArrayList<MotorBid> bids = new ArrayList<>();
    /**
     * Insertion order is kept, so bids are appended in the order the panas were selected, and a
     * pana can be held only once.
     */
    public final LinkedHashSet<String> selectedPanas = new LinkedHashSet<>();
    public BidAdapter bidsAdapter;
    /**
     * Holds "Open" or "Close"; updateSessionPill and restartTimer compare it exactly, while canBid
     * ignores case.
     */
    public String currentSession = "Open";
    public String gameName = "";
    public String gameType = "";
    /**
     * A value of 3 selects single panas in onCreate; any other value selects double panas.
     */
    public int gameMode = 3;
    public String openTime = "", closeTime = "";
    /**
     * Both flags start true and are cleared once the current time reaches a session's time; no
     * code here sets them back to true.
     */
    public boolean openSessionActive = true, closeSessionActive = true;
    public boolean forceOpenSessionOnly = false;
    public double walletBalance;
    public Set<String> pannaSet;
    /**
     * Kept so restartTimer and onDestroy can cancel the running countdown.
     */
    public CountDownTimer countDownTimer;

    public final ArrayList history = new ArrayList();

    // A body without a "success" entry counts as success.
    public static final Pair<Boolean, String> parseResponse(MotorActivity activity, Response<?> response) {
        Pair<Boolean, String> result;
        // A non-success HTTP status gives false together with the raw response's reason phrase.
        if (!response.isSuccessful()) {
            result = new Pair<>(Boolean.FALSE, "Failed: " + response.raw().message());
        } else {
            Object body = response.body();
            // A body that is not a Map gives (true, null). For example,
            // {"success":false,"message":"Low balance"} gives (false, "Low balance"),
            // {"message":"ok"} gives (true, "ok"), and a success value of the string "false" is
            // not a Boolean, so it counts as true.
            Map map = body instanceof Map ? (Map) body : null;
            Object successValue = map != null ? map.get("success") : null;
            Boolean successFlag = successValue instanceof Boolean ? (Boolean) successValue : null;
            boolean success = successFlag != null ? successFlag.booleanValue() : true;
            Object messageValue = map != null ? map.get("message") : null;
            String message = messageValue instanceof String ? (String) messageValue : null;
            result = new Pair<>(success, message);
        }
        return result;
    }

    /**
     * Only one of the empty label and the list is shown at a time.
     */
    public final void refreshBids() {
        if (bids.isEmpty()) {
            tvEmptyBids.setVisibility(View.VISIBLE);
            rvBids.setVisibility(View.GONE);
        } else {
            tvEmptyBids.setVisibility(View.GONE);
            rvBids.setVisibility(View.VISIBLE);
        }
        tvTotalBids.setText(String.valueOf(bids.size()));
        // Points are summed as an int. For example, bids of 50 and 20 show 70, and 70 gets the
        // alternate colour when walletBalance is 60.0.
        int totalPoints = 0;
        for (MotorBid bid : bids) {
            totalPoints += bid.points;
        }
        tvTotalPoints.setText(String.valueOf(totalPoints));
        // The colour changes only when the total is strictly above walletBalance. A total equal to
        // the limit keeps the normal colour.
        tvTotalPoints.setTextColor(totalPoints > walletBalance ? -769226 : Color.BLACK);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor);

        prefManager = new PrefManager(this);
        getIntent().getIntExtra("game_id", 0);
        gameName = getIntent().getStringExtra("game_name");
        if (gameName == null) gameName = "Market";
        gameType = getIntent().getStringExtra("game_type");
        if (gameType == null) gameType = "SP Motor";
        gameMode = getIntent().getIntExtra("gtype", 3);
        openTime = getIntent().getStringExtra("open_time");
        if (openTime == null) openTime = "";
        closeTime = getIntent().getStringExtra("close_time");
        if (closeTime == null) closeTime = "";
        // The extra defaults to 3 when absent, so a missing gtype uses the single panas.
        pannaSet = gameMode == 3 ? PannaActivity.singlePanas : PannaActivity.doublePanas;
        forceOpenSessionOnly = getIntent().getBooleanExtra("force_open_session_only", false);

        // The close-only request is ignored when the open-only flag is set.
        if (getIntent().getBooleanExtra("close_session_only", false) && !forceOpenSessionOnly) {
            openSessionActive = false;
            currentSession = "Close";
        }

        LocalTime now = LocalTime.now();
        LocalTime openLt = parseTime(openTime);
        LocalTime closeLt = parseTime(closeTime);
        // A session counts as over from the moment the current time equals its time. For example,
        // openTime "10:30 AM" with now at 10:30 or later clears openSessionActive. An empty or
        // unreadable time leaves the session active.
        if (openLt != null && (now.isAfter(openLt) || Intrinsics.areEqual(now, openLt))) openSessionActive = false;
        if (closeLt != null && (now.isAfter(closeLt) || Intrinsics.areEqual(now, closeLt))) closeSessionActive = false;

        // Select whichever session is still open
        if (openSessionActive || closeSessionActive) {
            if (openSessionActive && !closeSessionActive) currentSession = "Open";
            else if (!openSessionActive && closeSessionActive) currentSession = "Close";
        }
        // The forced open session wins even when the open time has already passed; canBid still
        // rejects bids for it.
        if (forceOpenSessionOnly) currentSession = "Open";

        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        tvGameType = findViewById(R.id.tvGameType);
        tvTimer = findViewById(R.id.tvTimer);
        tvDate = findViewById(R.id.tvDate);
        sessionPillContainer = findViewById(R.id.sessionPillContainer);
        tvSessionPill = findViewById(R.id.tvSessionPill);
        etDigits = findViewById(R.id.etDigits);
        tvDigitsInfo = findViewById(R.id.tvDigitsInfo);
        tvGeneratedLabel = findViewById(R.id.tvGeneratedLabel);
        chipGroupPanas = findViewById(R.id.chipGroupPanas);
        tvNoPanas = findViewById(R.id.tvNoPanas);
        etPoints = findViewById(R.id.etPoints);
        btnAddAll = findViewById(R.id.btnAddAll);
        rvBids = findViewById(R.id.rvBids);
        tvEmptyBids = findViewById(R.id.tvEmptyBids);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        // For example, "Market" and "SP Motor" show as "MARKET SP MOTOR". The trim drops the
        // trailing space left when gameType is empty.
        tvGameName.setText(StringsKt.trim(gameName.toUpperCase(Locale.getDefault()).concat(" ").concat(gameType.toUpperCase(Locale.getDefault()))).toString());
        String panaTypeStr = gameMode == 3 ? "Single" : "Double";
        tvGameType.setText("Enter 4-6 digits to generate " + panaTypeStr + " Panas");
        tvDigitsInfo.setText("Enter 4-6 digits (e.g., 1234 or 123456)");
        tvDate.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()));
        updateSessionPill();

        // The balance fetch runs only when a mobile number is stored. It is launched on the IO
        // dispatcher in a scope created here, so onCreate carries on without waiting for it.
        String number = prefManager.getMobile();
        if (number != null) {
            String cleaned = StringsKt.trim(number).toString();
            if (cleaned != null) {
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (s, c) -> MotorBalanceFetcherKt.fetchMotorBalance(cleaned, this, c));
            }
        }

        WalletBalanceLink.attach(this);

        btnBack.setOnClickListener(new ButtonClickListener(this, 0));
        sessionPillContainer.setOnClickListener(new ClickHandler(9, this));
        btnAddAll.setOnClickListener(v -> addSelectedPanas());
        btnSubmit.setOnClickListener(new ButtonClickListener(this, 1));

        // The adapter receives this activity's bids list itself, which is what lets refreshBids
        // and addSelectedPanas work on the rows directly.
        bidsAdapter = new BidAdapter(bids, new MotorBidRemover(this));
        rvBids.setLayoutManager(new LinearLayoutManager(this));
        rvBids.setAdapter(bidsAdapter);

        etDigits.addTextChangedListener(new DigitsTextWatcher(this));

        // The timer depends on currentSession being settled above, and refreshBids sets the empty
        // label and zero totals before any bid exists.
        restartTimer();
        refreshBids();
    }

    /**
     * Adds one bid per selected pana for the current session, at the points entered. A pana that
     * already has a bid in the list is skipped.
     */
    public final void addSelectedPanas() {
        // The text is trimmed first, so "  50 " gives 50. Text that is not a number, or that does
        // not fit in an int, gives null and the toast.
        Integer points = StringsKt.toIntOrNull(StringsKt.trim(etPoints.getText().toString()).toString());
        if (points == null || points <= 0) {
            showToast("Please enter valid points");
            return;
        }
        if (selectedPanas.isEmpty()) {
            showToast("Please select panas");
            return;
        }
        // canBid shows its own toast and may switch currentSession to "Close"; the selection
        // stays, so pressing add again files the bids under the new session.
        if (!canBid(currentSession)) return;
        int added = 0;
        // A duplicate is judged by pana alone, whatever its session, so a pana already bid in Open
        // is also skipped for Close.
        for (String pana : selectedPanas) {
            boolean exists = false;
            for (MotorBid bid : bids) {
                if (bid.pana.equals(pana)) exists = true;
            }
            if (exists) continue;
            // The id joins the pana with the current nanosecond clock, so ids differ even when the
            // same pana is added again after a removal.
            bids.add(new MotorBid(pana + "-" + System.nanoTime(), currentSession, pana, points));
            added++;
        }
        bidsAdapter.notifyDataSetChanged();
        refreshBids();
        // The selection is cleared even when every pana was skipped. For example, with 3 selected
        // and 1 already listed, the toast reads "2 panas added".
        selectedPanas.clear();
        chipGroupPanas.clearCheck();
        updateAddButton();
        showToast(added + " panas added");
    }

    /**
     * The button is enabled only while at least one pana is selected, and its label shows the
     * count.
     */
    public final void updateAddButton() {
        if (selectedPanas.isEmpty()) {
            btnAddAll.setText("Select Panas");
            btnAddAll.setEnabled(false);
        } else {
            btnAddAll.setText("ADD " + selectedPanas.size() + " PANAS");
            btnAddAll.setEnabled(true);
        }
    }

    public final void updateSessionPill() {
        tvSessionPill.setText(Intrinsics.areEqual(currentSession, "Open") ? "OPEN" : "CLOSE");
        // The pill is reset to full opacity first, so a later change in the session flags undoes
        // the dimming; it is dimmed only when both sessions are over.
        sessionPillContainer.setAlpha(1.0f);
        if (!openSessionActive && !closeSessionActive) sessionPillContainer.setAlpha(0.5f);
    }

    public final void restartTimer() {
        // The previous countdown is cancelled first so that two timers never update tvTimer at
        // once.
        if (countDownTimer != null) countDownTimer.cancel();
        LocalTime now = LocalTime.now();
        String target = Intrinsics.areEqual(currentSession, "Open") ? openTime : closeTime;
        LocalTime targetTime = parseTime(target);

        // The remaining milliseconds go into a mutable holder, which is handed to
        // MotorCountDownTimer below.
        Ref.LongRef timeLeft = new Ref.LongRef();
        // Whole seconds are used, so a fraction is dropped. For example, with now at 10:00:00.5
        // and a target of 10:00:01, getSeconds is 0, so no timer starts and "00:00:00" is shown.
        if (targetTime != null && now.isBefore(targetTime)) {
            long seconds = Duration.between(now, targetTime).getSeconds();
            if (seconds > 0) timeLeft.element = seconds * 1000;
        }

        // A passed, empty or unreadable target time shows zeros in the fixed alert colour and
        // starts no timer.
        if (timeLeft.element <= 0) {
            tvTimer.setText("00:00:00");
            tvTimer.setTextColor(-769226);
            return;
        }
        countDownTimer = new MotorCountDownTimer(timeLeft, this).start();
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Returns false when the requested session's time has been reached or when both sessions are
     * over; otherwise returns true. It updates the session flags and the pill as a side effect.
     */
    public final boolean canBid(String session) {
        LocalTime now = LocalTime.now();
        LocalTime open = parseTime(openTime);
        LocalTime close = parseTime(closeTime);

        // The session is matched ignoring case; any other string skips both time checks and goes
        // straight to the whole-market check.
        if (StringsKt.equals(session, "Open", true)) {
            if (open != null && (now.isAfter(open) || Intrinsics.areEqual(now, open))) {
                showToast("Open session is closed! Closed at " + openTime);
                openSessionActive = false;
                updateSessionPill();
                // When the close session is still open, the selection moves to it, yet this call
                // still returns false, so the caller must try again.
                if (closeSessionActive) {
                    currentSession = "Close";
                    updateSessionPill();
                }
                return false;
            }
        } else if (StringsKt.equals(session, "Close", true)) {
            if (close != null && (now.isAfter(close) || Intrinsics.areEqual(now, close))) {
                showToast("Close session is closed! Closed at " + closeTime);
                closeSessionActive = false;
                updateSessionPill();
                return false;
            }
        }

        // Reached when no time check failed but both flags were cleared earlier; the activity
        // ends.
        if (!openSessionActive && !closeSessionActive) {
            showToast("Market is now fully closed!");
            finish();
            return false;
        }
        return true;
    }

    // Tries each supported time format in turn; null if none matches.
    public final LocalTime parseTime(String timeStr) {
        try {
            // Any failure outside the per-format attempts also leads to the null result.
            String cleaned = StringsKt.trim(timeStr).toString();
            Locale locale = Locale.ENGLISH;
            Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
            // Input is uppercased in English so that "10:30 am" matches the AM/PM pattern. "hh:mm
            // a" needs a two-digit hour such as "09:05 PM", "h:mm a" accepts "9:05 PM", and an
            // empty string fails every format.
            cleaned = cleaned.toUpperCase(locale);
            List<DateTimeFormatter> formatters = Arrays.asList(new DateTimeFormatter[]{
                    DateTimeFormatter.ofPattern("hh:mm a", locale),
                    DateTimeFormatter.ofPattern("h:mm a", locale),
                    DateTimeFormatter.ofPattern("HH:mm", locale),
                    DateTimeFormatter.ofPattern("HH:mm:ss", locale)
            });
            for (DateTimeFormatter formatter : formatters) {
                try {
                    return LocalTime.parse(cleaned, formatter);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows each MotorBid in the list given to it as one row with its session, pana, points and a
     * delete icon.
     */
    public final class BidAdapter extends RecyclerView.Adapter {
        public final List<MotorBid> bids;
        public final Function1<String, Unit> listener;

        public BidAdapter(ArrayList bids, MotorBidRemover listener) {
            super();
            Intrinsics.checkNotNullParameter(bids, "bids");
            this.bids = bids;
            this.listener = listener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pana_bid, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new BidViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            BidViewHolder holder = (BidViewHolder) viewHolder;
            MotorBid bid = this.bids.get(position);
            Intrinsics.checkNotNullParameter(bid, "bid");
            holder.sessionText.setText(bid.session);
            holder.panaText.setText(bid.pana);
            // Points get a rupee sign prefix, so 50 shows as "₹50".
            holder.pointsText.setText("\u20B9" + bid.points);
            // Each bind sets a fresh delete listener for the bid now shown, so a recycled row
            // never acts on the bid it showed before.
            holder.deleteButton.setOnClickListener(new ActionClickListener(BidAdapter.this, 6, bid));
        }

        @Override
        public final int getItemCount() {
            return this.bids.size();
        }

        /**
         * The four row views are looked up once when a row is inflated, so binding does not search
         * the layout again.
         */
        public final class BidViewHolder extends RecyclerView.ViewHolder {
            public final TextView sessionText;
            public final TextView panaText;
            public final TextView pointsText;
            public final ImageView deleteButton;

            public BidViewHolder(View itemView) {
                super(itemView);
                View sessionView = itemView.findViewById(R.id.tvSession);
                Intrinsics.checkNotNullExpressionValue(sessionView, "itemView.findViewById(R.id.tvSession)");
                sessionText = (TextView) sessionView;
                View panaView = itemView.findViewById(R.id.tvPana);
                Intrinsics.checkNotNullExpressionValue(panaView, "itemView.findViewById(R.id.tvPana)");
                panaText = (TextView) panaView;
                View pointsView = itemView.findViewById(R.id.tvPoints);
                Intrinsics.checkNotNullExpressionValue(pointsView, "itemView.findViewById(R.id.tvPoints)");
                pointsText = (TextView) pointsView;
                View deleteView = itemView.findViewById(R.id.btnDelete);
                Intrinsics.checkNotNullExpressionValue(deleteView, "itemView.findViewById(R.id.btnDelete)");
                deleteButton = (ImageView) deleteView;
            }
        }
    }
}
