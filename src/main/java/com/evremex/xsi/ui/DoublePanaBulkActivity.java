/*
 * Lets the user pick digits 0–9 and one points value for a market session, gathers the matching
 * three-digit panas into a chip grid, and sends them as one bulk bid request. onCreate reads the
 * intent extras and uses the current time to decide which session, Open or Close, is still
 * running. It then binds every view, wires the listeners and starts the countdown. update,
 * refreshDigitButtons, updateSelectedDigitsText and updateSessionPill each redraw part of the
 * screen from the shared fields. selectedPanas is the same list object the PanaAdapter renders,
 * and PanaCountdownTimer writes selectedSession and the two availability flags back when a
 * session's time runs out.
 */
package com.evremex.xsi.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.clicks.ViewClickHandler;

import com.evremex.xsi.R;

import app.coroutines.ActionClickListener;
import common.ActivityClickHandler;
import app.coroutines.BaseLocalizedActivity;
import app.coroutines.ClickHandler;
import app.coroutines.ToggleClickHandler;
import app.coroutines.DoublePanaBalanceFetcherKt;
import app.coroutines.SubmitDoublePanaBulkBids;
import common.PanaRemoveCallback;
import common.PointsTextWatcher;
import app.coroutines.WalletBalanceLink;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import retrofit2.Response;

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

import kotlin.Pair;
import kotlin.Unit;

import app.utils.PrefManager;

import kotlin.text.StringsKt;

public final class DoublePanaBulkActivity extends BaseLocalizedActivity {
    /**
     * Fixed table from each digit key 0–9 to nine three-digit pana strings, built once in the
     * static initializer; for example, key 1 holds 155 (1+5+5=11) and key 6 holds 899 (8+9+9=26),
     * whose digit sums end in the key.
     */
    public static final Map<Integer, List<String>> DOUBLE_PANAS;
    public ImageView btnBack;
    public TextView tvGameName;
    public TextView tvGameType;
    public TextView tvTimer;
    public TextView tvDate;
    public LinearLayout sessionPillContainer;
    public TextView tvSessionPill;
    /**
     * Maps each digit 0–9 to its tile view; it is filled in onCreate, and refreshDigitButtons
     * throws if called before that.
     */
    public Map<Integer, ? extends TextView> digitButtons;
    public TextView tvSelectedDigits;
    public TextView btnClearSelection;
    public RecyclerView rvPanas;
    public TextView tvEmptyPanas;
    public TextView tvPanaCount;
    public EditText etPoints;
    public TextView tvTotalPreview;
    public TextView tvWalletBalance;
    public TextView tvTotalBids;
    public TextView tvTotalPoints;
    public Button btnSubmit;
    /**
     * Compared against the bid total in update; it stays 0.0 until something assigns it, so while
     * it is 0.0 any positive total counts as over it.
     */
    public double walletBalance;
    public PrefManager prefManager;
    public PanaAdapter panaAdapter;
    /**
     * When true, onCreate selects the Open session even if its time has passed or
     * close_session_only was set.
     */
    public boolean forceOpenSessionOnly;
    /**
     * Only one timer is kept; startTimer and onDestroy cancel the previous one before replacing it
     * or leaving.
     */
    public CountDownTimer countDownTimer;
    /**
     * Insertion-ordered and duplicate-free; updateSelectedDigitsText sorts a copy for display, so
     * the insertion order is never shown.
     */
    public final LinkedHashSet<Integer> selectedDigits = new LinkedHashSet<>();
    /**
     * Shared by reference with PanaAdapter, whose constructor stores this same list, so changes
     * here reach the grid once the adapter is notified.
     */
    public final ArrayList<String> selectedPanas = new ArrayList<>();
    /**
     * Holds "Open" or "Close"; every check in these files tests only for "Open", so any other
     * value is handled as the close session.
     */
    public String selectedSession = "Open";
    public String gameName = "";
    public String gameType = "";
    public int gtype = 4;
    public String openTime = "";
    public String closeTime = "";
    /**
     * Both flags start true and are cleared in onCreate when a session's time has passed, and by
     * PanaCountdownTimer when a countdown ends; nothing shown sets them back to true.
     */
    public boolean openSessionAvailable = true;
    public boolean closeSessionAvailable = true;

    static {
        // Double panas belonging to each digit
        DOUBLE_PANAS = MapsKt.mapOf(new Pair[]{
                new Pair<>(1, Arrays.asList(new String[]{"100", "119", "155", "227", "335", "344", "399", "588", "669"})),
                new Pair<>(2, Arrays.asList(new String[]{"110", "200", "228", "255", "336", "499", "660", "688", "778"})),
                new Pair<>(3, Arrays.asList(new String[]{"166", "229", "300", "337", "355", "445", "599", "779", "788"})),
                new Pair<>(4, Arrays.asList(new String[]{"112", "220", "266", "338", "400", "446", "455", "699", "770"})),
                new Pair<>(5, Arrays.asList(new String[]{"113", "122", "177", "339", "366", "447", "500", "799", "889"})),
                new Pair<>(6, Arrays.asList(new String[]{"114", "600", "277", "330", "448", "466", "556", "880", "899"})),
                new Pair<>(7, Arrays.asList(new String[]{"115", "133", "188", "223", "377", "449", "557", "566", "700"})),
                new Pair<>(8, Arrays.asList(new String[]{"116", "224", "233", "288", "440", "477", "558", "800", "990"})),
                new Pair<>(9, Arrays.asList(new String[]{"117", "144", "199", "225", "388", "559", "577", "667", "900"})),
                new Pair<>(0, Arrays.asList(new String[]{"118", "226", "244", "299", "334", "488", "550", "668", "677"}))});
    }

    /**
     * Adapter for the chip grid; it keeps no copy, so its item count is always the current size of
     * the activity's selectedPanas.
     */
    public final class PanaAdapter extends RecyclerView.Adapter {

        public final List<String> panas;
        /**
         * Stored removal callback; the per-chip click listener set in onBindViewHolder is built
         * from this adapter and the chip's pana text.
         */
        public final Function1<String, Unit> onRemove;

        public PanaAdapter(ArrayList panas, PanaRemoveCallback onRemove) {
            this.panas = panas;
            this.onRemove = onRemove;
        }

        @Override
        public final int getItemCount() {
            return this.panas.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PanaViewHolder panaViewHolder = (PanaViewHolder) holder;
            String pana = this.panas.get(position);
            Intrinsics.checkNotNullParameter(pana, "pana");
            panaViewHolder.panaText.setText(pana);
            // A fresh listener is set on every bind because recycled holders serve different
            // positions; capturing the pana text rather than the position ties the tap to what the
            // chip shows.
            panaViewHolder.removeButton.setOnClickListener(new ActionClickListener(this, 1, pana));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false so that RecyclerView adds the view itself; the parent is still
            // passed so the layout's parameters apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pana_chip, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new PanaViewHolder(view);
        }

        /**
         * Caches the chip's number text and remove icon so binding does not look them up again.
         */
        public final class PanaViewHolder extends RecyclerView.ViewHolder {
            public static final int VIEW_TYPE = 0;
            public final TextView panaText;
            public final ImageView removeButton;

            public PanaViewHolder(View view) {
                super(view);
                View panaNumberView = view.findViewById(R.id.tvPanaNumber);
                Intrinsics.checkNotNullExpressionValue(panaNumberView, "itemView.findViewById(R.id.tvPanaNumber)");
                this.panaText = (TextView) panaNumberView;
                View removeView = view.findViewById(R.id.btnRemove);
                Intrinsics.checkNotNullExpressionValue(removeView, "itemView.findViewById(R.id.btnRemove)");
                this.removeButton = (ImageView) removeView;
            }
        }
    }

    /**
     * Turns the submit response into a (success, message) pair. A non-2xx response gives false
     * plus "Failed: " and the HTTP status message. Otherwise a Boolean "success" entry in a map
     * body decides the flag, and a String "message" entry is returned. A body that is not a map,
     * or lacks those entries, yields (true, null); a "success" holding the string "false" is not a
     * Boolean, so it also counts as success.
     */
    public static final Pair<Boolean, String> parseSubmitResponse(DoublePanaBulkActivity activity, Response<?> apiResponse) {
        // Throws NullPointerException when activity is null.
        activity.getClass();
        if (!apiResponse.isSuccessful()) {
            return new Pair<>(Boolean.FALSE, "Failed: " + apiResponse.raw().message());
        }
        Object data = apiResponse.body();
        boolean isMap = data instanceof Map;
        Map map = isMap ? (Map) data : null;
        Object successValue = map != null ? map.get("success") : null;
        Boolean success = successValue instanceof Boolean ? (Boolean) successValue : null;
        // A missing "success" flag counts as success
        boolean isSuccess = success != null ? success.booleanValue() : true;
        Map messageMap = isMap ? (Map) data : null;
        Object messageValue = messageMap != null ? messageMap.get("message") : null;
        String message = messageValue instanceof String ? (String) messageValue : null;
        return new Pair<>(isSuccess, message);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_double_pana_bulk);
        this.prefManager = new PrefManager(this);
        getIntent().getIntExtra("game_id", 0);
        String gameNameExtra = getIntent().getStringExtra("game_name");
        // Missing extras fall back to "Market", "Double Pana Bulk", gtype 4 and empty time
        // strings; an empty time parses to null, which leaves that session open with no countdown.
        this.gameName = gameNameExtra == null ? "Market" : gameNameExtra;
        String gameTypeExtra = getIntent().getStringExtra("game_type");
        this.gameType = gameTypeExtra == null ? "Double Pana Bulk" : gameTypeExtra;
        this.gtype = getIntent().getIntExtra("gtype", 4);
        String openTimeExtra = getIntent().getStringExtra("open_time");
        if (openTimeExtra == null) {
            openTimeExtra = "";
        }
        this.openTime = openTimeExtra;
        String closeTimeExtra = getIntent().getStringExtra("close_time");
        this.closeTime = closeTimeExtra != null ? closeTimeExtra : "";
        this.forceOpenSessionOnly = getIntent().getBooleanExtra("force_open_session_only", false);
        // close_session_only disables Open and selects Close, but is ignored when
        // force_open_session_only is also set.
        if (getIntent().getBooleanExtra("close_session_only", false) && !this.forceOpenSessionOnly) {
            this.openSessionAvailable = false;
            this.selectedSession = "Close";
        }
        // A session is over once its time has been reached
        LocalTime now = LocalTime.now();
        LocalTime openCutoff = parseTime(this.openTime);
        LocalTime closeCutoff = parseTime(this.closeTime);
        // The cutoff is inclusive, so at exactly the open time the session already counts as over.
        // For example, with open "10:00 AM", close "12:00 PM" and now 11:00, only
        // openSessionAvailable is cleared.
        if (openCutoff != null && (now.isAfter(openCutoff) || Intrinsics.areEqual(now, openCutoff))) {
            this.openSessionAvailable = false;
        }
        if (closeCutoff != null && (now.isAfter(closeCutoff) || Intrinsics.areEqual(now, closeCutoff))) {
            this.closeSessionAvailable = false;
        }
        boolean openAvailable = this.openSessionAvailable;
        // If exactly one session is still running, it is selected; if both or neither are, the
        // earlier choice stays. In the 11:00 example, Close is selected here.
        if (openAvailable || this.closeSessionAvailable) {
            if (!openAvailable && this.closeSessionAvailable) {
                this.selectedSession = "Close";
            } else if (openAvailable && !this.closeSessionAvailable) {
                this.selectedSession = "Open";
            }
        }
        // Applied last, so it overrides every choice above, including an Open session that has
        // already closed.
        if (this.forceOpenSessionOnly) {
            this.selectedSession = "Open";
        }
        View btnBackView = findViewById(R.id.btnBack);
        Intrinsics.checkNotNullExpressionValue(btnBackView, "findViewById(R.id.btnBack)");
        this.btnBack = (ImageView) btnBackView;
        View tvGameNameView = findViewById(R.id.tvGameName);
        Intrinsics.checkNotNullExpressionValue(tvGameNameView, "findViewById(R.id.tvGameName)");
        this.tvGameName = (TextView) tvGameNameView;
        View tvGameTypeView = findViewById(R.id.tvGameType);
        Intrinsics.checkNotNullExpressionValue(tvGameTypeView, "findViewById(R.id.tvGameType)");
        this.tvGameType = (TextView) tvGameTypeView;
        View tvTimerView = findViewById(R.id.tvTimer);
        Intrinsics.checkNotNullExpressionValue(tvTimerView, "findViewById(R.id.tvTimer)");
        this.tvTimer = (TextView) tvTimerView;
        View tvDateView = findViewById(R.id.tvDate);
        Intrinsics.checkNotNullExpressionValue(tvDateView, "findViewById(R.id.tvDate)");
        this.tvDate = (TextView) tvDateView;
        View sessionPillContainerView = findViewById(R.id.sessionPillContainer);
        Intrinsics.checkNotNullExpressionValue(sessionPillContainerView, "findViewById(R.id.sessionPillContainer)");
        this.sessionPillContainer = (LinearLayout) sessionPillContainerView;
        View tvSessionPillView = findViewById(R.id.tvSessionPill);
        Intrinsics.checkNotNullExpressionValue(tvSessionPillView, "findViewById(R.id.tvSessionPill)");
        this.tvSessionPill = (TextView) tvSessionPillView;
        View tvSelectedDigitsView = findViewById(R.id.tvSelectedDigits);
        Intrinsics.checkNotNullExpressionValue(tvSelectedDigitsView, "findViewById(R.id.tvSelectedDigits)");
        this.tvSelectedDigits = (TextView) tvSelectedDigitsView;
        View btnClearSelectionView = findViewById(R.id.btnClearSelection);
        Intrinsics.checkNotNullExpressionValue(btnClearSelectionView, "findViewById(R.id.btnClearSelection)");
        this.btnClearSelection = (TextView) btnClearSelectionView;
        View rvPanasView = findViewById(R.id.rvPanas);
        Intrinsics.checkNotNullExpressionValue(rvPanasView, "findViewById(R.id.rvPanas)");
        this.rvPanas = (RecyclerView) rvPanasView;
        View tvEmptyPanasView = findViewById(R.id.tvEmptyPanas);
        Intrinsics.checkNotNullExpressionValue(tvEmptyPanasView, "findViewById(R.id.tvEmptyPanas)");
        this.tvEmptyPanas = (TextView) tvEmptyPanasView;
        View tvPanaCountView = findViewById(R.id.tvPanaCount);
        Intrinsics.checkNotNullExpressionValue(tvPanaCountView, "findViewById(R.id.tvPanaCount)");
        this.tvPanaCount = (TextView) tvPanaCountView;
        View etPointsView = findViewById(R.id.etPoints);
        Intrinsics.checkNotNullExpressionValue(etPointsView, "findViewById(R.id.etPoints)");
        this.etPoints = (EditText) etPointsView;
        View tvTotalPreviewView = findViewById(R.id.tvTotalPreview);
        Intrinsics.checkNotNullExpressionValue(tvTotalPreviewView, "findViewById(R.id.tvTotalPreview)");
        this.tvTotalPreview = (TextView) tvTotalPreviewView;
        View tvWalletBalanceView = findViewById(R.id.tvWalletBalance);
        Intrinsics.checkNotNullExpressionValue(tvWalletBalanceView, "findViewById(R.id.tvWalletBalance)");
        this.tvWalletBalance = (TextView) tvWalletBalanceView;
        View tvTotalBidsView = findViewById(R.id.tvTotalBids);
        Intrinsics.checkNotNullExpressionValue(tvTotalBidsView, "findViewById(R.id.tvTotalBids)");
        this.tvTotalBids = (TextView) tvTotalBidsView;
        View tvTotalPointsView = findViewById(R.id.tvTotalPoints);
        Intrinsics.checkNotNullExpressionValue(tvTotalPointsView, "findViewById(R.id.tvTotalPoints)");
        this.tvTotalPoints = (TextView) tvTotalPointsView;
        View btnSubmitView = findViewById(R.id.btnSubmit);
        Intrinsics.checkNotNullExpressionValue(btnSubmitView, "findViewById(R.id.btnSubmit)");
        this.btnSubmit = (Button) btnSubmitView;
        // prefManager was assigned at the start of onCreate, so this check does not fail here.
        PrefManager prefManager = this.prefManager;
        if (prefManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefManager");
            throw null;
        }
        // The balance is fetched only when a mobile is stored; otherwise walletBalance keeps its
        // 0.0 default.
        String mobile = prefManager.getMobile();
        if (mobile != null) {
            String trimmedMobile = StringsKt.trim(mobile).toString();
            // Runs fetchBalance with the trimmed mobile in a new scope on Dispatchers.IO, so
            // onCreate does not wait for it.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> DoublePanaBalanceFetcherKt.fetchBalance(this, trimmedMobile, continuation));
        }
        TextView gameNameView = this.tvGameName;
        if (gameNameView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvGameName");
            throw null;
        }
        String name = this.gameName;
        Locale nameLocale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(nameLocale, "getDefault()");
        String upperName = name.toUpperCase(nameLocale);
        Intrinsics.checkNotNullExpressionValue(upperName, "this as java.lang.String).toUpperCase(locale)");
        String type = this.gameType;
        Locale typeLocale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(typeLocale, "getDefault()");
        String upperType = type.toUpperCase(typeLocale);
        Intrinsics.checkNotNullExpressionValue(upperType, "this as java.lang.String).toUpperCase(locale)");
        // Both parts are upper-cased with the device locale and joined with a space, so "Market"
        // and "Double Pana Bulk" become "MARKET DOUBLE PANA BULK"; trim drops the extra space when
        // either part is empty.
        gameNameView.setText(StringsKt.trim(upperName + " " + upperType).toString());
        TextView gameTypeView = this.tvGameType;
        if (gameTypeView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvGameType");
            throw null;
        }
        gameTypeView.setText("Select digit to add all its Double Panas");
        // The month is abbreviated in the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        TextView dateView = this.tvDate;
        if (dateView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDate");
            throw null;
        }
        dateView.setText(dateFormat.format(new Date()));
        // Needs tvSessionPill and sessionPillContainer, which are bound above.
        updateSessionPill();
        WalletBalanceLink.attach(this);
        // Each view is looked up by id with no null check, so the layout must contain all ten
        // digit views.
        this.digitButtons = MapsKt.mapOf(new Pair[]{
                new Pair<>(0, findViewById(R.id.btnDigit0)),
                new Pair<>(1, findViewById(R.id.btnDigit1)),
                new Pair<>(2, findViewById(R.id.btnDigit2)),
                new Pair<>(3, findViewById(R.id.btnDigit3)),
                new Pair<>(4, findViewById(R.id.btnDigit4)),
                new Pair<>(5, findViewById(R.id.btnDigit5)),
                new Pair<>(6, findViewById(R.id.btnDigit6)),
                new Pair<>(7, findViewById(R.id.btnDigit7)),
                new Pair<>(8, findViewById(R.id.btnDigit8)),
                new Pair<>(9, findViewById(R.id.btnDigit9))});
        for (Map.Entry<Integer, ? extends TextView> entry : this.digitButtons.entrySet()) {
            int digit = entry.getKey().intValue();
            // Each tile's listener gets its own map key, so the key, not the view, decides which
            // digit a tap refers to.
            entry.getValue().setOnClickListener(new ToggleClickHandler(digit, 0, this));
        }
        // Passing selectedPanas itself rather than a copy keeps the grid and the activity's list
        // in step.
        this.panaAdapter = new PanaAdapter(this.selectedPanas, new PanaRemoveCallback(this));
        RecyclerView panasView = this.rvPanas;
        if (panasView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvPanas");
            throw null;
        }
        // Six chips per row.
        panasView.setLayoutManager(new GridLayoutManager(this, 6));
        panasView = this.rvPanas;
        if (panasView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvPanas");
            throw null;
        }
        PanaAdapter panaAdapter = this.panaAdapter;
        if (panaAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("panaAdapter");
            throw null;
        }
        panasView.setAdapter(panaAdapter);
        ImageView backView = this.btnBack;
        if (backView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBack");
            throw null;
        }
        backView.setOnClickListener(new ActivityClickHandler(this, 0));
        LinearLayout pillContainer = this.sessionPillContainer;
        if (pillContainer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
            throw null;
        }
        pillContainer.setOnClickListener(new ViewClickHandler(5, this));
        TextView clearView = this.btnClearSelection;
        if (clearView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnClearSelection");
            throw null;
        }
        clearView.setOnClickListener(new ClickHandler(0, this));
        Button submitView = this.btnSubmit;
        if (submitView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
            throw null;
        }
        submitView.setOnClickListener(new ActivityClickHandler(this, 1));
        EditText pointsView = this.etPoints;
        if (pointsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etPoints");
            throw null;
        }
        pointsView.addTextChangedListener(new PointsTextWatcher(this));
        // startTimer runs after selectedSession is final, so it counts down to the right cutoff;
        // update then draws the empty state, for example "0 (Open)" and zero totals.
        startTimer();
        update();
    }

    /**
     * Redraws all ten tiles from selectedDigits. Only the background differs between selected and
     * unselected tiles; text colour, alpha and enabled state are reset on every tile each time.
     */
    public final void refreshDigitButtons() {
        Map<Integer, ? extends TextView> buttons = this.digitButtons;
        if (buttons == null) {
            Intrinsics.throwUninitializedPropertyAccessException("digitButtons");
            throw null;
        }
        for (Map.Entry<Integer, ? extends TextView> entry : buttons.entrySet()) {
            int digit = entry.getKey().intValue();
            TextView button = entry.getValue();
            button.setBackgroundResource(this.selectedDigits.contains(Integer.valueOf(digit))
                    ? R.drawable.bulk_digit_tile_selected
                    : R.drawable.bulk_digit_tile_normal);
            button.setTextColor(Color.WHITE);
            button.setAlpha(1.0f);
            button.setEnabled(true);
        }
    }

    /**
     * Recomputes every count and total from selectedPanas and the points field, so it must run
     * after either one changes. Empty or non-integer points count as 0. For example, 9 panas at 10
     * points show "9 (Open)", "9", "9 Panas x ₹10 = ₹90" and 90.
     */
    public final void update() {
        ArrayList panas = this.selectedPanas;
        int size = panas.size();
        // Either the empty message or the grid is visible, never both.
        if (panas.isEmpty()) {
            TextView emptyPanasView = this.tvEmptyPanas;
            if (emptyPanasView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvEmptyPanas");
                throw null;
            }
            emptyPanasView.setVisibility(View.VISIBLE);
            RecyclerView panasView = this.rvPanas;
            if (panasView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rvPanas");
                throw null;
            }
            panasView.setVisibility(View.GONE);
        } else {
            TextView emptyPanasView = this.tvEmptyPanas;
            if (emptyPanasView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvEmptyPanas");
                throw null;
            }
            emptyPanasView.setVisibility(View.GONE);
            RecyclerView panasView = this.rvPanas;
            if (panasView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rvPanas");
                throw null;
            }
            panasView.setVisibility(View.VISIBLE);
        }
        TextView panaCountView = this.tvPanaCount;
        if (panaCountView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvPanaCount");
            throw null;
        }
        panaCountView.setText(panas.size() + " (" + this.selectedSession + ")");
        TextView totalBidsView = this.tvTotalBids;
        if (totalBidsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalBids");
            throw null;
        }
        totalBidsView.setText(String.valueOf(size));
        EditText pointsView = this.etPoints;
        if (pointsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etPoints");
            throw null;
        }
        Integer parsedPoints = StringsKt.toIntOrNull(pointsView.getText().toString());
        int points = parsedPoints != null ? parsedPoints.intValue() : 0;
        int totalPoints = size * points;
        TextView previewView = this.tvTotalPreview;
        if (previewView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalPreview");
            throw null;
        }
        StringBuilder preview = new StringBuilder().append(size);
        preview.append(" Panas x \u20b9" + points);
        preview.append(" = ");
        preview.append("\u20b9" + totalPoints);
        previewView.setText(preview.toString());
        TextView totalPointsView = this.tvTotalPoints;
        if (totalPointsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalPoints");
            throw null;
        }
        totalPointsView.setText(String.valueOf(totalPoints));
        // Highlight the total when it exceeds the wallet balance
        if (totalPoints > this.walletBalance) {
            totalPointsView = this.tvTotalPoints;
            if (totalPointsView != null) {
                totalPointsView.setTextColor(-769226);
                // The early return means the black colour below is applied only when the total
                // fits the balance.
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvTotalPoints");
                throw null;
            }
        }
        totalPointsView = this.tvTotalPoints;
        if (totalPointsView != null) {
            totalPointsView.setTextColor(Color.BLACK);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalPoints");
            throw null;
        }
    }

    /**
     * Shows "None" for an empty set, otherwise the digits in ascending order; digits picked as 7
     * then 2 show "2, 7".
     */
    public final void updateSelectedDigitsText() {
        LinkedHashSet digits = this.selectedDigits;
        if (digits.isEmpty()) {
            TextView selectedDigitsView = this.tvSelectedDigits;
            if (selectedDigitsView != null) {
                selectedDigitsView.setText("None");
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvSelectedDigits");
                throw null;
            }
        }
        TextView selectedDigitsView = this.tvSelectedDigits;
        if (selectedDigitsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvSelectedDigits");
            throw null;
        }
        selectedDigitsView.setText(TextUtils.join(", ", CollectionsKt.sorted(digits)));
    }

    /**
     * Shows "OPEN" only when selectedSession is exactly "Open", otherwise "CLOSE". Alpha is set to
     * full first and lowered to half only when neither session is available.
     */
    public final void updateSessionPill() {
        TextView pillView = this.tvSessionPill;
        if (pillView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvSessionPill");
            throw null;
        }
        pillView.setText(Intrinsics.areEqual(this.selectedSession, "Open") ? "OPEN" : "CLOSE");
        LinearLayout pillContainer = this.sessionPillContainer;
        if (pillContainer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
            throw null;
        }
        pillContainer.setAlpha(1.0f);
        // Dim the pill when both sessions are over
        if (!this.openSessionAvailable && !this.closeSessionAvailable) {
            pillContainer = this.sessionPillContainer;
            if (pillContainer != null) {
                pillContainer.setAlpha(0.5f);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
                throw null;
            }
        }
    }

    /**
     * Restarts the countdown toward the selected session's cutoff, counted in whole seconds; for
     * example, now 10:59:30.4 with cutoff 11:00 gives 29 s, so 29000 ms. If the cutoff is
     * unparsable or already reached, the display shows 00:00:00, no new timer starts, and any
     * earlier timer stays cancelled.
     */
    public final void startTimer() {
        // Cancelling first stops two timers from writing to tvTimer at once, for example when
        // PanaCountdownTimer switches to Close and calls this again.
        CountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        LocalTime now = LocalTime.now();
        LongRef millisLeft = new LongRef();
        LocalTime cutoff = parseTime(Intrinsics.areEqual(this.selectedSession, "Open") ? this.openTime : this.closeTime);
        if (cutoff != null && now.isBefore(cutoff)) {
            long seconds = Duration.between(now, cutoff).getSeconds();
            // millisLeft stays 0 unless the cutoff lies at least one whole second ahead, and the
            // check below relies on that.
            if (seconds > 0) {
                millisLeft.element = seconds * 1000;
            }
        }
        if (millisLeft.element <= 0) {
            TextView timerView = this.tvTimer;
            if (timerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
            timerView.setText("00:00:00");
            timerView = this.tvTimer;
            if (timerView != null) {
                timerView.setTextColor(-769226);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
        }
        // The started timer is stored so that later calls and onDestroy can cancel it.
        this.countDownTimer = new PanaCountdownTimer(millisLeft, this).start();
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CountDownTimer countDownTimer = this.countDownTimer;
        // Cancelling stops PanaCountdownTimer from writing to views or calling finish after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Empties both selections, then redraws the tiles, the digit label and the grid.
     * notifyDataSetChanged is needed because the adapter reads the same list and is not told of
     * the change otherwise.
     */
    public final void clearSelection() {
        this.selectedDigits.clear();
        this.selectedPanas.clear();
        refreshDigitButtons();
        updateSelectedDigitsText();
        PanaAdapter panaAdapter = this.panaAdapter;
        if (panaAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("panaAdapter");
            throw null;
        }
        panaAdapter.notifyDataSetChanged();
        update();
    }

    /**
     * Checks the session, the selection, the points and the stored mobile, then places one bid per
     * selected pana at the same points.
     */
    public final void submitBids() {
        // Checks run in this order: session cutoff, empty pana list, points, then mobile. The
        // first failure shows a toast and stops. The cutoff is inclusive as in onCreate, and an
        // unparsable end time skips this check.
        LocalTime now = LocalTime.now();
        String endText = Intrinsics.areEqual(this.selectedSession, "Open") ? this.openTime : this.closeTime;
        LocalTime endTime = parseTime(endText);
        if (endTime != null && !now.isBefore(endTime)) {
            showToast(this.selectedSession + " session is closed! Closed at " + endText);
            return;
        }
        if (this.selectedPanas.isEmpty()) {
            showToast("Please select at least one digit");
            return;
        }
        // Whitespace is trimmed before parsing; "0", negative and non-integer input all fail here.
        Integer points = StringsKt.toIntOrNull(StringsKt.trim(this.etPoints.getText().toString()).toString());
        if (points == null || points <= 0) {
            showToast("Please enter valid points");
            return;
        }
        String mobile = this.prefManager.getMobile();
        String trimmedMobile = mobile != null ? StringsKt.trim(mobile).toString() : "";
        if (trimmedMobile.length() == 0) {
            showToast("Missing user mobile, please re-login");
            return;
        }
        int amount = points;
        // The button is disabled before launching, so a second tap cannot start another submit
        // while this one runs.
        this.btnSubmit.setEnabled(false);
        this.btnSubmit.setText("Submitting...");
        // The task receives the mobile, the total (pana count times points, for example 18 × 5 =
        // 90), this activity and the per-pana points.
        SubmitDoublePanaBulkBids task = new SubmitDoublePanaBulkBids(trimmedMobile, this.selectedPanas.size() * amount, this, amount);
        // Runs on Dispatchers.IO in a new scope, so submitBids returns at once.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> task.submit(continuation));
    }

    /**
     * Tries four patterns in order and returns the first time that parses, or null. Input is
     * trimmed and upper-cased with English rules so "9:05 pm" matches "h:mm a". A two-digit hour
     * such as "09:05 PM" already matches "hh:mm a", and "14:30:00" fails "HH:mm" before matching
     * "HH:mm:ss". Empty or unmatched text gives null, which callers treat as no cutoff.
     */
    public final LocalTime parseTime(String time) {
        try {
            String trimmed = StringsKt.trim(time).toString();
            Locale locale = Locale.ENGLISH;
            Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
            String upperTime = trimmed.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(upperTime, "this as java.lang.String).toUpperCase(locale)");
            // Try each supported time format in turn
            for (DateTimeFormatter formatter : Arrays.asList(new DateTimeFormatter[]{DateTimeFormatter.ofPattern("hh:mm a", locale),
                    DateTimeFormatter.ofPattern("h:mm a", locale), DateTimeFormatter.ofPattern("HH:mm", locale), DateTimeFormatter.ofPattern("HH:mm:ss", locale)})) {
                try {
                    return LocalTime.parse(upperTime, formatter);
                } catch (Exception e) {
                    // not this format, try the next one
                }
            }
        } catch (Exception e) {
            // unparsable time
        }
        return null;
    }

    /**
     * Short toast; PanaCountdownTimer also shows its messages through this method.
     */
    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
