/*
 * Screen that places one point amount on many single panas at once. onCreate reads the market
 * name, type, game code and open/close times from the intent, and works out which session can
 * still take bids. It then binds views, starts a background wallet-balance fetch and starts the
 * session countdown. Digit tiles, chip remove buttons, the points field and submit each get a
 * listener object built with this activity. The refresh methods rebuild the preview, counts and
 * colours from the shared state: selectedDigits, selectedPanas, walletBalance and the two session
 * flags. submitBids checks the session time, the selection, the points and the mobile, then
 * launches a background submission.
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

import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.coroutines.BaseLocalizedActivity;
import app.coroutines.ClickHandler;
import app.coroutines.ClickListener;
import app.coroutines.PanaClickListener;
import app.coroutines.PanaRemoveCallback;
import app.coroutines.PanaSelectionListener;
import app.coroutines.PanaTextWatcher;
import app.coroutines.WalletBalanceLink;
import app.coroutines.SinglePanaBalanceFetcherKt;
import app.coroutines.SubmitSinglePanaBulkBidsKt;
import app.clicks.ViewClickHandler;
import com.evremex.xsi.R;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import retrofit2.Response;
import app.utils.PrefManager;

import java.text.DateFormat;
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

public final class SinglePanaBulkActivity extends BaseLocalizedActivity {
   // Single panas grouped by the last digit of their digit sum
   public static final Map<Integer, List<String>> panaGroups = MapsKt.mapOf(new Pair[]{new Pair(1, Arrays.asList("128", "137", "146", "236", "245", "290", "380", "470", "489", "560", "579", "678")), new Pair(2, Arrays.asList("129", "138", "147", "156", "237", "246", "345", "390", "480", "570", "589", "679")), new Pair(3, Arrays.asList("120", "139", "148", "157", "238", "247", "256", "346", "490", "580", "670", "689")), new Pair(4, Arrays.asList("130", "149", "158", "167", "239", "248", "257", "347", "356", "590", "680", "789")), new Pair(5, Arrays.asList("140", "159", "168", "230", "249", "258", "267", "348", "357", "456", "690", "780")), new Pair(6, Arrays.asList("123", "150", "169", "178", "240", "259", "268", "349", "358", "367", "457", "790")), new Pair(7, Arrays.asList("124", "160", "179", "250", "269", "278", "340", "359", "368", "458", "467", "890")), new Pair(8, Arrays.asList("125", "134", "170", "189", "260", "279", "350", "369", "378", "459", "468", "567")), new Pair(9, Arrays.asList("126", "135", "180", "234", "270", "289", "360", "379", "450", "469", "478", "568")), new Pair(0, Arrays.asList("127", "136", "145", "190", "235", "280", "370", "389", "460", "479", "569", "578"))});
   /**
    * A set, so a digit is held at most once, and linked, so the label lists digits in the order
    * they were picked.
    */
   public final LinkedHashSet<Integer> selectedDigits = new LinkedHashSet<>();
   public ImageView backButton;
   public TextView gameNameView;
   public TextView gameTypeView;
   public TextView timerView;
   public TextView dateView;
   public LinearLayout sessionPillContainer;
   public TextView sessionPillView;
   /**
    * Keys 0 to 9 map to the digit tiles found in onCreate; it is null until then.
    */
   public Map<Integer, ? extends TextView> digitButtons;
   public TextView selectedDigitsView;
   public TextView clearSelectionButton;
   public RecyclerView panasRecycler;
   public TextView emptyPanasView;
   public TextView panaCountView;
   public EditText pointsInput;
   public TextView totalPreviewView;
   public TextView tvWalletBalance;
   public TextView totalBidsView;
   public TextView totalPointsView;
   public Button btnSubmit;
   public PrefManager prefManager;
   public SinglePanaBulkActivity.PanaAdapter panaAdapter;
   public CountDownTimer countDownTimer;
   /**
    * This same list object is handed to PanaAdapter, so any change here needs notifyDataSetChanged
    * before the grid shows it.
    */
   public final ArrayList<String> selectedPanas = new ArrayList<>();
   public double walletBalance;
   /**
    * Only the text "Open" is tested anywhere, so any other value behaves as the Close session.
    */
   public String sessionName = "Open";
   public String gameName = "";
   public String gameType = "";
   public int gameTypeCode = 3;
   public String openTime = "";
   public String closeTime = "";
   public boolean forceOpenSessionOnly;
   /**
    * Both flags start true and are cleared in onCreate once a session's time is reached, and by
    * SessionTimer when a countdown ends.
    */
   public boolean openSessionActive = true;
   public boolean closeSessionActive = true;

   /**
    * Reduces a response to (success, message); an HTTP failure gives (false, "Failed: " plus the
    * raw status message), and a body that is not a map gives (true, null).
    */
   public final Pair<Boolean, String> parseResponse(Response<?> response) {
      if (!response.isSuccessful()) {
         return new Pair<>(Boolean.FALSE, "Failed: " + response.raw().message());
      }
      Object body = response.body();
      Map map = body instanceof Map ? (Map) body : null;
      Object successValue = map != null ? map.get("success") : null;
      // A missing or non-boolean "success" counts as success
      boolean success = successValue instanceof Boolean ? (Boolean) successValue : true;
      Object messageValue = map != null ? map.get("message") : null;
      String message = messageValue instanceof String ? (String) messageValue : null;
      return new Pair<>(success, message);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_single_pana_bulk);
      this.prefManager = new PrefManager(this);
      // The returned value is not kept.
      this.getIntent().getIntExtra("game_id", 0);
      String name = this.getIntent().getStringExtra("game_name");
      this.gameName = name == null ? "Market" : name;
      String type = this.getIntent().getStringExtra("game_type");
      this.gameType = type == null ? "Single Pana Bulk" : type;
      this.gameTypeCode = this.getIntent().getIntExtra("gtype", 3);
      String open = this.getIntent().getStringExtra("open_time");
      this.openTime = open == null ? "" : open;
      String close = this.getIntent().getStringExtra("close_time");
      this.closeTime = close == null ? "" : close;
      this.forceOpenSessionOnly = this.getIntent().getBooleanExtra("force_open_session_only", false);
      boolean closeSessionOnly = this.getIntent().getBooleanExtra("close_session_only", false);
      // close_session_only takes effect only when force_open_session_only is not also set.
      if (closeSessionOnly && !this.forceOpenSessionOnly) {
         this.openSessionActive = false;
         this.sessionName = "Close";
      }

      LocalTime now = LocalTime.now();
      LocalTime openTimeDt = this.parseTime(this.openTime);
      LocalTime closeTimeDt = this.parseTime(this.closeTime);
      // A session whose time is reached or past becomes inactive, e.g. open "11:30 AM" at 11:45
      // clears openSessionActive; a blank or unparseable time returns null and leaves the flag
      // true.
      if (openTimeDt != null && (now.isAfter(openTimeDt) || now.equals(openTimeDt))) {
         this.openSessionActive = false;
      }

      if (closeTimeDt != null && (now.isAfter(closeTimeDt) || now.equals(closeTimeDt))) {
         this.closeSessionActive = false;
      }

      // When both sessions are active or both inactive, sessionName keeps its earlier value:
      // "Open" by default, or "Close" from the close-only extra.
      if (this.openSessionActive || this.closeSessionActive) {
         if (!this.openSessionActive && this.closeSessionActive) {
            this.sessionName = "Close";
         } else if (this.openSessionActive && !this.closeSessionActive) {
            this.sessionName = "Open";
         }
      }

      // Forcing Open wins even if the open time has passed; startCountdown then shows 00:00:00 and
      // submitBids refuses the bid.
      if (this.forceOpenSessionOnly) {
         this.sessionName = "Open";
      }

      // Views can be looked up only after setContentView; every later method assumes these fields
      // are non-null.
      this.backButton = (ImageView) this.findViewById(R.id.btnBack);
      this.gameNameView = (TextView) this.findViewById(R.id.tvGameName);
      this.gameTypeView = (TextView) this.findViewById(R.id.tvGameType);
      this.timerView = (TextView) this.findViewById(R.id.tvTimer);
      this.dateView = (TextView) this.findViewById(R.id.tvDate);
      this.sessionPillContainer = (LinearLayout) this.findViewById(R.id.sessionPillContainer);
      this.sessionPillView = (TextView) this.findViewById(R.id.tvSessionPill);
      this.selectedDigitsView = (TextView) this.findViewById(R.id.tvSelectedDigits);
      this.clearSelectionButton = (TextView) this.findViewById(R.id.btnClearSelection);
      this.panasRecycler = (RecyclerView) this.findViewById(R.id.rvPanas);
      this.emptyPanasView = (TextView) this.findViewById(R.id.tvEmptyPanas);
      this.panaCountView = (TextView) this.findViewById(R.id.tvPanaCount);
      this.pointsInput = (EditText) this.findViewById(R.id.etPoints);
      this.totalPreviewView = (TextView) this.findViewById(R.id.tvTotalPreview);
      this.tvWalletBalance = (TextView) this.findViewById(R.id.tvWalletBalance);
      this.totalBidsView = (TextView) this.findViewById(R.id.tvTotalBids);
      this.totalPointsView = (TextView) this.findViewById(R.id.tvTotalPoints);
      this.btnSubmit = (Button) this.findViewById(R.id.btnSubmit);

      String mobile = this.prefManager.getMobile();
      // The balance fetch is started only when a mobile is stored.
      if (mobile != null) {
         String trimmedMobile = StringsKt.trim(mobile).toString();
         if (trimmedMobile != null) {
            // The fetch runs on the IO dispatcher and receives this activity.
            BuildersKt.launch(
               CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> SinglePanaBalanceFetcherKt.fetchSinglePanaBalance(trimmedMobile, this, continuation)
            );
         }
      }

      String upperName = this.gameName.toUpperCase(Locale.getDefault());
      String upperType = this.gameType.toUpperCase(Locale.getDefault());
      // Trimming removes the joining space when one part is empty, e.g. "Market" with an empty
      // type shows "MARKET".
      this.gameNameView.setText(StringsKt.trim(upperName + " " + upperType).toString());
      this.gameTypeView.setText("Select digit to add all its Panas");
      DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
      this.dateView.setText(dateFormat.format(new Date()));
      // Called only after the pill views are bound, because it writes to them.
      this.updateSessionPill();
      WalletBalanceLink.attach(this);
      Pair[] digitPairs = new Pair[]{
         new Pair(0, this.findViewById(R.id.btnDigit0)),
         new Pair(1, this.findViewById(R.id.btnDigit1)),
         new Pair(2, this.findViewById(R.id.btnDigit2)),
         new Pair(3, this.findViewById(R.id.btnDigit3)),
         new Pair(4, this.findViewById(R.id.btnDigit4)),
         new Pair(5, this.findViewById(R.id.btnDigit5)),
         new Pair(6, this.findViewById(R.id.btnDigit6)),
         new Pair(7, this.findViewById(R.id.btnDigit7)),
         new Pair(8, this.findViewById(R.id.btnDigit8)),
         new Pair(9, this.findViewById(R.id.btnDigit9))
      };
      this.digitButtons = MapsKt.mapOf(digitPairs);

      for (Map.Entry<Integer, ? extends TextView> entry : this.digitButtons.entrySet()) {
         int digit = entry.getKey().intValue();
         // Each tile's listener is built with its own digit and this activity.
         entry.getValue().setOnClickListener(new PanaSelectionListener(digit, 1, this));
      }

      this.panaAdapter = new SinglePanaBulkActivity.PanaAdapter(this.selectedPanas, new PanaRemoveCallback(this));
      // Chips are laid out six per row.
      this.panasRecycler.setLayoutManager(new GridLayoutManager(this, 6));
      this.panasRecycler.setAdapter(this.panaAdapter);
      this.backButton.setOnClickListener(new ClickListener(this, 0));
      this.sessionPillContainer.setOnClickListener(new ViewClickHandler(19, this));
      this.clearSelectionButton.setOnClickListener(new ClickHandler(13, this));
      this.btnSubmit.setOnClickListener(new ClickListener(this, 1));
      this.pointsInput.addTextChangedListener(new PanaTextWatcher(this));
      // Runs last, once sessionName has its final value and the timer view exists; updateTotals
      // then draws the empty, zero-point state.
      this.startCountdown();
      this.updateTotals();
   }

   public final void refreshDigitTiles() {
      // Every tile is re-enabled at full alpha, so only the background marks a digit as selected.
      for (Map.Entry<Integer, ? extends TextView> entry : digitButtons.entrySet()) {
         int digit = entry.getKey().intValue();
         TextView tv = entry.getValue();
         tv.setBackgroundResource(selectedDigits.contains(Integer.valueOf(digit))
            ? R.drawable.bulk_digit_tile_selected
            : R.drawable.bulk_digit_tile_normal);
         tv.setTextColor(Color.WHITE);
         tv.setAlpha(1.0F);
         tv.setEnabled(true);
      }
   }

   public final void updateTotals() {
      int count = selectedPanas.size();
      int points = 0;
      if (count == 0) {
         emptyPanasView.setVisibility(View.VISIBLE);
         panasRecycler.setVisibility(View.GONE);
      } else {
         emptyPanasView.setVisibility(View.GONE);
         panasRecycler.setVisibility(View.VISIBLE);
      }

      panaCountView.setText(count + " Panas");
      totalBidsView.setText(String.valueOf(selectedPanas.size()));
      // Empty or non-numeric input counts as 0 points, e.g. 5 panas with "abc" shows "5 Panas x ₹0
      // = ₹0".
      Integer parsedPoints = StringsKt.toIntOrNull(pointsInput.getText().toString());
      if (parsedPoints != null) {
         points = parsedPoints;
      }

      // E.g. 5 panas at "10" points gives 50, shown as "5 Panas x ₹10 = ₹50".
      int totalPoints = count * points;
      totalPreviewView.setText(count + " Panas x \u20b9" + points + " = \u20b9" + totalPoints);
      totalPointsView.setText(String.valueOf(totalPoints));
      int color;
      // walletBalance starts at 0, so any positive total shows in the warning color until walletBalance is
      // assigned.
      if (totalPoints > walletBalance) {
         color = -769226;
      } else {
         color = Color.BLACK;
      }
      totalPointsView.setTextColor(color);
   }

   public final void updateSelectedDigits() {
      if (selectedDigits.isEmpty()) {
         selectedDigitsView.setText("None");
      } else {
         // Joins in pick order, e.g. digits 3 then 7 show "3, 7".
         selectedDigitsView.setText(TextUtils.join(", ", selectedDigits));
      }
   }

   public final void updateSessionPill() {
      sessionPillView.setText("Open".equals(sessionName) ? "OPEN" : "CLOSE");
      // Alpha is reset first so a pill dimmed earlier comes back once a session is active again.
      sessionPillContainer.setAlpha(1.0F);
      if (!openSessionActive && !closeSessionActive) {
         sessionPillContainer.setAlpha(0.5F);
      }
   }

   public final void startCountdown() {
      // Cancelling the old timer keeps a single countdown writing to timerView;
      // SessionTimer.onFinish calls back here when it switches to Close.
      CountDownTimer previousTimer = countDownTimer;
      if (previousTimer != null) {
         previousTimer.cancel();
      }

      LocalTime now = LocalTime.now();
      LocalTime endTime = "Open".equals(sessionName)
         ? parseTime(openTime)
         : parseTime(closeTime);
      long timeLeftMillis = 0L;
      if (endTime != null && now.isBefore(endTime)) {
         // getSeconds truncates, e.g. 90.7 s left becomes 90,000 ms.
         long seconds = Duration.between(now, endTime).getSeconds();
         if (seconds > 0L) {
            timeLeftMillis = seconds * 1000L;
         }
      }

      // With no parseable end time, or one already reached, no timer starts, so onFinish never
      // runs and the screen stays open with a zero display.
      if (timeLeftMillis <= 0L) {
         timerView.setText("00:00:00");
         timerView.setTextColor(-769226);
         return;
      }
      countDownTimer = new SessionTimer(timeLeftMillis, this).start();
   }

   @Override
   public final void onBackPressed() {
      this.finish();
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      CountDownTimer timer = this.countDownTimer;
      // Stops ticks and onFinish from touching this screen after it is destroyed.
      if (timer != null) {
         timer.cancel();
      }
   }

   public final void resetSelection() {
      // Both collections are cleared before the refresh calls so the tiles, label, adapter and
      // totals all read the empty state.
      selectedDigits.clear();
      selectedPanas.clear();
      refreshDigitTiles();
      updateSelectedDigits();
      this.panaAdapter.notifyDataSetChanged();
      this.updateTotals();
   }

   public final void submitBids() {
      LocalTime now = LocalTime.now();
      String endText = "Open".equals(sessionName) ? openTime : closeTime;
      LocalTime endTime = parseTime(endText);
      // The checks run in order, and the first failure shows a toast and returns. Using !isBefore
      // treats the exact end time as closed, matching onCreate; an unparseable end time lets the
      // bid through.
      if (endTime != null && !now.isBefore(endTime)) {
         showToast(sessionName + " session is closed! Closed at " + endText);
         return;
      }
      if (selectedPanas.isEmpty()) {
         showToast("Please select at least one digit");
         return;
      }
      // Trimmed, then parsed; "0", negative numbers and non-numeric text are all rejected.
      Integer points = StringsKt.toIntOrNull(StringsKt.trim(pointsInput.getText().toString()).toString());
      if (points == null || points <= 0) {
         showToast("Please enter valid points");
         return;
      }
      String mobile = prefManager.getMobile();
      String trimmedMobile = mobile != null ? StringsKt.trim(mobile).toString() : "";
      if (trimmedMobile.length() == 0) {
         showToast("Missing user mobile, please re-login");
         return;
      }
      int amount = points;
      // The button is disabled before the launch so a second tap cannot start a second submission.
      btnSubmit.setEnabled(false);
      btnSubmit.setText("Submitting...");
      BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
         (scope, continuation) -> SubmitSinglePanaBulkBidsKt.submitSinglePanaBulkBids(trimmedMobile, selectedPanas.size() * amount, this, amount, continuation));
   }

   /**
    * Tries four patterns in order and returns the first match. Input is trimmed and upper-cased in
    * English, so "9:05 pm" fails "hh:mm a" (which needs two hour digits) and parses with "h:mm a"
    * as 21:05, while "14:30" parses with "HH:mm". Null is returned when nothing matches or
    * anything throws.
    */
   public final LocalTime parseTime(String timeStr) {
      try {
         String cleanStr = StringsKt.trim(timeStr).toString();
         Locale locale = Locale.ENGLISH;
         String upperStr = cleanStr.toUpperCase(locale);
         for (DateTimeFormatter formatter : Arrays.asList(new DateTimeFormatter[]{DateTimeFormatter.ofPattern("hh:mm a", locale),
               DateTimeFormatter.ofPattern("h:mm a", locale), DateTimeFormatter.ofPattern("HH:mm", locale), DateTimeFormatter.ofPattern("HH:mm:ss", locale)})) {
            try {
               return LocalTime.parse(upperStr, formatter);
            } catch (Exception e) {
               // try the next format
            }
         }
      } catch (Exception e) {
      }
      return null;
   }

   public final void showToast(String message) {
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
   }

   /**
    * Shows each pana of the shared list as a chip. It keeps the list reference, so it always
    * reflects the activity's current selection.
    */
   public final class PanaAdapter extends RecyclerView.Adapter<PanaAdapter.PanaViewHolder> {
      public final List<String> panas;
      public final Function1<String, Unit> onRemove;

      @Override
      public final PanaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pana_chip, parent, false);
         return new PanaViewHolder(view);
      }

      @Override
      public final void onBindViewHolder(PanaViewHolder holder, int position) {
         String pana = panas.get(position);
         holder.panaText.setText(pana);
         // The listener is rebuilt on every bind with this adapter and the current pana, so a
         // recycled chip never keeps the pana it showed before.
         holder.removeButton.setOnClickListener(new PanaClickListener(this, 5, pana));
      }

      public PanaAdapter(ArrayList<String> panas, PanaRemoveCallback onRemove) {
         this.panas = panas;
         this.onRemove = onRemove;
      }

      @Override
      public final int getItemCount() {
         // The count comes straight from the shared list, so it follows additions and removals
         // made by the activity.
         return panas.size();
      }

      public final class PanaViewHolder extends RecyclerView.ViewHolder {
         public final TextView panaText;
         public final ImageView removeButton;

         /**
          * Looks up the text and remove views of one inflated item_pana_chip once, so binding does
          * not search the view tree again.
          */
         public PanaViewHolder(View view) {
            super(view);
            this.panaText = (TextView) view.findViewById(R.id.tvPanaNumber);
            this.removeButton = (ImageView) view.findViewById(R.id.btnRemove);
         }
      }
   }
}
