/*
 * Screen for building a list of two-digit Jodi values from 00 to 99 and previewing one points
 * amount applied to every entry, checked against the wallet balance. onCreate reads the game
 * extras, binds the views and starts a background wallet fetch when a mobile number is stored. It
 * then wires the listeners and starts a countdown to the parsed open time. The jodis list is
 * shared with the adapter: addJodi and the clear-all button change it, the adapter shows it, and
 * updateSummary recomputes counts and totals from it and the points field after each change.
 * parseSubmitResponse turns a Retrofit response into a success flag and a message.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evremex.xsi.R;

import coroutines.ActivityClickListener;
import app.coroutines.BaseLocalizedActivity;
import app.coroutines.BulkCountdownTimer;
import app.coroutines.ClickHandler;
import coroutines.JodiClickHandler;
import coroutines.JodiTextWatcher;
import app.coroutines.PanaClickListener;
import coroutines.PointsTextWatcher;
import app.coroutines.WalletBalanceLink;
import app.coroutines.WalletBalanceFetcher;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

import app.utils.PrefManager;

import retrofit2.Response;

public final class JodiBulkActivity extends BaseLocalizedActivity {
    public ImageView btnBack;
    public TextView tvGameName, tvGameType, tvTimer, tvDate;
    public EditText etJodi;
    public Button btnAddJodi;
    public RecyclerView rvJodis;
    public TextView tvEmptyJodis, tvJodiCount, btnClearAll, tvTotalPreview, tvWalletBalance;
    public EditText etPoints;
    public TextView tvTotalBids, tvTotalPoints;
    public Button btnSubmit;

    public PrefManager prefManager;
    /**
     * Compared with the total points in updateSummary. It starts at 0.0, so any positive total
     * shows in red until a balance is assigned.
     */
    public double walletBalance;

    /**
     * Default code, replaced in onCreate by the "gtype" extra, which also falls back to 2.
     */
    public int gameTypeCode = 2;
    public CountDownTimer countDownTimer;

    public JodiAdapter jodiAdapter;
    /**
     * Holds zero-padded two-digit strings without duplicates, as addJodi enforces. The adapter
     * holds this same list instance.
     */
    public final ArrayList<String> jodis = new ArrayList<>();

    public String gameName = "", gameType = "", openTime = "";

    // Reads the success flag (default true) and optional message from a submit response
    public static final Pair<Boolean, String> parseSubmitResponse(JodiBulkActivity activity, Response<?> response) {
        Pair<Boolean, String> result;
        // A non-2xx response is a failure whose message carries the HTTP reason phrase.
        if (!response.isSuccessful()) {
            result = new Pair<>(Boolean.FALSE, "Failed: " + response.raw().message());
        } else {
            Object body = response.body();
            // A body that is not a Map yields success true and a null message. For example,
            // {"success": false, "message": "Closed"} gives (false, "Closed"), while {"success":
            // "false"} gives true, because a String is not a Boolean.
            Map<?, ?> map = body instanceof Map ? (Map<?, ?>) body : null;
            Object success = map != null ? map.get("success") : null;
            Boolean successFlag = success instanceof Boolean ? (Boolean) success : null;
            boolean succeeded = successFlag != null ? successFlag : true;
            Object message = map != null ? map.get("message") : null;
            String messageText = message instanceof String ? (String) message : null;
            result = new Pair<>(succeeded, messageText);
        }
        return result;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jodi_bulk);

        prefManager = new PrefManager(this);

        getIntent().getIntExtra("game_id", 0);
        gameName = getIntent().getStringExtra("game_name");
        // Missing extras fall back to display defaults, so the later toUpperCase and trim calls
        // never see null.
        if (gameName == null) gameName = "Market";
        gameType = getIntent().getStringExtra("game_type");
        if (gameType == null) gameType = "Jodi Bulk";
        gameTypeCode = getIntent().getIntExtra("gtype", 2);
        openTime = getIntent().getStringExtra("open_time");
        if (openTime == null) openTime = "";
        getIntent().getStringExtra("close_time");

        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        tvGameType = findViewById(R.id.tvGameType);
        tvTimer = findViewById(R.id.tvTimer);
        tvDate = findViewById(R.id.tvDate);
        etJodi = findViewById(R.id.etJodi);
        btnAddJodi = findViewById(R.id.btnAddJodi);
        rvJodis = findViewById(R.id.rvJodis);
        tvEmptyJodis = findViewById(R.id.tvEmptyJodis);
        tvJodiCount = findViewById(R.id.tvJodiCount);
        btnClearAll = findViewById(R.id.btnClearAll);
        etPoints = findViewById(R.id.etPoints);
        tvTotalPreview = findViewById(R.id.tvTotalPreview);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        String mobile = prefManager.getMobile();
        // The wallet fetch starts only when a mobile is stored, and it gets the trimmed
        // mobile.
        if (mobile != null) {
            // The fetch runs on the IO dispatcher in a new coroutine scope and receives this
            // activity along with the trimmed number.
            String trimmedMobile = StringsKt.trim(mobile).toString();
            if (trimmedMobile != null) {
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (s, c) -> new WalletBalanceFetcher(trimmedMobile, this).fetch(c));
            }
        }

        // For example, "Kalyan" and "Jodi Bulk" give "KALYAN JODI BULK". The trim drops the
        // trailing space when the game type extra is an empty string.
        tvGameName.setText(StringsKt.trim((gameName.toUpperCase(Locale.getDefault()) + " " + gameType.toUpperCase(Locale.getDefault()))).toString());
        tvGameType.setText("Enter Jodi numbers to place bulk bid");

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        // Shows today's date as a two-digit day, the short month name and the year, in the default
        // locale.
        tvDate.setText(sdf.format(new Date()));

        WalletBalanceLink.attach(this);

        jodiAdapter = new JodiAdapter(jodis, new JodiClickHandler(this));
        // Entries are laid out in a five-column grid.
        rvJodis.setLayoutManager(new GridLayoutManager(this, 5));
        rvJodis.setAdapter(jodiAdapter);

        btnBack.setOnClickListener(new ActivityClickListener(this, 0));
        btnAddJodi.setOnClickListener(new ClickHandler(4, this));
        // Every row is removed at once, so the whole data set is invalidated. updateSummary then
        // switches to the empty-state view.
        btnClearAll.setOnClickListener(v -> {
            jodis.clear();
            jodiAdapter.notifyDataSetChanged();
            updateSummary();
        });
        btnSubmit.setOnClickListener(new ActivityClickListener(this, 1));
        etJodi.addTextChangedListener(new JodiTextWatcher(this));
        etPoints.addTextChangedListener(new PointsTextWatcher(this));

        // Cancels any earlier timer before a new one is created.
        if (countDownTimer != null) countDownTimer.cancel();
        LocalTime now = LocalTime.now();
        LocalTime openAt;
        // Try each supported time format in turn; null when none of them parses
        parsing:
        {
            try {
                // Uppercasing lets lowercase "am" or "pm" match the English "a" pattern. For
                // example, " 9:30 pm" becomes "9:30 PM". That fails "hh:mm a", which needs a
                // two-digit hour, and then parses with "h:mm a" as 21:30.
                String normalized = StringsKt.trim(openTime).toString().toUpperCase(Locale.ENGLISH);
                for (DateTimeFormatter formatter : Arrays.asList(new DateTimeFormatter[]{
                        DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH), DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH), DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH), DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ENGLISH)})) {
                    try {
                        openAt = LocalTime.parse(normalized, formatter);
                        // Leaving the labelled block skips the null assignment below, so openAt
                        // keeps the parsed time.
                        break parsing;
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            // Reached when every pattern fails, including for an empty open time.
            openAt = null;
        }
        // The remaining milliseconds are kept in a Ref.LongRef, which is passed to the countdown
        // timer.
        final Ref.LongRef millis = new Ref.LongRef();
        // A countdown exists only when the open time is later today. Once the open time has
        // passed, the timer shows a red 00:00:00. For example, at 20:00:00 with an open time of
        // 21:30 there are 5400 seconds, or 5,400,000 ms.
        if (openAt != null && now.isBefore(openAt)) {
            long seconds = Duration.between(now, openAt).getSeconds();
            // getSeconds drops fractions, so a gap under one second counts as zero and no timer
            // starts.
            if (seconds > 0) millis.element = seconds * 1000;
        }
        if (millis.element <= 0) {
            tvTimer.setText("00:00:00");
            // The colour value is opaque red.
            tvTimer.setTextColor(0xFFF44336);
        } else {
            countDownTimer = new BulkCountdownTimer(millis, this).start();
        }

        // Sets the initial state, which is the empty view with zero totals.
        updateSummary();
    }

    public final void addJodi(String input) {
        // Non-numeric text, negative numbers and values above 99 are rejected, and the input field
        // is cleared each time.
        Integer num = StringsKt.toIntOrNull(input);
        if (num == null || num < 0 || num > 99) {
            showToast("Invalid Jodi. Enter 00-99");
            etJodi.getText().clear();
            return;
        }
        // Pads to two digits, so "7" and "007" both become "07".
        String jodiStr = String.format("%02d", num);
        // The duplicate check runs after padding, so "7" is rejected once "07" is in the list.
        if (jodis.contains(jodiStr)) {
            showToast("Jodi " + jodiStr + " already added");
            etJodi.getText().clear();
            return;
        }
        jodis.add(jodiStr);
        // New entries are always appended, so the inserted position is the last index.
        jodiAdapter.notifyItemInserted(jodis.size() - 1);
        etJodi.getText().clear();
        updateSummary();
        showToast("Jodi " + jodiStr + " added");
    }

    public final void updateSummary() {
        if (jodis.size() == 0) {
            tvEmptyJodis.setVisibility(View.VISIBLE);
            rvJodis.setVisibility(View.GONE);
        } else {
            tvEmptyJodis.setVisibility(View.GONE);
            rvJodis.setVisibility(View.VISIBLE);
        }

        tvJodiCount.setText(jodis.size() + " Jodis");
        tvTotalBids.setText(String.valueOf(jodis.size()));

        // Empty or non-numeric points count as 0. For example, 3 Jodis at 10 points show "3 Jodis
        // x ₹10 = ₹30".
        Integer points = StringsKt.toIntOrNull(etPoints.getText().toString());
        int pts = points != null ? points : 0;
        int totalPtsPreview = jodis.size() * pts;
        tvTotalPreview.setText(jodis.size() + " Jodis x ₹" + pts + " = ₹" + totalPtsPreview);

        Integer pointsValue = StringsKt.toIntOrNull(etPoints.getText().toString());
        int totalPoints = jodis.size() * (pointsValue != null ? pointsValue : 0);
        tvTotalPoints.setText(String.valueOf(totalPoints));
        // The total turns red only when it is strictly above the balance; a total equal to the
        // balance stays black.
        if (totalPoints > walletBalance) {
            tvTotalPoints.setTextColor(0xFFF44336);
        } else {
            tvTotalPoints.setTextColor(Color.BLACK);
        }
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer ticks after the screen is destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inner adapter that renders each Jodi as a chip from the list instance passed to it.
     */
    public final class JodiAdapter extends RecyclerView.Adapter {
        public final List<String> jodis;
        public final Function1<String, Unit> onJodiClick;

        @Override
        public final int getItemCount() {
            return jodis.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jodi_chip, parent, false);
            return new JodiViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            JodiViewHolder vh = (JodiViewHolder) holder;
            String jodi = jodis.get(position);
            vh.numberText.setText(jodi);
            // A new listener is built on every bind and carries the jodi string at this position.
            PanaClickListener onRemoveButtonClick = new PanaClickListener(this, 2, jodi);
            vh.removeButton.setOnClickListener(onRemoveButtonClick);
        }

        public final class JodiViewHolder extends RecyclerView.ViewHolder {
            public final TextView numberText;
            public final ImageView removeButton;

            public JodiViewHolder(View itemView) {
                super(itemView);
                this.numberText = itemView.findViewById(R.id.tvJodiNumber);
                this.removeButton = itemView.findViewById(R.id.btnRemove);
            }
        }

        /**
         * Keeps the given list reference as is, so the adapter sees every change the activity
         * makes to it.
         */
        public JodiAdapter(ArrayList<String> jodis, JodiClickHandler onJodiClick) {
            this.jodis = jodis;
            this.onJodiClick = onJodiClick;
        }
    }
}
