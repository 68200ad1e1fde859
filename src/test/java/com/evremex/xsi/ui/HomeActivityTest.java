/*
 * Checks what the home screen shows and which screen each tap starts, running under Robolectric
 * against the shared StandInServer. Before each test a logged-in user is saved in PrefManager.
 * Most tests then build the activity through home(), which waits until every background load has
 * reached the views, because the screen fills asynchronously. After each test the server is reset,
 * so balance edits, declared results, forced failures and added notifications never carry into the
 * next test. Started screens are read one at a time from the shadow activity's queue of started
 * intents. Text and polling helpers come from SplashActivityTest.
 */
package com.evremex.xsi.ui;

import static com.evremex.xsi.ui.SplashActivityTest.text;
import static com.evremex.xsi.ui.SplashActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.utils.PrefManager;

import com.evremex.xsi.R;
import com.evremex.xsi.network.Game;
import com.evremex.xsi.stub.StandInServer;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The mobile saved for the user and the key the tests use for
     * `StandInServer.shared().user(...)`, so balance edits reach the same account the screen
     * shows.
     */
    private static final String MOBILE = "9876543210";

    @BeforeClass
    public static void server() {
        // Obtains the shared server once before any test, so it exists before the first activity
        // sends a request.
        StandInServer.shared();
    }

    @Before
    public void loggedIn() {
        // Runs before every test, so each activity built here starts as a logged-in user with id
        // 1.
        new PrefManager(RuntimeEnvironment.getApplication()).saveUser(1, "Ravi Kumar", MOBILE, "5000");
    }

    @After
    public void resetServer() {
        // Restores the server's seed after every test, undoing balance changes, declared results,
        // forced failures and added notifications.
        StandInServer.shared().reset();
    }

    /**
     * Set by home(), so a test can drive lifecycle steps such as pause/resume or newIntent on the
     * same activity.
     */
    private ActivityController<HomeActivity> controller;

    /** Home as the login leaves it, once the wallet, markets, results, contact and badge are in. */
    private HomeActivity home() throws InterruptedException {
        // setup() takes the activity through create, start and resume, which starts its background
        // loads.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Polls until every asynchronous load has landed: shimmer off means markets arrived,
        // results are filled, the balance text is set, the contact number and share link are
        // known, and the badge is shown. Asserting earlier would race these loads.
        waitFor(() -> !home.gamesAdapter.getShowingShimmer() && !home.getResults().isEmpty()
                && home.tvWalletBalance.length() > 0 && !home.getWhatsappNumber().isEmpty()
                && !home.getShareLink().isEmpty() && home.tvNotificationBadge.getVisibility() == View.VISIBLE);
        return home;
    }

    /** The bound card of a market. */
    private static View card(HomeActivity home, String market) {
        // Matches the market by exact name, and the first match wins; a name not in the list fails
        // the test with the AssertionError below.
        List<Game> games = home.gamesAdapter.getGames();
        for (int i = 0; i < games.size(); i++) {
            if (!games.get(i).getGameName().equals(market)) continue;
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = home.gamesAdapter;
            // Creates and binds a fresh holder outside any layout pass, so each call returns a new
            // view that reflects the adapter's current data. After a refresh a test must call
            // card() again rather than reuse an old view.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(home.rvGames, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            return holder.itemView;
        }
        throw new AssertionError(market + " not listed");
    }

    private static Intent next(Activity a) {
        // Pops the next started intent from the shadow's queue. Each call consumes one launch, so
        // consecutive asserts read consecutive launches, and null means nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String nextClass(Activity a) {
        Intent i = next(a);
        // Reduces the launch to its target class name, or to null when nothing started, so one
        // assertEquals can check either case.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** A tap as BubbleBottomBar's items take it: down, then up. */
    private static void tapBottomItem(Activity a, int index) {
        // The item views sit in the second child of the bottom bar, and the index picks one of
        // them.
        ViewGroup items = (ViewGroup) ((ViewGroup) a.findViewById(R.id.bottomNavigation)).getChildAt(1);
        View item = items.getChildAt(index);
        // Both events carry the same down time t, which ties them into one gesture; the up comes
        // 50 ms after it.
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0));
    }

    private static boolean showsText(Dialog dialog, String wanted) {
        // True only when the dialog exists, is showing, and its window's view tree holds the
        // wanted text; a dismissed dialog never matches.
        return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), wanted);
    }

    private static boolean hasText(View v, String wanted) {
        // A depth-first search for a TextView whose whole text equals wanted. Partial text never
        // matches, so "₹1,500" must be an entire label.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(wanted)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), wanted)) return true;
            }
        }
        return false;
    }

    @Test
    public void homeShowsTheUserTheWalletAndTheMarkets() throws Exception {
        HomeActivity home = home();
        // The balance of 5000 is shown with a rupee sign, a thousands separator and two decimals.
        assertEquals("Welcome, Ravi Kumar!", home.tvWelcome.getText().toString());
        assertEquals(MOBILE, home.tvMobile.getText().toString());
        assertEquals("₹5,000.00", home.tvWalletBalance.getText().toString());

        // KALYAN has no result yet, so every digit of its summary is masked and its status reports
        // a running bet.
        View kalyan = card(home, "KALYAN");
        assertEquals("11:58 PM", text(kalyan, R.id.tvOpenTime));
        assertEquals("Close Bids : 11:59 PM", text(kalyan, R.id.tvCloseBidsLine));
        assertEquals("***-**-***", text(kalyan, R.id.tvResultSummary));
        assertEquals("Bet is Running", text(kalyan, R.id.tvStatus));

        View milan = card(home, "MILAN DAY");
        // MILAN DAY has a full result of open panna, jodi and close panna: 2+3+0=5 and 4+6+0=10,
        // whose last digit is 0, which gives jodi 50.
        assertEquals("230-50-460", text(milan, R.id.tvResultSummary));
        assertEquals("Closed For Today", text(milan, R.id.tvStatus));
    }

    @Test
    public void anOpenMarketOpensItsGameAClosedOneSaysSoAndTheChartOpens() throws Exception {
        HomeActivity home = home();
        View kalyan = card(home, "KALYAN");
        // The action button of an open market passes its id, name and both times to
        // GamePlayActivity.
        kalyan.findViewById(R.id.gameActionBtn).performClick();
        Intent play = next(home);
        assertEquals(GamePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("game_id", 0));
        assertEquals("KALYAN", play.getStringExtra("game_name"));
        assertEquals("11:58 PM", play.getStringExtra("open_time"));
        assertEquals("11:59 PM", play.getStringExtra("close_time"));
        // Read with a default of true, so assertFalse proves the extra was actually sent as false.
        assertFalse(play.getBooleanExtra("close_session_only", true));

        // A tap on a closed market's card starts nothing and only shows a toast.
        card(home, "MILAN DAY").performClick();
        assertNull(next(home));
        assertEquals("Betting is closed for today", ShadowToast.getTextOfLatestToast());

        kalyan.findViewById(R.id.btnGameChart).performClick();
        Intent chart = next(home);
        assertEquals(ChartActivity.class.getName(), chart.getComponent().getClassName());
        // The chart button passes the server's chart page for this market as chart_url.
        assertEquals("http://localhost:8080/chart/kalyan", chart.getStringExtra("chart_url"));
    }

    @Test
    public void pullToRefreshReloadsAndStopsTheSpinner() throws Exception {
        HomeActivity home = home();
        // The balance and the KALYAN open panna change only after the first load, so only a reload
        // can show them.
        StandInServer.shared().user(MOBILE).addProperty("balance", 7250.5);
        StandInServer.shared().declareResult("KALYAN", "128", null);

        // SwipeRefreshLayout has no getter for its listener, so the private field is read.
        // onRefresh is then called directly, as a pull would, after the spinner is set by hand.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        home.swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.swipeRefresh)).onRefresh();
        // Waits for both the spinner to stop and the new result to arrive; either condition alone
        // could pass before the other load finishes.
        waitFor(() -> !home.swipeRefresh.isRefreshing() && home.getResults().containsKey("KALYAN"));

        assertFalse(home.swipeRefresh.isRefreshing());
        assertEquals("₹7,250.50", home.tvWalletBalance.getText().toString());
        // Open panna 128 gives 1+2+8=11, whose last digit 1 is the open digit; the close side
        // stays masked.
        assertEquals("128-1-***", text(card(home, "KALYAN"), R.id.tvResultSummary));
    }

    @Test
    public void marketsLoadOnTheRetryAfterAFailedTry() throws Exception {
        // The games request fails first, and half a second later the shimmer must still show, so
        // the screen keeps waiting instead of showing an empty list.
        StandInServer.shared().fail("games");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Thread.sleep(500);
        assertTrue(home.gamesAdapter.getShowingShimmer());
        // Once the failure is cleared the list fills with no user action, which shows the screen
        // retries on its own.
        StandInServer.shared().reset();
        waitFor(() -> !home.gamesAdapter.getShowingShimmer());
        assertFalse(home.gamesAdapter.getGames().isEmpty());
    }

    @Test
    public void theBadgeCountsUnreadNotificationsAndTheBellOpensThem() throws Exception {
        HomeActivity home = home();
        assertEquals("3", home.tvNotificationBadge.getText().toString());

        // Ninety-seven more notifications on top of the three unread make 100, which is above what
        // the badge can show, so it caps at 99+. Pause and resume make the screen count again.
        for (int i = 0; i < 97; i++) StandInServer.shared().addNotification("Result", "Declared");
        controller.pause().resume();
        waitFor(() -> "99+".contentEquals(home.tvNotificationBadge.getText()));
        assertEquals("99+", home.tvNotificationBadge.getText().toString());

        // Marking 100 as the last seen id covers every notification here, so nothing is unread and
        // the badge is hidden rather than showing 0.
        home.prefManager.prefs.edit().putInt("last_seen_notification_id", 100).apply();
        controller.pause().resume();
        waitFor(() -> home.tvNotificationBadge.getVisibility() == View.GONE);
        assertEquals(View.GONE, home.tvNotificationBadge.getVisibility());

        home.notificationContainer.performClick();
        assertEquals(NotificationsActivity.class.getName(), nextClass(home));
    }

    @Test
    public void drawerItemsOpenTheirPagesShareAndLogout() throws Exception {
        HomeActivity home = home();
        // Insertion order keeps the drawer items in a fixed sequence, and each item's intent is
        // popped before the next item is clicked.
        Map<Integer, Class<?>> pages = new LinkedHashMap<>();
        pages.put(R.id.nav_funds, WalletActivity.class);
        pages.put(R.id.nav_passbook, PassbookActivity.class);
        pages.put(R.id.nav_change_mpin, ChangePasswordActivity.class);
        pages.put(R.id.nav_language, LanguageSelectActivity.class);
        pages.put(R.id.nav_charts, ChartsListActivity.class);
        pages.put(R.id.nav_game_rate, GameRatesActivity.class);
        pages.put(R.id.nav_notice, NoticeBoardActivity.class);
        pages.put(R.id.nav_notification, NotificationsActivity.class);
        pages.put(R.id.nav_settings, ProfileActivity.class);
        for (Map.Entry<Integer, Class<?>> page : pages.entrySet()) {
            home.navigationView.getMenu().performIdentifierAction(page.getKey(), 0);
            assertEquals(page.getValue().getName(), nextClass(home));
        }

        home.navigationView.getMenu().performIdentifierAction(R.id.nav_how_to_play, 0);
        // How to play opens a chat link rather than an activity, so only the URI is checked.
        assertTrue(next(home).getData().toString().startsWith("https://wa.me/919000012345"));

        home.navigationView.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // Share arrives wrapped in a chooser, so the shared text is read from the inner intent
        // under EXTRA_INTENT; it ends with the server's download link.
        Intent share = next(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost:8080/app.apk"));

        home.navigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Intent login = next(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout starts login with CLEAR_TASK, so back cannot return to home, and it removes the
        // saved mobile.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(new PrefManager(home).getMobile());
    }

    @Test
    public void bottomBarOpensBidsPassbookFundsAndChat() throws Exception {
        HomeActivity home = home();
        // Each tap must start exactly one intent, which the following assert consumes.
        tapBottomItem(home, 0);
        assertEquals(WinningActivity.class.getName(), nextClass(home));
        tapBottomItem(home, 1);
        assertEquals(PassbookActivity.class.getName(), nextClass(home));
        tapBottomItem(home, 3);
        assertEquals(WalletActivity.class.getName(), nextClass(home));
        tapBottomItem(home, 4);
        assertTrue(next(home).getData().toString().startsWith("https://wa.me/919000012345"));
    }

    @Test
    public void headerButtonsOpenFundsContactsAndTheOtherMarkets() throws Exception {
        HomeActivity home = home();
        home.btnAddMoney.performClick();
        Intent add = next(home);
        assertEquals(AddFundsActivity.class.getName(), add.getComponent().getClassName());
        // Read with a default of false, so true proves the flag was sent.
        assertTrue(add.getBooleanExtra("from_home", false));
        home.btnWithdraw.performClick();
        assertEquals(WithdrawFundsActivity.class.getName(), nextClass(home));
        home.btnWhatsapp.performClick();
        assertTrue(next(home).getData().toString().startsWith("https://wa.me/919000012345?text="));
        home.getBtnTelegram().performClick();
        assertEquals("https://t.me/xsi_support", next(home).getData().toString());
        // The jackpot button leads to the Gali Disawar hub.
        home.findViewById(R.id.btnMainStarline).performClick();
        assertEquals(MainStarlineActivity.class.getName(), nextClass(home));
        home.findViewById(R.id.btnMainJackpot).performClick();
        assertEquals(MainGaliDisawarActivity.class.getName(), nextClass(home));
    }

    @Test
    public void contactButtonsSayWhenTheServerHasNoContact() throws Exception {
        // The contacts are blanked before the activity starts, so its first load already sees
        // none. Only the shimmer is awaited, because home() would wait for a contact that never
        // comes.
        StandInServer.shared().contact().addProperty("whatsapp", "");
        StandInServer.shared().contact().addProperty("telegram", "");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> !home.gamesAdapter.getShowingShimmer());
        home.btnWhatsapp.performClick();
        assertEquals("WhatsApp support not available", ShadowToast.getTextOfLatestToast());
        home.getBtnTelegram().performClick();
        assertEquals("Telegram support not available", ShadowToast.getTextOfLatestToast());
        // Neither contact button started anything.
        assertNull(next(home));
    }

    @Test
    public void aWithdrawResultShowsItsDialogAndReloadsTheWallet() throws Exception {
        HomeActivity home = home();
        // The server balance changes first, so the reload the broadcast triggers shows ₹3,500.00.
        StandInServer.shared().user(MOBILE).addProperty("balance", 3500.0);
        // A withdraw update arrives as a broadcast to this package; the screen shows a success
        // dialog with the amount and reloads the wallet.
        home.sendBroadcast(new Intent("com.evremex.xsi.WITHDRAW_UPDATE").setPackage(home.getPackageName())
                .putExtra("type", "withdraw").putExtra("amount", "1500").putExtra("status", "success"));
        waitFor(() -> "₹3,500.00".contentEquals(home.tvWalletBalance.getText()));
        assertTrue(showsText(ShadowDialog.getLatestDialog(), "Withdrawal Successful!"));
        assertTrue(showsText(ShadowDialog.getLatestDialog(), "₹1,500"));
        assertEquals("₹3,500.00", home.tvWalletBalance.getText().toString());

        // The same update can also arrive as a new intent to the running activity, here as a
        // rejection, which shows the declined dialog.
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("withdraw_update", true)
                .putExtra("withdraw_status", "rejected").putExtra("withdraw_amount", "200"));
        assertTrue(showsText(ShadowDialog.getLatestDialog(), "Withdrawal Declined"));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        HomeActivity home = home();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(showsText(exit, "Leave the app?"));
        // Stay dismisses the dialog and keeps the activity; Leave below finishes it.
        exit.findViewById(R.id.btnExitStay).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExitLeave).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pagesShareTheBalanceBadgeDrawerAndBottomBar() throws Exception {
        // Another page that uses the same header, drawer and bottom bar. home() is not used for
        // it, so it polls its own balance, badge, contact and link loads.
        NoticeBoardActivity page = Robolectric.buildActivity(NoticeBoardActivity.class).setup().get();
        waitFor(() -> page.tvWalletBalance.length() > 0 && page.tvNotificationBadge.getVisibility() == View.VISIBLE
                && !page.getWhatsappNumber().isEmpty() && !page.getDownloadLink().isEmpty());
        assertEquals("₹5,000.00", page.tvWalletBalance.getText().toString());
        assertEquals("3", page.tvNotificationBadge.getText().toString());

        page.navigationView.getMenu().performIdentifierAction(R.id.nav_game_rate, 0);
        assertEquals(GameRatesActivity.class.getName(), nextClass(page));
        page.navigationView.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = next(page).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost:8080/app.apk"));
        tapBottomItem(page, 3);
        assertEquals(WalletActivity.class.getName(), nextClass(page));
        tapBottomItem(page, 4);
        assertTrue(next(page).getData().toString().startsWith("https://wa.me/919000012345"));
        page.notificationContainer.performClick();
        assertEquals(NotificationsActivity.class.getName(), nextClass(page));
    }
}
