package com.evremex.xsi.ui;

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

/**
 * Screen for bulk Double Pana bids: tapping a digit adds that digit's panas to selectedPanas,
 * which feeds the chip grid, the totals and the submit step. selectedSession only ever holds
 * "Open" or "Close".
 */
public final class DoublePanaBulkActivity extends BaseLocalizedActivity {
    /**
     * Keyed by the digits 0 to 9, matching the keys of digitButtons, so every digit button has an
     * entry here.
     */
    public static final Map<Integer, List<String>> DOUBLE_PANAS;
    public ImageView btnBack;
    public TextView tvGameName;
    public TextView tvGameType;
    public TextView tvTimer;
    public TextView tvDate;
    public LinearLayout sessionPillContainer;
    public TextView tvSessionPill;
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
     * Starts at 0.0, so update() highlights any positive total until a balance is stored here.
     */
    public double walletBalance;
    public PrefManager prefManager;
    public PanaAdapter panaAdapter;
    public boolean forceOpenSessionOnly;
    public CountDownTimer countDownTimer;
    /**
     * A set, so tapping a digit twice cannot add it twice; insertion order is kept, but
     * updateSelectedDigitsText sorts before display.
     */
    public final LinkedHashSet<Integer> selectedDigits = new LinkedHashSet<>();
    /**
     * This same list instance is given to PanaAdapter, so every change here must be followed by
     * notifyDataSetChanged or a matching notify call.
     */
    public final ArrayList<String> selectedPanas = new ArrayList<>();
    public String selectedSession = "Open";
    public String gameName = "";
    public String gameType = "";
    public int gtype = 4;
    public String openTime = "";
    public String closeTime = "";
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
     * Shows each selected pana as a removable chip. panas is the activity's live list, not a copy,
     * so the adapter always reflects selectedPanas.
     */
    public final class PanaAdapter extends RecyclerView.Adapter {

        public final List<String> panas;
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
            // The listener is set again on every bind because holders are recycled. It captures
            // the pana string, not the position, so a removal still targets the right pana after
            // the list has shifted.
            panaViewHolder.removeButton.setOnClickListener(new ActionClickListener(this, 1, pana));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view to its parent itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pana_chip, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new PanaViewHolder(view);
        }

        public final class PanaViewHolder extends RecyclerView.ViewHolder {
            public static final int VIEW_TYPE = 0;
            public final TextView panaText;
            public final ImageView removeButton;

            public PanaViewHolder(View view) {
                super(view);
                View findViewById = view.findViewById(R.id.tvPanaNumber);
                Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.tvPanaNumber)");
                this.panaText = (TextView) findViewById;
                View findViewById2 = view.findViewById(R.id.btnRemove);
                Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.btnRemove)");
                this.removeButton = (ImageView) findViewById2;
            }
        }
    }

    /**
     * Reduces a submit response to (success, message). A failed response gives (false, "Failed: "
     * + error message). A successful response whose data is not a Map gives (true, null), and
     * {"message":"ok"} with no flag gives (true, "ok").
     */
    public static final Pair<Boolean, String> parseSubmitResponse(DoublePanaBulkActivity doublePanaBulkActivity, Response<?> apiResponse) {
        // Throws NullPointerException when the activity is null; the result is unused.
        doublePanaBulkActivity.getClass();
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
        String stringExtra = getIntent().getStringExtra("game_name");
        this.gameName = stringExtra == null ? "Market" : stringExtra;
        String stringExtra2 = getIntent().getStringExtra("game_type");
        this.gameType = stringExtra2 == null ? "Double Pana Bulk" : stringExtra2;
        this.gtype = getIntent().getIntExtra("gtype", 4);
        String stringExtra3 = getIntent().getStringExtra("open_time");
        if (stringExtra3 == null) {
            stringExtra3 = "";
        }
        this.openTime = stringExtra3;
        String stringExtra4 = getIntent().getStringExtra("close_time");
        this.closeTime = stringExtra4 != null ? stringExtra4 : "";
        this.forceOpenSessionOnly = getIntent().getBooleanExtra("force_open_session_only", false);
        // force_open_session_only wins over close_session_only, so the open session is kept when
        // both flags are set.
        if (getIntent().getBooleanExtra("close_session_only", false) && !this.forceOpenSessionOnly) {
            this.openSessionAvailable = false;
            this.selectedSession = "Close";
        }
        // A session is over once its time has been reached
        LocalTime now = LocalTime.now();
        LocalTime parseTime = parseTime(this.openTime);
        LocalTime parseTime2 = parseTime(this.closeTime);
        // Reaching the cutoff exactly already ends the session. An empty or unparsable time leaves
        // the session available.
        if (parseTime != null && (now.isAfter(parseTime) || Intrinsics.areEqual(now, parseTime))) {
            this.openSessionAvailable = false;
        }
        if (parseTime2 != null && (now.isAfter(parseTime2) || Intrinsics.areEqual(now, parseTime2))) {
            this.closeSessionAvailable = false;
        }
        // When both or neither session is available, the earlier choice stands: "Open" by default,
        // or "Close" from the close_session_only flag.
        boolean openAvailable = this.openSessionAvailable;
        if (openAvailable || this.closeSessionAvailable) {
            if (!openAvailable && this.closeSessionAvailable) {
                this.selectedSession = "Close";
            } else if (openAvailable && !this.closeSessionAvailable) {
                this.selectedSession = "Open";
            }
        }
        // Applied last so it overrides the time checks, even when the open cutoff has already
        // passed.
        if (this.forceOpenSessionOnly) {
            this.selectedSession = "Open";
        }
        View findViewById = findViewById(R.id.btnBack);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.btnBack)");
        this.btnBack = (ImageView) findViewById;
        View findViewById2 = findViewById(R.id.tvGameName);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.tvGameName)");
        this.tvGameName = (TextView) findViewById2;
        View findViewById3 = findViewById(R.id.tvGameType);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(R.id.tvGameType)");
        this.tvGameType = (TextView) findViewById3;
        View findViewById4 = findViewById(R.id.tvTimer);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(R.id.tvTimer)");
        this.tvTimer = (TextView) findViewById4;
        View findViewById5 = findViewById(R.id.tvDate);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(R.id.tvDate)");
        this.tvDate = (TextView) findViewById5;
        View findViewById6 = findViewById(R.id.sessionPillContainer);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(R.id.sessionPillContainer)");
        this.sessionPillContainer = (LinearLayout) findViewById6;
        View findViewById7 = findViewById(R.id.tvSessionPill);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(R.id.tvSessionPill)");
        this.tvSessionPill = (TextView) findViewById7;
        View findViewById8 = findViewById(R.id.tvSelectedDigits);
        Intrinsics.checkNotNullExpressionValue(findViewById8, "findViewById(R.id.tvSelectedDigits)");
        this.tvSelectedDigits = (TextView) findViewById8;
        View findViewById9 = findViewById(R.id.btnClearSelection);
        Intrinsics.checkNotNullExpressionValue(findViewById9, "findViewById(R.id.btnClearSelection)");
        this.btnClearSelection = (TextView) findViewById9;
        View findViewById10 = findViewById(R.id.rvPanas);
        Intrinsics.checkNotNullExpressionValue(findViewById10, "findViewById(R.id.rvPanas)");
        this.rvPanas = (RecyclerView) findViewById10;
        View findViewById11 = findViewById(R.id.tvEmptyPanas);
        Intrinsics.checkNotNullExpressionValue(findViewById11, "findViewById(R.id.tvEmptyPanas)");
        this.tvEmptyPanas = (TextView) findViewById11;
        View findViewById12 = findViewById(R.id.tvPanaCount);
        Intrinsics.checkNotNullExpressionValue(findViewById12, "findViewById(R.id.tvPanaCount)");
        this.tvPanaCount = (TextView) findViewById12;
        View findViewById13 = findViewById(R.id.etPoints);
        Intrinsics.checkNotNullExpressionValue(findViewById13, "findViewById(R.id.etPoints)");
        this.etPoints = (EditText) findViewById13;
        View findViewById14 = findViewById(R.id.tvTotalPreview);
        Intrinsics.checkNotNullExpressionValue(findViewById14, "findViewById(R.id.tvTotalPreview)");
        this.tvTotalPreview = (TextView) findViewById14;
        View findViewById15 = findViewById(R.id.tvWalletBalance);
        Intrinsics.checkNotNullExpressionValue(findViewById15, "findViewById(R.id.tvWalletBalance)");
        this.tvWalletBalance = (TextView) findViewById15;
        View findViewById16 = findViewById(R.id.tvTotalBids);
        Intrinsics.checkNotNullExpressionValue(findViewById16, "findViewById(R.id.tvTotalBids)");
        this.tvTotalBids = (TextView) findViewById16;
        View findViewById17 = findViewById(R.id.tvTotalPoints);
        Intrinsics.checkNotNullExpressionValue(findViewById17, "findViewById(R.id.tvTotalPoints)");
        this.tvTotalPoints = (TextView) findViewById17;
        View findViewById18 = findViewById(R.id.btnSubmit);
        Intrinsics.checkNotNullExpressionValue(findViewById18, "findViewById(R.id.btnSubmit)");
        this.btnSubmit = (Button) findViewById18;
        PrefManager prefManager = this.prefManager;
        if (prefManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefManager");
            throw null;
        }
        // The balance is fetched only when a token is stored; otherwise walletBalance keeps its
        // 0.0 default.
        String token = prefManager.getMobile();
        if (token != null) {
            String trimmedToken = StringsKt.trim(token).toString();
            // Runs fetchBalance with the trimmed token in a new scope on Dispatchers.IO, so
            // onCreate does not wait for it.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> DoublePanaBalanceFetcherKt.fetchBalance(this, trimmedToken, continuation));
        }
        TextView textView2 = this.tvGameName;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvGameName");
            throw null;
        }
        String str = this.gameName;
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
        String upperCase = str.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(locale)");
        String str2 = this.gameType;
        Locale locale2 = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale2, "getDefault()");
        String upperCase2 = str2.toUpperCase(locale2);
        Intrinsics.checkNotNullExpressionValue(upperCase2, "this as java.lang.String).toUpperCase(locale)");
        // The outer trim removes the joining space when either part is empty; "Market" with
        // "Double Pana Bulk" gives "MARKET DOUBLE PANA BULK".
        textView2.setText(StringsKt.trim(upperCase + " " + upperCase2).toString());
        TextView textView3 = this.tvGameType;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvGameType");
            throw null;
        }
        textView3.setText("Select digit to add all its Double Panas");
        // Day, abbreviated month and four-digit year in the device locale, computed once when the
        // screen opens.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        TextView textView4 = this.tvDate;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDate");
            throw null;
        }
        textView4.setText(simpleDateFormat.format(new Date()));
        // Must run after tvSessionPill and sessionPillContainer are bound above, or it throws for
        // an uninitialized property.
        updateSessionPill();
        WalletBalanceLink.attach(this);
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
        // Each button's handler is built with its own digit, so the handler never reads the label
        // text.
        for (Map.Entry<Integer, ? extends TextView> entry : this.digitButtons.entrySet()) {
            int digit = entry.getKey().intValue();
            entry.getValue().setOnClickListener(new ToggleClickHandler(digit, 0, this));
        }
        this.panaAdapter = new PanaAdapter(this.selectedPanas, new PanaRemoveCallback(this));
        RecyclerView recyclerView = this.rvPanas;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvPanas");
            throw null;
        }
        // Six chips per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        RecyclerView recyclerView2 = this.rvPanas;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvPanas");
            throw null;
        }
        PanaAdapter panaAdapter = this.panaAdapter;
        if (panaAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("panaAdapter");
            throw null;
        }
        recyclerView2.setAdapter(panaAdapter);
        ImageView imageView = this.btnBack;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBack");
            throw null;
        }
        imageView.setOnClickListener(new ActivityClickHandler(this, 0));
        LinearLayout linearLayout = this.sessionPillContainer;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
            throw null;
        }
        linearLayout.setOnClickListener(new ViewClickHandler(5, this));
        TextView textView = this.btnClearSelection;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnClearSelection");
            throw null;
        }
        textView.setOnClickListener(new ClickHandler(0, this));
        Button button = this.btnSubmit;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
            throw null;
        }
        button.setOnClickListener(new ActivityClickHandler(this, 1));
        EditText editText = this.etPoints;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etPoints");
            throw null;
        }
        editText.addTextChangedListener(new PointsTextWatcher(this));
        // Started only after tvTimer is bound; selectedSession is final by now, so the countdown
        // targets the right cutoff.
        startTimer();
        // Draws the initial empty state and zero totals once all views exist.
        update();
    }

    /**
     * Selection changes only the background; every button stays enabled and fully opaque, so a
     * selected digit can always be tapped again.
     */
    public final void refreshDigitButtons() {
        Map<Integer, ? extends TextView> map = this.digitButtons;
        if (map == null) {
            Intrinsics.throwUninitializedPropertyAccessException("digitButtons");
            throw null;
        }
        for (Map.Entry<Integer, ? extends TextView> entry : map.entrySet()) {
            int digit = entry.getKey().intValue();
            TextView button = entry.getValue();
            button.setBackgroundResource(this.selectedDigits.contains(Integer.valueOf(digit))
                    ? R.drawable.bulk_digit_tile_selected
                    : R.drawable.bulk_digit_tile_normal);
            button.setTextColor(-1);
            button.setAlpha(1.0f);
            button.setEnabled(true);
        }
    }

    /**
     * Recomputes every derived view from selectedPanas and the points field. Text that is not an
     * integer, such as "" or "12a", counts as 0 points. With 10 panas at 20 points the preview
     * reads "10 Panas x ₹20 = ₹200".
     */
    public final void update() {
        ArrayList arrayList = this.selectedPanas;
        int size = arrayList.size();
        if (arrayList.isEmpty()) {
            TextView textView = this.tvEmptyPanas;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvEmptyPanas");
                throw null;
            }
            textView.setVisibility(0);
            RecyclerView recyclerView = this.rvPanas;
            if (recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rvPanas");
                throw null;
            }
            recyclerView.setVisibility(8);
        } else {
            TextView textView2 = this.tvEmptyPanas;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvEmptyPanas");
                throw null;
            }
            textView2.setVisibility(8);
            RecyclerView recyclerView2 = this.rvPanas;
            if (recyclerView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rvPanas");
                throw null;
            }
            recyclerView2.setVisibility(0);
        }
        TextView textView3 = this.tvPanaCount;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvPanaCount");
            throw null;
        }
        // The session is appended so the count shows which session the bids go to, e.g. "10
        // (Open)".
        textView3.setText(arrayList.size() + " (" + this.selectedSession + ")");
        TextView textView4 = this.tvTotalBids;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalBids");
            throw null;
        }
        textView4.setText(String.valueOf(size));
        EditText editText = this.etPoints;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etPoints");
            throw null;
        }
        Integer parsedPoints = StringsKt.toIntOrNull(editText.getText().toString());
        int points = parsedPoints != null ? parsedPoints.intValue() : 0;
        int totalPoints = size * points;
        TextView textView5 = this.tvTotalPreview;
        if (textView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalPreview");
            throw null;
        }
        StringBuilder preview = new StringBuilder().append(size);
        preview.append(" Panas x \u20b9" + points);
        preview.append(" = ");
        preview.append("\u20b9" + totalPoints);
        textView5.setText(preview.toString());
        TextView textView6 = this.tvTotalPoints;
        if (textView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalPoints");
            throw null;
        }
        textView6.setText(String.valueOf(totalPoints));
        // Highlight the total when it exceeds the wallet balance
        if (totalPoints > this.walletBalance) {
            TextView textView7 = this.tvTotalPoints;
            if (textView7 != null) {
                textView7.setTextColor(-769226);
                // Returns early so the default color below does not overwrite the warning color.
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvTotalPoints");
                throw null;
            }
        }
        TextView textView8 = this.tvTotalPoints;
        if (textView8 != null) {
            textView8.setTextColor(-16777216);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalPoints");
            throw null;
        }
    }

    /**
     * Shows "None" when nothing is selected; otherwise the digits are sorted ascending, whatever
     * order they were tapped in.
     */
    public final void updateSelectedDigitsText() {
        LinkedHashSet linkedHashSet = this.selectedDigits;
        if (linkedHashSet.isEmpty()) {
            TextView textView = this.tvSelectedDigits;
            if (textView != null) {
                textView.setText("None");
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvSelectedDigits");
                throw null;
            }
        }
        TextView textView2 = this.tvSelectedDigits;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvSelectedDigits");
            throw null;
        }
        // Sorting here gives the same label for the same set of digits, however they were picked.
        textView2.setText(TextUtils.join(", ", CollectionsKt.sorted(linkedHashSet)));
    }

    /**
     * Any session other than "Open" is labelled CLOSE.
     */
    public final void updateSessionPill() {
        TextView textView = this.tvSessionPill;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvSessionPill");
            throw null;
        }
        textView.setText(Intrinsics.areEqual(this.selectedSession, "Open") ? "OPEN" : "CLOSE");
        LinearLayout linearLayout = this.sessionPillContainer;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
            throw null;
        }
        // Alpha is reset to 1 first, so an earlier dimmed state does not persist.
        linearLayout.setAlpha(1.0f);
        // Dim the pill when both sessions are over
        if (!this.openSessionAvailable && !this.closeSessionAvailable) {
            LinearLayout linearLayout2 = this.sessionPillContainer;
            if (linearLayout2 != null) {
                linearLayout2.setAlpha(0.5f);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
                throw null;
            }
        }
    }

    /**
     * Counts down to the cutoff of selectedSession. The previous timer is cancelled first, so only
     * one timer ever updates tvTimer. When the time is empty, unparsable or already passed, the
     * timer shows 00:00:00 and no countdown starts, so the switch to the close session never
     * fires.
     */
    public final void startTimer() {
        CountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        LocalTime now = LocalTime.now();
        LongRef longRef = new LongRef();
        LocalTime parseTime = parseTime(Intrinsics.areEqual(this.selectedSession, "Open") ? this.openTime : this.closeTime);
        if (parseTime != null && now.isBefore(parseTime)) {
            // Example: now 10:00:00 with a cutoff of 11:30:00 gives 5400 s, or 5,400,000 ms for
            // the timer.
            long seconds = Duration.between(now, parseTime).getSeconds();
            // A gap of under one second truncates to 0 s and is treated the same as a passed
            // cutoff.
            if (seconds > 0) {
                longRef.element = seconds * 1000;
            }
        }
        if (longRef.element <= 0) {
            TextView textView = this.tvTimer;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
            textView.setText("00:00:00");
            TextView textView2 = this.tvTimer;
            if (textView2 != null) {
                textView2.setTextColor(-769226);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
        }
        // Kept so a later startTimer call or onDestroy can cancel it.
        this.countDownTimer = new PanaCountdownTimer(longRef, this).start();
    }

    @Override // android.app.Activity
    public final void onBackPressed() {
        finish();
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
        CountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Clears both collections before redrawing, so the buttons, the label, the chips and the
     * totals all read the empty state.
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
        this.btnSubmit.setEnabled(false);
        this.btnSubmit.setText("Submitting...");
        SubmitDoublePanaBulkBids task = new SubmitDoublePanaBulkBids(trimmedMobile, this.selectedPanas.size() * amount, this, amount);
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> task.submit(continuation));
    }

    /**
     * Returns the first successful parse of the trimmed time text, or null when it is empty or no
     * format matches. The text is uppercased with the English locale so lowercase "am" and "pm"
     * still match. The formatters are tried in list order, so an earlier format wins if two could
     * both parse the same text.
     */
    public final LocalTime parseTime(String time) {
        try {
            String trimmed = StringsKt.trim(time).toString();
            Locale locale = Locale.ENGLISH;
            Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
            String upperCase = trimmed.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(locale)");
            // Try each supported time format in turn
            for (DateTimeFormatter formatter : (List<DateTimeFormatter>) Arrays.asList(new DateTimeFormatter[]{DateTimeFormatter.ofPattern("hh:mm a", locale),
                    DateTimeFormatter.ofPattern("h:mm a", locale), DateTimeFormatter.ofPattern("HH:mm", locale), DateTimeFormatter.ofPattern("HH:mm:ss", locale)})) {
                try {
                    return LocalTime.parse(upperCase, formatter);
                } catch (Exception e) {
                    // not this format, try the next one
                }
            }
        } catch (Exception e) {
            // unparsable time
        }
        return null;
    }

    public final void showToast(String message) {
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this, message, 0).show();
    }
}
