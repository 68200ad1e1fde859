/*
 * Shows a betting screen where the user picks any of the 100 two-digit jodis "00" to "99" from a
 * 10-column grid, enters points per jodi, and sees live totals. The selection lives in one
 * LinkedHashSet owned by the activity and handed to JodiGridAdapter by reference, so Select All,
 * Clear All and grid taps all change the same set; each change is followed by a redraw and by
 * updateSummary, which recomputes the counts and totals. onCreate reads the intent extras, starts
 * a background wallet-balance fetch and a countdown to the market's open time, and onDestroy
 * cancels that countdown. parseResponse reduces a Retrofit response to a success flag and a
 * message.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import app.coroutines.GroupBalanceFetcherKt;
import screens.PointsTextWatcher;
import app.coroutines.GroupJodiToggleHandler;
import app.coroutines.JodiCountdownTimer;
import app.coroutines.BaseLocalizedActivity;
import app.coroutines.WalletBalanceLink;
import app.coroutines.ActionClickListener;
import screens.ActivityClickListener;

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

import app.utils.PrefManager;

public final class GroupJodiActivity extends BaseLocalizedActivity {

    public int gameTypeId = 2;

    public String gameName = "";
    public String gameType = "";
    public String openTime = "";
    /**
     * Filled once in the constructor, in order, and shared with the adapter, so list position
     * equals the jodi's numeric value.
     */
    public final ArrayList<String> jodis;
    /**
     * Insertion-ordered set of chosen jodis; a set, so selecting the same jodi twice still counts
     * once in updateSummary.
     */
    public final LinkedHashSet<String> selectedJodis = new LinkedHashSet<>();

    public TextView tvGameName;
    public TextView tvGameType;
    public TextView tvTimer;
    public TextView tvDate;
    public TextView tvSelectedCount;
    public TextView tvTotalPreview;
    public TextView tvTotalBids;
    public TextView tvTotalPoints;
    public TextView tvWalletBalance;

    public EditText etPoints;
    public RecyclerView rvJodiGrid;
    public Button btnSubmit;
    public TextView btnSelectAll;
    public TextView btnClearAll;

    public ImageView btnBack;

    public JodiGridAdapter jodiGridAdapter;
    public PrefManager prefManager;

    public CountDownTimer countDownTimer;
    public static final int ZERO_VALUE = 0;

    /**
     * Compared against the bid total in updateSummary; while it still holds its default 0, any
     * positive total is drawn in the warning colour.
     */
    public double walletBalance;

    public GroupJodiActivity() {
        jodis = new ArrayList<>();
        // Zero-padded to two digits, e.g. 7 becomes "07", giving 100 entries from "00" to "99".
        for (int i = 0; i < 100; i++) {
            jodis.add(String.format("%02d", i));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_jodi);

        prefManager = new PrefManager(this);

        gameTypeId = getIntent().getIntExtra("game_id", 0);
        gameName = getIntent().getStringExtra("game_name");
        if (gameName == null) {
            gameName = "Market";
        }
        gameType = getIntent().getStringExtra("game_type");
        if (gameType == null) {
            gameType = "Group Jodi";
        }
        // This assignment runs last, so gameTypeId ends up holding the "gtype" extra, or 2 when
        // that extra is absent.
        gameTypeId = getIntent().getIntExtra("gtype", 2);
        openTime = getIntent().getStringExtra("open_time");
        if (openTime == null) {
            openTime = "";
        }
        getIntent().getStringExtra("close_time");

        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        tvGameType = findViewById(R.id.tvGameType);
        tvTimer = findViewById(R.id.tvTimer);
        tvDate = findViewById(R.id.tvDate);
        tvSelectedCount = findViewById(R.id.tvSelectedCount);
        btnSelectAll = findViewById(R.id.btnSelectAll);
        btnClearAll = findViewById(R.id.btnClearAll);
        rvJodiGrid = findViewById(R.id.rvJodiGrid);
        etPoints = findViewById(R.id.etPoints);
        tvTotalPreview = findViewById(R.id.tvTotalPreview);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        // The balance is requested only when a mobile is stored. Surrounding whitespace is trimmed
        // off before it is sent.
        String mobile = prefManager.getMobile();
        if (mobile != null) {
            String trimmedMobile = StringsKt.trim(mobile).toString();
            // Load the wallet balance in the background
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (s, c) -> GroupBalanceFetcherKt.fetchGroupBalance(trimmedMobile, this, c));
        }

        // Both parts are upper-cased with the device locale, joined by a space, then trimmed; with
        // the defaults this shows "MARKET GROUP JODI".
        tvGameName.setText(
                StringsKt.trim(
                        gameName.toUpperCase(
                                Locale.getDefault()
                        ) + " " + gameType.toUpperCase(
                                Locale.getDefault()
                        )).toString()
        );
        tvGameType.setText("Tap jodis to select, then enter points");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        tvDate.setText(dateFormat.format(new Date()));

        WalletBalanceLink.attach(this);

        jodiGridAdapter = new JodiGridAdapter(jodis, selectedJodis, new GroupJodiToggleHandler(this));
        // Ten columns over the ordered 100-item list put the tens digit on the row and the units
        // digit on the column, e.g. "47" is row 4, column 7.
        rvJodiGrid.setLayoutManager(new GridLayoutManager(this, 10));
        rvJodiGrid.setAdapter(jodiGridAdapter);

        btnBack.setOnClickListener(v -> finish());

        btnSelectAll.setOnClickListener(v -> {
            // Clearing before adding keeps the set in list order, "00" through "99".
            selectedJodis.clear();
            selectedJodis.addAll(jodis);
            jodiGridAdapter.notifyDataSetChanged();
            updateSummary();
        });

        btnClearAll.setOnClickListener(v -> {
            selectedJodis.clear();
            jodiGridAdapter.notifyDataSetChanged();
            updateSummary();
        });

        btnSubmit.setOnClickListener(new ActivityClickListener(this, 1));

        etPoints.addTextChangedListener(new PointsTextWatcher(this));

        // Stops any timer this instance already holds before a new one is stored in the field.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        LocalTime now = LocalTime.now();
        LocalTime openAt = null;
        try {
            // Upper-casing in English lets lowercase "am"/"pm" match the "a" pattern, e.g. " 10:30
            // am " becomes "10:30 AM".
            String normalizedTime = StringsKt.trim(openTime).toString().toUpperCase(Locale.ENGLISH);
            // Try each accepted time format until one parses
            for (DateTimeFormatter formatter : Arrays.asList(new DateTimeFormatter[]{
                    DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH),
                    DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH),
                    DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH),
                    DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ENGLISH)})) {
                // Two-letter "hh" needs exactly two digits, so "9:05 PM" fails the first pattern
                // and is taken by "h:mm a"; an empty or unmatched string leaves openAt null.
                try {
                    openAt = LocalTime.parse(normalizedTime, formatter);
                    break;
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        Ref.LongRef timeLeftInMillis = new Ref.LongRef();
        if (openAt != null && now.isBefore(openAt)) {
            // getSeconds drops the fractional second, so with less than one second left the result
            // is 0 and the screen shows no countdown; e.g. from 10:00:00 to 10:30 AM gives 1800 s,
            // or 1,800,000 ms.
            long secondsLeft = Duration.between(now, openAt).getSeconds();
            if (secondsLeft > 0) {
                timeLeftInMillis.element = secondsLeft * 1000L;
            }
        }

        // A missing, unparseable or already-passed open time all land here.
        if (timeLeftInMillis.element <= 0) {
            tvTimer.setText("00:00:00");
            tvTimer.setTextColor(
                    ContextCompat.getColor(
                            this,
                            R.color.error
                    )
            );
        } else {
            countDownTimer = new JodiCountdownTimer(timeLeftInMillis, this).start();
        }

        updateSummary();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void updateSummary() {
        int count = selectedJodis.size();
        tvSelectedCount.setText(count + " selected");
        tvTotalBids.setText(String.valueOf(count));

        Integer pointsPerBidNullable = StringsKt.toIntOrNull(
                etPoints.getText().toString()
        );
        // toIntOrNull gives null for empty, non-numeric or out-of-int-range text, so any of those
        // counts as 0 points.
        int pointsPerBid = pointsPerBidNullable != null ? pointsPerBidNullable : 0;

        // Example: 3 jodis at "10" points give a total of 30 and the preview "3 Jodis x ₹10 =
        // ₹30".
        int total = count * pointsPerBid;
        tvTotalPreview.setText(
                count + " Jodis x ₹" + pointsPerBid + " = ₹" + total
        );
        tvTotalPoints.setText(String.valueOf(total));

        // A total above walletBalance is drawn in the warning colour.
        if (total > walletBalance) {
            tvTotalPoints.setTextColor(-769226);
        } else {
            tvTotalPoints.setTextColor(Color.BLACK);
        }
    }

    /**
     * A non-2xx response becomes false plus "Failed: " and the HTTP status message.
     */
    public static Pair<Boolean, String> parseResponse(GroupJodiActivity activity, Response<?> res) {
        if (!res.isSuccessful()) {
            return new Pair<>(false, "Failed: " + res.raw().message());
        } else {
            // Only a Map body is inspected; any other body, including null, yields success true
            // and a null message.
            Map<?, ?> data = res.body() instanceof Map ? (Map<?, ?>) res.body() : null;
            // When "success" is missing or not a Boolean, the call is treated as successful.
            Boolean success = data != null && data.get("success") instanceof Boolean ? (Boolean) data.get("success") : true;
            String message = data != null && data.get("message") instanceof String ? (String) data.get("message") : null;
            return new Pair<>(success, message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the countdown from ticking after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the activity's own list and set, so it reads selection state at bind time and needs a
     * notify call from the activity after bulk changes.
     */
    public final class JodiGridAdapter extends RecyclerView.Adapter<JodiGridAdapter.JodiViewHolder> {

        public final List<String> jodis;
        public final Set<String> selectedSet;
        /**
         * Receives the GroupJodiToggleHandler, so that handler must implement Function1 from
         * String to Unit.
         */
        public final Function1<String, Unit> onToggle;

        public JodiGridAdapter(ArrayList jodis, LinkedHashSet selectedSet,
                               GroupJodiToggleHandler onToggle) {
            this.onToggle = onToggle;
            this.jodis = jodis;
            this.selectedSet = selectedSet;
        }

        @NonNull
        @Override
        public JodiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jodi_grid_cell, parent, false);
            return new JodiViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull JodiViewHolder holder, int position) {
            String jodi = jodis.get(position);

            TextView textView = holder.jodiText;
            int textColor;
            textView.setText(jodi);

            // Selected cells take the primary colour with white text; others get the cell drawable
            // and a fixed text colour, and both branches set every property so a recycled view
            // never keeps a previous cell's look.
            if (selectedSet.contains(jodi)) {
                textView.setBackgroundColor(
                        ContextCompat.getColor(
                                GroupJodiActivity.this,
                                R.color.primary
                        )
                );
                textColor = ContextCompat.getColor(GroupJodiActivity.this, R.color.white);
            } else {
                textView.setBackgroundResource(R.drawable.jodi_grid_cell_bg);
                textColor = -0xc8beaf;
            }
            textView.setTextColor(textColor);

            // A fresh listener is attached on every bind, carrying this position's jodi, which
            // replaces whatever listener the recycled view held.
            ActionClickListener listener = new ActionClickListener(this, 2, jodi);
            holder.itemView.setOnClickListener(listener);
        }

        @Override
        public int getItemCount() {
            return jodis.size();
        }

        public final class JodiViewHolder extends RecyclerView.ViewHolder {
            public final TextView jodiText;

            public static final int DEFAULT_VIEW_TYPE = 0;

            public JodiViewHolder(View view) {
                super(view);
                // Caches the number view once per holder so binding does not search the layout
                // again.
                this.jodiText = view.findViewById(R.id.tvJodiNumber);
            }
        }
    }
}
