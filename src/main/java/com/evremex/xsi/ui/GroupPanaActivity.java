/*
 * Lets the user pick three-digit panas of one type from a five-column grid, enter points per pana
 * and see the bid total, while a countdown runs to the start time of the current market session.
 * onCreate reads the game and session times from the Intent, decides whether the open or close
 * session applies, binds and wires the views, then fills the grid through updatePanaList and the
 * totals through updateTotals. selectedPanas is shared by reference with PanaGridAdapter, so cells
 * repaint from it after each notifyDataSetChanged. startCountdown and SessionCountDownTimer keep
 * sessionState, the session flags and the timer label in step.
 */
package com.evremex.xsi.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.coroutines.ActionClickHandler;
import app.coroutines.ActivityClickListener;
import app.coroutines.BaseLocalizedActivity;
import app.coroutines.FetchBalanceKt;
import app.coroutines.PanaCellToggleHandler;
import app.coroutines.PointsTextWatcher;
import app.coroutines.SessionPillClickListener;
import app.coroutines.WalletBalanceLink;
import app.coroutines.TypeSelectListener;

import app.utils.PrefManager;
import app.utils.SettingsManager;

import com.evremex.xsi.R;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import retrofit2.Response;

/**
 * Views are bound in onCreate, so every update method assumes onCreate has already run; each read
 * of a view field is preceded by a null check that throws if it has not.
 */
public final class GroupPanaActivity extends BaseLocalizedActivity {

    // UI references
    public ImageView backButton;
    public TextView gameNameText;
    public TextView gameTypeText;
    public TextView timerText;
    public TextView dateText;
    public LinearLayout sessionPillContainer;
    public TextView sessionPillText;
    public TextView singleTypeButton;
    public TextView doubleTypeButton;
    public TextView tripleTypeButton;
    public TextView panaInfoText;
    public TextView selectedCountText;
    public TextView selectAllButton;
    public TextView clearAllButton;
    public RecyclerView panaGridView;
    public EditText pointsInput;
    public TextView totalPreviewText;
    public TextView tvWalletBalance;
    public TextView totalBidsText;
    public TextView totalPointsText;
    public android.widget.Button btnSubmit;

    public PanaGridAdapter panaGridAdapter;

    // Logic state
    public PrefManager prefManager;
    public SettingsManager settingsManager;

    /**
     * Keeps picks in insertion order; the same instance is handed to PanaGridAdapter as
     * selectedSet, so what is selected here is exactly what the grid paints.
     */
    public final LinkedHashSet<String> selectedPanas = new LinkedHashSet<>();
    /**
     * Starts empty and is replaced by updatePanaList: 120 entries for type 3 or any unknown type,
     * 90 for type 4 and 10 for type 5.
     */
    public List<String> panas = EmptyList.INSTANCE;

    public String gameName = "";
    public String gameTypeLabel = "";
    /**
     * 3 selects single panas, 4 double and 5 triple in updatePanaList and updateTypeButtons.
     */
    public int gameType = 3;
    /**
     * Either "open" or "close"; it picks which time startCountdown counts toward and what the pill
     * shows.
     */
    public String sessionState = "open";
    public String openTime = "";
    public String closeTime = "";
    /**
     * Turned false once the current time reaches that session's start time, either in onCreate or
     * when the countdown finishes.
     */
    public boolean openSessionActive = true;
    public boolean closeSessionActive = true;
    /**
     * Compared with the bid total in updateTotals; only a total strictly above it takes the
     * over-limit colour.
     */
    public double walletLimit;
    public boolean forceOpenOnly;

    /**
     * At most one timer runs at a time: startCountdown cancels this before replacing it, and
     * onDestroy cancels it.
     */
    public CountDownTimer countDownTimer;

    /**
     * Default for the "game_id" extra.
     */
    public static final int ZERO_CODE = 0;
    // A pana's digits run in ascending order with 0 counted as the highest digit.
    private static final Comparator<Integer> ZERO_LAST = Comparator.comparingInt(digit -> digit == 0 ? 10 : digit);

    /**
     * Turns a server response into a (success, message) pair. A successful response without
     * a boolean "success" entry counts as successful.
     */
    public static final Pair<Boolean, String> parseResult(GroupPanaActivity activity, Response<?> response) {
        // A failed response always gives (false, "Failed: " + the HTTP message), so a non-null message
        // is never guaranteed by the failure path alone.
        Pair<Boolean, String> result;
        // A status outside 200–299 yields false, with the raw HTTP reason phrase placed after
        // "Failed: ".
        if (!response.isSuccessful()) {
            result = new Pair<>(Boolean.FALSE, "Failed: " + response.raw().message());
        } else {
            Object body = response.body();
            // Any body that is not a Map, a null body included, is read as if empty, giving
            // success true and a null message.
            Map bodyMap = body instanceof Map ? (Map) body : null;
            Object successValue = bodyMap != null ? bodyMap.get("success") : null;
            Boolean successFlag = successValue instanceof Boolean ? (Boolean) successValue : null;
            // Only a real Boolean is read, so a "success" value of the string "false" still counts
            // as true. For example {"success": false, "message": "Low balance"} gives (false, "Low
            // balance").
            boolean success = successFlag != null ? successFlag.booleanValue() : true;
            Object messageValue = bodyMap != null ? bodyMap.get("message") : null;
            // A message that is not a String, such as a number, becomes null.
            String message = messageValue instanceof String ? (String) messageValue : null;
            result = new Pair<>(success, message);
        }
        return result;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before the findViewById calls below, or they find nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_pana);

        prefManager = new PrefManager(this);
        settingsManager = new SettingsManager(this);

        getIntent().getIntExtra("game_id", ZERO_CODE);
        // Missing extras fall back to "Market" and "Group Pana" for the title, and to empty times,
        // which parseTime turns into null.
        String gName = getIntent().getStringExtra("game_name");
        if (gName == null) {
            gName = "Market";
        }
        gameName = gName;
        String gType = getIntent().getStringExtra("game_type");
        if (gType == null) {
            gType = "Group Pana";
        }
        gameTypeLabel = gType;
        // A missing "gtype" gives 3, the single-pana list.
        gameType = getIntent().getIntExtra("gtype", 3);
        String openT = getIntent().getStringExtra("open_time");
        if (openT == null) {
            openT = "";
        }
        openTime = openT;
        String closeT = getIntent().getStringExtra("close_time");
        if (closeT == null) {
            closeT = "";
        }
        closeTime = closeT;
        forceOpenOnly = getIntent().getBooleanExtra("force_open_session_only", false);

        // A close-only game starts in the close session with open marked over, unless
        // force_open_session_only is also set.
        if (getIntent().getBooleanExtra("close_session_only", false) && !forceOpenOnly) {
            openSessionActive = false;
            sessionState = "close";
        }

        // Only times of day are compared, with no date, so a session counts as over from its start
        // time until midnight. Example: open "10:00 AM", close "12:00 PM" and now 11:00 leave only
        // the close session active.
        LocalTime now = LocalTime.now();
        LocalTime openStart = parseTime(openTime);
        LocalTime closeStart = parseTime(closeTime);

        // Reaching the start time exactly also ends the session; an unreadable time leaves its
        // flag as it was.
        if (openStart != null && (now.isAfter(openStart) || Intrinsics.areEqual(now, openStart))) {
            openSessionActive = false;
        }
        if (closeStart != null && (now.isAfter(closeStart) || Intrinsics.areEqual(now, closeStart))) {
            closeSessionActive = false;
        }

        // When both sessions are active or both are over, sessionState keeps its earlier value; at
        // 13:00 in the example above it stays "open" unless the close-only extra set "close".
        if (!openSessionActive && closeSessionActive) {
            sessionState = "close";
        } else if (openSessionActive && !closeSessionActive) {
            sessionState = "open";
        }

        // Applied last so it overrides every rule above.
        if (forceOpenOnly) {
            sessionState = "open";
        }

        // Each lookup is checked for null and cast to the widget type the layout is expected to
        // hold, so a missing id throws here rather than on first use.
        View btnBackView = findViewById(R.id.btnBack);
        Intrinsics.checkNotNullExpressionValue(btnBackView, "findViewById(R.id.btnBack)");
        backButton = (ImageView) btnBackView;
        View tvGameNameView = findViewById(R.id.tvGameName);
        Intrinsics.checkNotNullExpressionValue(tvGameNameView, "findViewById(R.id.tvGameName)");
        gameNameText = (TextView) tvGameNameView;
        View tvGameTypeView = findViewById(R.id.tvGameType);
        Intrinsics.checkNotNullExpressionValue(tvGameTypeView, "findViewById(R.id.tvGameType)");
        gameTypeText = (TextView) tvGameTypeView;
        View tvTimerView = findViewById(R.id.tvTimer);
        Intrinsics.checkNotNullExpressionValue(tvTimerView, "findViewById(R.id.tvTimer)");
        timerText = (TextView) tvTimerView;
        View tvDateView = findViewById(R.id.tvDate);
        Intrinsics.checkNotNullExpressionValue(tvDateView, "findViewById(R.id.tvDate)");
        dateText = (TextView) tvDateView;
        View sessionPillContainerView = findViewById(R.id.sessionPillContainer);
        Intrinsics.checkNotNullExpressionValue(sessionPillContainerView, "findViewById(R.id.sessionPillContainer)");
        sessionPillContainer = (LinearLayout) sessionPillContainerView;
        View tvSessionPillView = findViewById(R.id.tvSessionPill);
        Intrinsics.checkNotNullExpressionValue(tvSessionPillView, "findViewById(R.id.tvSessionPill)");
        sessionPillText = (TextView) tvSessionPillView;
        View btnTypeSPView = findViewById(R.id.btnTypeSP);
        Intrinsics.checkNotNullExpressionValue(btnTypeSPView, "findViewById(R.id.btnTypeSP)");
        singleTypeButton = (TextView) btnTypeSPView;
        View btnTypeDPView = findViewById(R.id.btnTypeDP);
        Intrinsics.checkNotNullExpressionValue(btnTypeDPView, "findViewById(R.id.btnTypeDP)");
        doubleTypeButton = (TextView) btnTypeDPView;
        View btnTypeTPView = findViewById(R.id.btnTypeTP);
        Intrinsics.checkNotNullExpressionValue(btnTypeTPView, "findViewById(R.id.btnTypeTP)");
        tripleTypeButton = (TextView) btnTypeTPView;
        View tvPanaInfoView = findViewById(R.id.tvPanaInfo);
        Intrinsics.checkNotNullExpressionValue(tvPanaInfoView, "findViewById(R.id.tvPanaInfo)");
        panaInfoText = (TextView) tvPanaInfoView;
        View tvSelectedCountView = findViewById(R.id.tvSelectedCount);
        Intrinsics.checkNotNullExpressionValue(tvSelectedCountView, "findViewById(R.id.tvSelectedCount)");
        selectedCountText = (TextView) tvSelectedCountView;
        View btnSelectAllView = findViewById(R.id.btnSelectAll);
        Intrinsics.checkNotNullExpressionValue(btnSelectAllView, "findViewById(R.id.btnSelectAll)");
        selectAllButton = (TextView) btnSelectAllView;
        View btnClearAllView = findViewById(R.id.btnClearAll);
        Intrinsics.checkNotNullExpressionValue(btnClearAllView, "findViewById(R.id.btnClearAll)");
        clearAllButton = (TextView) btnClearAllView;
        View rvPanaGridView = findViewById(R.id.rvPanaGrid);
        Intrinsics.checkNotNullExpressionValue(rvPanaGridView, "findViewById(R.id.rvPanaGrid)");
        panaGridView = (RecyclerView) rvPanaGridView;
        View etPointsView = findViewById(R.id.etPoints);
        Intrinsics.checkNotNullExpressionValue(etPointsView, "findViewById(R.id.etPoints)");
        pointsInput = (EditText) etPointsView;
        View tvTotalPreviewView = findViewById(R.id.tvTotalPreview);
        Intrinsics.checkNotNullExpressionValue(tvTotalPreviewView, "findViewById(R.id.tvTotalPreview)");
        totalPreviewText = (TextView) tvTotalPreviewView;
        View tvWalletBalanceView = findViewById(R.id.tvWalletBalance);
        Intrinsics.checkNotNullExpressionValue(tvWalletBalanceView, "findViewById(R.id.tvWalletBalance)");
        tvWalletBalance = (TextView) tvWalletBalanceView;
        View tvTotalBidsView = findViewById(R.id.tvTotalBids);
        Intrinsics.checkNotNullExpressionValue(tvTotalBidsView, "findViewById(R.id.tvTotalBids)");
        totalBidsText = (TextView) tvTotalBidsView;
        View tvTotalPointsView = findViewById(R.id.tvTotalPoints);
        Intrinsics.checkNotNullExpressionValue(tvTotalPointsView, "findViewById(R.id.tvTotalPoints)");
        totalPointsText = (TextView) tvTotalPointsView;
        View btnSubmitView = findViewById(R.id.btnSubmit);
        Intrinsics.checkNotNullExpressionValue(btnSubmitView, "findViewById(R.id.btnSubmit)");
        btnSubmit = (android.widget.Button) btnSubmitView;

        TextView titleView = gameNameText;
        if (titleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvGameName");
        }

        Locale nameLocale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(nameLocale, "getDefault()");
        // Name and type are upper-cased in the default locale and joined with one space; trimming
        // removes that space when the type is empty. "Market" and "Group Pana" give "MARKET GROUP
        // PANA".
        String upperName = gameName.toUpperCase(nameLocale);
        Intrinsics.checkNotNullExpressionValue(upperName, "this as java.lang.String).toUpperCase(locale)");
        String titlePrefix = upperName + " ";

        Locale typeLocale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(typeLocale, "getDefault()");
        String upperType = gameTypeLabel.toUpperCase(typeLocale);
        Intrinsics.checkNotNullExpressionValue(upperType, "this as java.lang.String).toUpperCase(locale)");
        String title = StringsKt.trim(titlePrefix + upperType).toString();
        titleView.setText(title);

        TextView subtitleView = gameTypeText;
        if (subtitleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvGameType");
        }

        subtitleView.setText("Select pana type, tap to select, enter points");
        // Today's date as day, abbreviated month name in the default locale and four-digit year,
        // joined by hyphens.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        TextView dateView = dateText;
        if (dateView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDate");
        }

        String dateString = dateFormat.format(new Date());
        dateView.setText(dateString);
        // The pill and type buttons read sessionState, the session flags and gameType settled
        // above, so they must run after them.
        updateSessionPill();
        updateTypeButtons();
        WalletBalanceLink.attach(this);

        PanaCellToggleHandler toggleHandler = new PanaCellToggleHandler(this);
        // The adapter starts with the still-empty panas list and the selectedPanas set itself;
        // updatePanaList fills it further down.
        panaGridAdapter = new PanaGridAdapter(panas, selectedPanas, toggleHandler);
        RecyclerView gridView = panaGridView;
        if (gridView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvPanaGrid");
        }

        // With five columns, 120 singles fill 24 rows, 90 doubles 18 rows and 10 triples 2 rows.
        gridView.setLayoutManager(new GridLayoutManager(this, 5));

        gridView = panaGridView;
        if (gridView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvPanaGrid");
        }

        PanaGridAdapter adapter = panaGridAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("panaGridAdapter");
        }

        gridView.setAdapter(adapter);
        // Called only after the adapter is attached, since updatePanaList throws while
        // panaGridAdapter is unset.
        updatePanaList();

        ImageView backView = backButton;
        if (backView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBack");
        }

        // The same listener classes are reused across several views, each instance built with this
        // activity and a different index.
        backView.setOnClickListener(new ActivityClickListener(this, 0));

        LinearLayout pillContainer = sessionPillContainer;
        if (pillContainer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
        }

        pillContainer.setOnClickListener(new SessionPillClickListener(this, 0));

        TextView buttonView = singleTypeButton;
        if (buttonView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnTypeSP");
        }

        buttonView.setOnClickListener(new TypeSelectListener(this, 0));

        buttonView = doubleTypeButton;
        if (buttonView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnTypeDP");
        }

        buttonView.setOnClickListener(new ActivityClickListener(this, 1));

        buttonView = tripleTypeButton;
        if (buttonView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnTypeTP");
        }

        buttonView.setOnClickListener(new SessionPillClickListener(this, 1));

        buttonView = selectAllButton;
        if (buttonView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSelectAll");
        }

        buttonView.setOnClickListener(new TypeSelectListener(this, 1));

        buttonView = clearAllButton;
        if (buttonView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnClearAll");
        }

        buttonView.setOnClickListener(new ActivityClickListener(this, 2));

        android.widget.Button submitView = btnSubmit;
        if (submitView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
        }

        submitView.setOnClickListener(new SessionPillClickListener(this, 2));

        EditText pointsView = pointsInput;
        if (pointsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etPoints");
        }

        // Each edit of the points field goes to a PointsTextWatcher built with this activity.
        pointsView.addTextChangedListener(new PointsTextWatcher(this));
        // Runs after sessionState and the times are settled, because it counts toward the current
        // session's time.
        startCountdown();
        PrefManager prefs = prefManager;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefManager");
        }

        // The balance is fetched on the IO dispatcher only when a mobile number is saved, passing
        // it trimmed together with this activity.
        String savedValue = prefs.getMobile();
        if (savedValue != null) {
            String trimmedValue = StringsKt.trim(savedValue).toString();
            if (trimmedValue != null) {
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> FetchBalanceKt.fetchBalance(trimmedValue, this, continuation));
            }
        }

        // Fills the count, preview and totals once with nothing selected yet, so they all show 0.
        updateTotals();
    }

    /**
     * Rebuilds panas for gameType, drops selections no longer listed, hands the list to the
     * adapter and updates the info line; panaGridAdapter must already be set.
     */
    public final void updatePanaList() {

        List newPanas = switch (this.gameType) {
            case 4 -> {
                // Double pana: exactly two distinct digits, digits in ascending order with 0 last
                Set<String> doubles = new LinkedHashSet<>();

                // Walks all 1000 digit triples. Sorting the digits and collecting them in a set
                // merges permutations, e.g. 3,1,3 and 1,3,3 both become "113", and 0,1,0 becomes
                // "100". This gives 10 × 9 = 90 doubles.
                for (int first = 0; first < 10; first++) {
                    for (int second = 0; second < 10; second++) {
                        for (int third = 0; third < 10; third++) {
                            List digits = Arrays.asList(new Integer[]{first, second, third});
                            // A set of the three digits has size 2 exactly when one digit appears
                            // twice, as in 1,3,3; 3,3,3 gives size 1 and 1,2,3 size 3.
                            if (CollectionsKt.toSet(digits).size() == 2) {
                                List sortedDigits = CollectionsKt.sortedWith(digits, ZERO_LAST);
                                // The leading "" makes + join the digits as text instead of adding
                                // them; without it 1, 1, 3 would give 5.
                                doubles.add("" + ((Number) sortedDigits.get(0)).intValue()
                                        + ((Number) sortedDigits.get(1)).intValue()
                                        + ((Number) sortedDigits.get(2)).intValue());
                            }
                        }
                    }
                }

                // The strings all have three digits, so text order matches numeric order, e.g.
                // "100" before "112".
                yield CollectionsKt.sorted(doubles);
            }
            case 5 -> {
                IntRange digits = new IntRange(0, 9);
                // Capacity 10, one slot per digit.
                ArrayList<String> triples = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(digits, 10));

                // Digits run 0 to 9, so this list is "000" through "999" in that order, not the
                // zero-last order the other types use.
                for (int digit : digits) {
                    triples.add("" + digit + digit + digit);
                }

                yield triples;
            }
            default -> {
                // Single pana: three distinct digits, digits in ascending order with 0 last
                Set<String> singles = new LinkedHashSet<>();

                for (int first = 0; first < 10; first++) {
                    for (int second = 0; second < 10; second++) {
                        for (int third = 0; third < 10; third++) {
                            // Three distinct digits give C(10,3) = 120 singles, such as "190" but
                            // never "019", because 0 sorts after 9.
                            if (first != second && second != third && first != third) {
                                // Sorting also folds the six orderings of each digit set into one
                                // string, which the set then keeps once.
                                List sortedDigits = CollectionsKt.sortedWith(
                                        Arrays.asList(new Integer[]{first, second, third}), ZERO_LAST);
                                singles.add("" + ((Number) sortedDigits.get(0)).intValue()
                                        + ((Number) sortedDigits.get(1)).intValue()
                                        + ((Number) sortedDigits.get(2)).intValue());
                            }
                        }
                    }
                }

                // For strings of equal length, text order equals numeric order, e.g. "123" before
                // "129".
                yield CollectionsKt.sorted(singles);
            }
        };

        panas = newPanas;

        Set panaSet = CollectionsKt.toSet(panas);

        // Drops selections not in the new list. The three types differ in how many distinct digits
        // a pana has, so they share no pana and moving between types empties the selection.
        selectedPanas.retainAll(panaSet);

        PanaGridAdapter adapter = panaGridAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("panaGridAdapter");
        }

        List<String> currentPanas = panas;

        Intrinsics.checkNotNullParameter(currentPanas, "newPanas");
        // The list is swapped on the adapter directly, so the full notifyDataSetChanged below is
        // what redraws the grid.
        adapter.panas = currentPanas;
        PanaGridAdapter refreshAdapter = panaGridAdapter;
        if (refreshAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("panaGridAdapter");
        }

        refreshAdapter.notifyDataSetChanged();

        // A gameType outside 3–5 shows the single list but the plain label "Pana".
        String typeName = switch (gameType) {
            case 3 -> "Single Pana";
            case 4 -> "Double Pana";
            case 5 -> "Triple Pana";
            default -> "Pana";
        };

        TextView infoView = panaInfoText;
        if (infoView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvPanaInfo");
        }

        // Gives text such as "Showing 90 panas for Double Pana".
        infoView.setText("Showing " + panas.size() + " panas for " + typeName);
    }

    /**
     * Recomputes the count and bid total from selectedPanas and the points field each time it
     * runs, keeping no state of its own.
     */
    public final void updateTotals() {

        int count = selectedPanas.size();
        TextView countView = selectedCountText;
        if (countView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvSelectedCount");
        }

        countView.setText(count + " selected");
        countView = totalBidsText;
        if (countView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalBids");
        }

        countView.setText(String.valueOf(count));

        EditText pointsView = pointsInput;
        if (pointsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etPoints");
        }

        // Empty, non-numeric or out-of-int-range text parses to null and counts as 0 points.
        Integer parsedPoints = StringsKt.toIntOrNull(pointsView.getText().toString());
        int pointsPerPana = (parsedPoints != null) ? parsedPoints : 0;
        // For example 3 panas at "50" give 150, shown as "3 Panas x ₹50 = ₹150".
        int totalPoints = count * pointsPerPana;

        TextView previewView = totalPreviewText;
        if (previewView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalPreview");
        }

        String previewPrefix = count + " Panas x \u20b9" + pointsPerPana;
        previewView.setText(previewPrefix + " = \u20b9" + totalPoints);

        TextView totalView = totalPointsText;
        if (totalView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalPoints");
        }

        totalView.setText(String.valueOf(totalPoints));

        // The int total is compared with the double limit; an equal total keeps the normal colour,
        // so with a limit of 150 a total of 150 stays black and 151 takes the over-limit colour.
        if (totalPoints > walletLimit) {

            TextView overLimitView = totalPointsText;
            if (overLimitView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvTotalPoints");
            }

            overLimitView.setTextColor(-769226);
        } else {

            TextView withinLimitView = totalPointsText;
            if (withinLimitView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvTotalPoints");

            }
            withinLimitView.setTextColor(Color.BLACK);
        }
    }

    /**
     * Gives the button of the current gameType the selected background and white text and the
     * other two the unselected background and the gray constant; an unknown type leaves all three
     * as they were.
     */
    public final void updateTypeButtons() {
        int white = ContextCompat.getColor(this, R.color.white);
        int gray = -10193781;
        switch (gameType) {
            case 3 -> {
                TextView singleButton = singleTypeButton;
                if (singleButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnTypeSP");
                }
                singleButton.setBackgroundResource(R.drawable.session_btn_selected);
                singleTypeButton.setTextColor(white);

                TextView doubleButton = doubleTypeButton;
                if (doubleButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnTypeDP");
                }
                doubleButton.setBackgroundResource(R.drawable.session_btn_unselected);
                doubleTypeButton.setTextColor(gray);

                TextView tripleButton = tripleTypeButton;
                if (tripleButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnTypeTP");
                }
                tripleButton.setBackgroundResource(R.drawable.session_btn_unselected);
                tripleButton.setTextColor(gray);
            }
            case 4 -> {
                TextView doubleButton = doubleTypeButton;
                if (doubleButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnTypeDP");
                }
                doubleButton.setBackgroundResource(R.drawable.session_btn_selected);
                doubleTypeButton.setTextColor(white);

                TextView singleButton = singleTypeButton;
                if (singleButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnTypeSP");
                }
                singleButton.setBackgroundResource(R.drawable.session_btn_unselected);
                singleButton.setTextColor(gray);

                TextView tripleButton = tripleTypeButton;
                if (tripleButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnTypeTP");
                }
                tripleButton.setBackgroundResource(R.drawable.session_btn_unselected);
                tripleButton.setTextColor(gray);
            }
            case 5 -> {
                TextView tripleButton = tripleTypeButton;
                if (tripleButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnTypeTP");
                }
                tripleButton.setBackgroundResource(R.drawable.session_btn_selected);
                tripleTypeButton.setTextColor(white);

                TextView singleButton = singleTypeButton;
                if (singleButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnTypeSP");
                }
                singleButton.setBackgroundResource(R.drawable.session_btn_unselected);
                singleButton.setTextColor(gray);

                TextView doubleButton = doubleTypeButton;
                if (doubleButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnTypeDP");
                }
                doubleButton.setBackgroundResource(R.drawable.session_btn_unselected);
                doubleButton.setTextColor(gray);
            }
            default -> {
                // No changes for unknown types
            }
        }
    }

    public final void updateSessionPill() {
        TextView pillTextView = sessionPillText;
        if (pillTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvSessionPill");
        }
        // Anything other than "open" shows CLOSE.
        pillTextView.setText(Intrinsics.areEqual(sessionState, "open") ? "OPEN" : "CLOSE");

        LinearLayout containerView = sessionPillContainer;
        if (containerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
        }
        // Alpha is reset to full first so a pill dimmed earlier recovers; it is dimmed to half
        // only while both sessions are over.
        containerView.setAlpha(1.0F);

        if (!openSessionActive && !closeSessionActive) {
            containerView = sessionPillContainer;
            if (containerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
            }
            containerView.setAlpha(0.5F);
        }
    }

    public final void startCountdown() {
        // Cancelling first keeps a single timer running, since this method is also called again
        // from SessionCountDownTimer.onFinish.
        CountDownTimer timer = countDownTimer;
        if (timer != null) {
            timer.cancel();
        }

        LocalTime now = LocalTime.now();
        // Counts toward openTime while the open session applies, otherwise toward closeTime.
        String targetString = Intrinsics.areEqual(sessionState, "open") ? openTime : closeTime;
        LocalTime target = parseTime(targetString);

        // The LongRef carries the millisecond count into SessionCountDownTimer's constructor,
        // which reads it once.
        LongRef remainingMillis = new LongRef();

        if (target != null && now.isBefore(target)) {
            // Only whole seconds count: from 09:58:30.4 to 10:00 gives 89 s, so 89,000 ms, and
            // less than one second left counts as none.
            long secondsLeft = java.time.Duration.between(now, target).getSeconds();
            if (secondsLeft > 0) {
                remainingMillis.element = secondsLeft * 1000L;
            }
        }

        // A target that is unreadable, already reached or under a second away shows a static zero
        // time in the error colour and starts no timer.
        if (remainingMillis.element <= 0L) {
            TextView timerView = timerText;
            if (timerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            }
            timerView.setText("00:00:00");
            timerText.setTextColor(ContextCompat.getColor(this, R.color.error));
        } else {
            // start() returns the timer itself, which is kept so the next call or onDestroy can
            // cancel it.
            countDownTimer = new SessionCountDownTimer(remainingMillis, this).start();
        }
    }

    @Override
    public final void onBackPressed() {
        // Closes the screen directly rather than running the default back handling.
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CountDownTimer timer = this.countDownTimer;
        if (timer != null) {
            // Stops ticks that would otherwise write to the views of a destroyed screen.
            timer.cancel();
        }

    }

    /**
     * Returns the time from the first format that parses the text, or null when none fits.
     */
    public final LocalTime parseTime(String time) {
        try {
            // Upper-casing with the English locale turns "am"/"pm" into the AM/PM text that
            // pattern letter "a" reads.
            String timeTrimmed = StringsKt.trim(time).toString();
            Locale locale = Locale.ENGLISH;
            Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
            String timeUpper = timeTrimmed.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(timeUpper, "this as java.lang.String).toUpperCase(locale)");

            // Candidate formats, tried in order
            List<DateTimeFormatter> formatters = Arrays.asList(new DateTimeFormatter[]{
                    DateTimeFormatter.ofPattern("hh:mm a", locale),
                    DateTimeFormatter.ofPattern("h:mm a", locale),
                    DateTimeFormatter.ofPattern("HH:mm", locale),
                    DateTimeFormatter.ofPattern("HH:mm:ss", locale)
            });

            // Try parsing with each format
            for (DateTimeFormatter formatter : formatters) {
                try {
                    // Order matters: "hh:mm a" needs a two-digit hour, so "9:30 PM" fails it and
                    // "h:mm a" reads it as 21:30; "10:00:00" fails "HH:mm" on its extra text and
                    // "HH:mm:ss" reads it.
                    return LocalTime.parse(timeUpper, formatter);
                } catch (Exception e) {
                    // Ignore errors and move to the next format
                }
            }
        } catch (Exception e) {
            // An exception outside the per-format attempts also yields null.
            return null;
        }

        // None of the formats matched
        return null;
    }

    /**
     * Short toast with this activity as context; SessionCountDownTimer uses it for its session
     * messages.
     */
    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * RecyclerView adapter for the pana grid.
     */
    public final class PanaGridAdapter extends RecyclerView.Adapter<PanaGridAdapter.PanaViewHolder> {

        // Panas currently shown; replaced when the pana type changes
        public List<String> panas;

        // Panas the user has selected
        public final Set<String> selectedSet;

        // Invoked with the pana of a tapped cell
        public final Function1<String, Unit> onPanaClick;

        /**
         * Stores the given list and set as passed, so later changes to the activity's
         * selectedPanas show in this adapter.
         */
        public PanaGridAdapter(List initialPanas, LinkedHashSet selectedSet, PanaCellToggleHandler onPanaClick) {
            super();
            Intrinsics.checkNotNullParameter(initialPanas, "panas");
            Intrinsics.checkNotNullParameter(selectedSet, "selectedSet");
            this.panas = initialPanas;
            this.selectedSet = selectedSet;
            this.onPanaClick = onPanaClick;
        }

        @Override
        public final PanaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the cell itself; the parent is
            // still passed so the cell's layout params apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pana_grid_cell, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new PanaViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(PanaViewHolder holder, int position) {
            // position runs from 0 to getItemCount() - 1 over the current panas list.
            String pana = panas.get(position);
            holder.bind(pana);
        }

        @Override
        public final int getItemCount() {
            return panas.size();
        }

        // ViewHolder for a single grid cell
        public final class PanaViewHolder extends RecyclerView.ViewHolder {
            public final TextView numberText;

            public PanaViewHolder(View v) {
                super(v);
                View numberView = v.findViewById(R.id.tvPanaNumber);
                Intrinsics.checkNotNullExpressionValue(numberView, "itemView.findViewById(R.id.tvPanaNumber)");
                numberText = (TextView) numberView;
            }

            /**
             * Text, colours and the click handler are set on every bind because a recycled holder
             * shows a different pana after scrolling; a handler left from its earlier pana would
             * report the wrong one.
             */
            void bind(String pana) {
                Intrinsics.checkNotNullParameter(pana, "pana");
                numberText.setText(pana);
                // Colours are read from selectedSet at each bind, so a notify after a selection
                // change repaints the cell.
                boolean isSelected = selectedSet.contains(pana);
                if (isSelected) {
                    numberText.setBackgroundColor(ContextCompat.getColor(GroupPanaActivity.this, R.color.primary));
                    numberText.setTextColor(ContextCompat.getColor(GroupPanaActivity.this, R.color.white));
                } else {
                    numberText.setBackgroundResource(R.drawable.pana_grid_cell_bg);
                    numberText.setTextColor(-13156015);
                }

                // Set click listener
                itemView.setOnClickListener(new ActionClickHandler(PanaGridAdapter.this, 0, pana));
            }
        }
    }
}
