/*
 * Each test saves a logged-in user, builds one screen either from an Intent of market extras or
 * from its default intent, and then checks what the screen shows and the intents its taps start.
 * Bids are posted straight to the server over HTTP, so My Bids has data without going through any
 * bid screen. After every test the default time zone, which the Gali test changes, is restored and
 * the server is reset, so bids, declared results and forced failures never carry over.
 */
package com.evremex.xsi.ui;

import static com.evremex.xsi.ui.SplashActivityTest.row;
import static com.evremex.xsi.ui.SplashActivityTest.text;
import static com.evremex.xsi.ui.SplashActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.utils.PrefManager;

import com.evremex.xsi.R;
import com.evremex.xsi.stub.StandInServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Game-type menu, Starline, Gali Disawar and My Bids against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MarketsTest {
    private static final String MOBILE = "9876543210";
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void user() {
        // shared() runs before the user is saved, so the server exists before any activity sends a
        // request.
        StandInServer.shared();
        new PrefManager(RuntimeEnvironment.getApplication()).saveUser(1, "Ravi Kumar", MOBILE, "5000");
    }

    @After
    public void seed() {
        // The zone is restored first, so no later test inherits the India zone.
        TimeZone.setDefault(zone);
        StandInServer.shared().reset();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static GamePlayActivity menu(Intent extras) {
        // The given extras are copied onto an explicit intent for GamePlayActivity; this also
        // replays an intent that a hub started.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GamePlayActivity.class).putExtras(extras);
        return Robolectric.buildActivity(GamePlayActivity.class, i).setup().get();
    }

    private static Intent market(String name, String open, String close) {
        // game_id is always 1 here; only the name and the two times vary.
        return new Intent().putExtra("game_id", 1).putExtra("game_name", name)
                .putExtra("open_time", open).putExtra("close_time", close);
    }

    /** Posts a bid to the stand-in as a bid screen would. */
    private static void bid(String game, String session, String digitKey, String digit) throws Exception {
        // setDoOutput makes HttpURLConnection send the body as a POST to bids/place.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.shared().baseUrl() + "bids/place").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // JSON built by hand with amount 10 and game type 1. The digit field's name is a
        // parameter, so one helper serves any session, and values go in unescaped, so they must
        // not contain quotes.
        String body = "{\"mobile\":\"" + MOBILE + "\",\"game_name\":\"" + game + "\",\"game_type\":\"1\",\"amount\":\"10\","
                + "\"session\":\"" + session + "\",\"" + digitKey + "\":\"" + digit + "\"}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the reply; any status other than 200
        // fails the test.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void gameTypeMenuOpensEachBidScreenWithItsCodeShowsBalanceAndBadge() throws Exception {
        GamePlayActivity play = menu(market("KALYAN", "11:58 PM", "11:59 PM"));
        assertEquals("KALYAN", text(play.getWindow().getDecorView(), R.id.tvToolbarTitle));
        // Each row pairs a menu button with the screen it must start and the gtype it must pass.
        // Buttons sharing PannaActivity or MotorActivity differ only by code: single, double and
        // triple panna send 3, 4 and 5.
        Object[][] cards = {
                {R.id.btnSingleDigit, SingleDigitActivity.class, 1}, {R.id.btnSingleDigitBulk, SingleDigitBulkActivity.class, 1},
                {R.id.btnJodi, JodiActivity.class, 2}, {R.id.btnJodiBulk, JodiBulkActivity.class, 2},
                {R.id.btnSinglePanna, PannaActivity.class, 3}, {R.id.btnSinglePannaBulk, SinglePanaBulkActivity.class, 3},
                {R.id.btnDoublePanna, PannaActivity.class, 4}, {R.id.btnDoublePannaBulk, DoublePanaBulkActivity.class, 4},
                {R.id.btnTriplePanna, PannaActivity.class, 5}, {R.id.btnSPDPTP, SPDPTPActivity.class, 10},
                {R.id.btnSPMotor, MotorActivity.class, 3}, {R.id.btnDPMotor, MotorActivity.class, 4},
                {R.id.btnHalfSangam, HalfSangamActivity.class, 11}, {R.id.btnFullSangam, FullSangamActivity.class, 7},
                {R.id.btnGroupJodi, GroupJodiActivity.class, 2}, {R.id.btnGroupPana, GroupPanaActivity.class, 3}};
        for (Object[] card : cards) {
            play.findViewById((Integer) card[0]).performClick();
            Intent open = next(play);
            assertEquals(((Class<?>) card[1]).getName(), open.getComponent().getClassName());
            assertEquals(card[2], open.getIntExtra("gtype", -1));
            assertEquals("KALYAN", open.getStringExtra("game_name"));
            assertEquals("11:58 PM", open.getStringExtra("open_time"));
        }

        View root = play.getWindow().getDecorView();
        // Balance and badge load after the menu appears, so both are awaited.
        waitFor(() -> "₹5,000.00".equals(text(root, R.id.tvWalletBalance)) && play.tvNotificationBadge.getVisibility() == View.VISIBLE);
        assertEquals("₹5,000.00", text(root, R.id.tvWalletBalance));
        assertEquals("3", play.tvNotificationBadge.getText().toString());

        // Back starts home with CLEAR_TOP instead of only finishing.
        play.onBackPressed();
        Intent home = next(play);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void closeSessionOnlyDimsAndRefusesTheOpenSessionGames() {
        // With close_session_only set, Jodi is dimmed to 0.4 alpha and refuses with a toast, while
        // SP Motor still opens and passes the flag on.
        GamePlayActivity play = menu(market("KALYAN", "11:58 PM", "11:59 PM").putExtra("close_session_only", true));
        View jodi = play.findViewById(R.id.btnJodi);
        assertEquals(0.4f, jodi.getAlpha(), 0.001f);
        jodi.performClick();
        assertEquals("Jodi is closed for KALYAN", ShadowToast.getTextOfLatestToast());
        assertNull(next(play));
        play.findViewById(R.id.btnSPMotor).performClick();
        assertTrue(next(play).getBooleanExtra("close_session_only", false));
    }

    @Test
    public void starlineListsSlotsAndRatesAndOpensTheMenuAsStarline() throws Exception {
        MainStarlineActivity hub = Robolectric.buildActivity(MainStarlineActivity.class).setup().get();
        RecyclerView rv = hub.findViewById(R.id.rvStarlineGames);
        // Two slots are seeded, so a count of 2 means the load has been bound.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        View root = hub.getWindow().getDecorView();
        assertEquals("10-95", text(root, R.id.tvRateSingleDigit));
        assertEquals("10-1400", text(root, R.id.tvRateSinglePana));
        assertEquals("10-7000", text(root, R.id.tvRateTriplePana));
        // Row 1 is closed, so its play button starts nothing. Row 0 is open, and its intent
        // carries game_id 4 and is_starline.
        View closed = row(rv, 1);
        assertEquals("Starline 12:00 AM", text(closed, R.id.tvGameName));
        assertEquals("Closed", text(closed, R.id.tvSlotStatus));
        closed.findViewById(R.id.btnPlayGame).performClick();
        assertNull(next(hub));

        View open = row(rv, 0);
        assertEquals("11:59 PM", text(open, R.id.tvStarlineTime));
        assertEquals("Open", text(open, R.id.tvSlotStatus));
        open.findViewById(R.id.btnPlayGame).performClick();
        Intent game = next(hub);
        assertEquals(4, game.getIntExtra("game_id", 0));
        assertTrue(game.getBooleanExtra("is_starline", false));

        // Replayed into the menu, the Starline intent hides Jodi and Full Sangam, and single panna
        // is forced to the open session.
        GamePlayActivity play = menu(game);
        assertEquals(View.GONE, play.findViewById(R.id.btnJodi).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.btnFullSangam).getVisibility());
        play.findViewById(R.id.btnSinglePanna).performClick();
        assertTrue(next(play).getBooleanExtra("force_open_session_only", false));

        hub.findViewById(R.id.btnStarlineBidHistory).performClick();
        // The bid history button opens My Bids at its Starline bid section.
        assertEquals("STARLINE_BID", next(hub).getStringExtra("extra_initial_section"));
    }

    @Test
    public void galiDisawarShowsResultsRefreshesAndOpensMenuAndHistories() throws Exception {
        // The screen asks for today and yesterday in India's time, as the stand-in dates its seed.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Reset again after the zone switch, so the seed is rebuilt under the new default zone.
        StandInServer.shared().reset();
        // A first screen is created and destroyed at once, and its adapter is kept; after the real
        // screen loads, the kept adapter must still hold its placeholder rows.
        ActivityController<MainGaliDisawarActivity> left = Robolectric.buildActivity(MainGaliDisawarActivity.class).create().destroy();
        RecyclerView.Adapter<?> unloaded = ((RecyclerView) left.get().findViewById(R.id.rvGaliGames)).getAdapter();
        // The number of placeholder rows shown before any data arrives.
        int skeletons = unloaded.getItemCount();
        MainGaliDisawarActivity hub = Robolectric.buildActivity(MainGaliDisawarActivity.class).setup().get();
        RecyclerView rv = hub.findViewById(R.id.rvGaliGames);
        SwipeRefreshLayout swipe = hub.findViewById(R.id.swipeRefreshGali);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // The load of a screen left at once ends with it: its skeleton rows stay.
        assertEquals(skeletons, unloaded.getItemCount());
        View root = hub.getWindow().getDecorView();
        assertEquals("10-950", text(root, R.id.tvRateJodi));
        assertEquals("10-950", text(root, R.id.tvRateJodiBulk));
        // Row 0 shows yesterday's 47 and masks today's result as ** while the slot is open.
        View gali = row(rv, 0);
        assertEquals("GALI", text(gali, R.id.tvGameName));
        assertEquals("47", text(gali, R.id.tvSlotResultYesterday));
        assertEquals("**", text(gali, R.id.tvSlotResultToday));
        assertEquals("Open", text(gali, R.id.tvSlotStatus));
        assertEquals("Closed", text(row(rv, 1), R.id.tvSlotStatus));

        // Today's result declared: a pull reloads the list and the slot closes.
        StandInServer.shared().declareResult("GALI", "130", "250");
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertFalse(swipe.isRefreshing());
        View declared = row(rv, 0);
        assertEquals("47", text(declared, R.id.tvSlotResultToday));
        assertEquals("Closed", text(declared, R.id.tvSlotStatus));
        // Reset so the taps below work against the seed again.
        StandInServer.shared().reset();

        gali.findViewById(R.id.btnPlayGame).performClick();
        Intent game = next(hub);
        assertTrue(game.getBooleanExtra("is_gali_disawar", false));
        // In Gali Disawar mode the menu hides the panna games. Its single digit bulk button opens
        // SingleDigitActivity as Right Digit with gtype 9, restricted to the close session.
        GamePlayActivity play = menu(game);
        assertEquals(View.GONE, play.findViewById(R.id.btnSinglePanna).getVisibility());
        play.findViewById(R.id.btnSingleDigitBulk).performClick();
        Intent right = next(play);
        assertEquals(SingleDigitActivity.class.getName(), right.getComponent().getClassName());
        assertEquals("Right Digit", right.getStringExtra("game_type"));
        assertEquals(9, right.getIntExtra("gtype", 0));
        assertTrue(right.getBooleanExtra("force_close_session_only", false));

        hub.findViewById(R.id.btnGaliResultHistory).performClick();
        // The two history buttons open My Bids at the Gali win section and the Gali bid section.
        assertEquals("GALI_DISAWAR_WIN", next(hub).getStringExtra("extra_initial_section"));
        hub.findViewById(R.id.btnGaliBidHistory).performClick();
        assertEquals("GALI_DISAWAR_BID", next(hub).getStringExtra("extra_initial_section"));
    }

    @Test
    public void myBidsShowsTheDaysBidsAndWinsPerMarket() throws Exception {
        // Three bids are placed for the day. Only KALYAN gets a result: open panna 140 gives
        // 1+4+0=5, which matches the bid on 5.
        bid("KALYAN", "open", "open_digit", "5");
        bid("Starline 11:59 PM", "open", "open_digit", "3");
        bid("GALI", "open", "open_digit", "47");
        StandInServer.shared().declareResult("KALYAN", "140", null);

        WinningActivity page = Robolectric.buildActivity(WinningActivity.class).setup().get();
        page.findViewById(R.id.cardMainBids).performClick();
        RecyclerView rv = page.findViewById(R.id.rvSection);
        waitFor(() -> rv.getAdapter() != null && !page.getSwipeRefresh().isRefreshing());
        // The main bids section lists only KALYAN; the Starline and Gali bids belong to their own
        // sections.
        assertEquals(1, rv.getAdapter().getItemCount());
        View won = row(rv, 0);
        assertEquals("KALYAN", text(won, R.id.tvRowGame));
        assertEquals("Won", text(won, R.id.tvRowStatus));
        // A stake of 10 at the 10-95 single digit rate pays ₹95.00.
        assertEquals("Won ₹95.00", text(won, R.id.tvRowWinning));
        assertEquals("Digits: 5", text(won, R.id.tvRowDigits));

        page.tabLost.performClick();
        // The Lost tab is empty, because the only main bid won.
        assertEquals(0, rv.getAdapter().getItemCount());
        page.findViewById(R.id.btnSectionBack).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.winningHub).getVisibility());

        page.findViewById(R.id.cardStarlineBids).performClick();
        RecyclerView starline = page.findViewById(R.id.rvSection);
        waitFor(() -> starline.getAdapter() != null);
        // The Starline bid has no result, so it still reads Bid Placed.
        assertEquals("Bid Placed", text(row(starline, 0), R.id.tvRowStatus));

        // extra_initial_section opens the page directly at the Gali win section, which stays empty
        // until a result is declared.
        Intent gali = new Intent(RuntimeEnvironment.getApplication(), WinningActivity.class).putExtra("extra_initial_section", "GALI_DISAWAR_WIN");
        WinningActivity wins = Robolectric.buildActivity(WinningActivity.class, gali).setup().get();
        RecyclerView winList = wins.findViewById(R.id.rvSection);
        waitFor(() -> winList.getAdapter() != null && !wins.getSwipeRefresh().isRefreshing());
        assertEquals(0, winList.getAdapter().getItemCount());
        // Panna 130 and 250 give 47, matching the Gali bid, and refreshData reloads the list
        // without recreating the page.
        StandInServer.shared().declareResult("GALI", "130", "250");
        wins.refreshData();
        waitFor(() -> winList.getAdapter().getItemCount() == 1);
        assertEquals("Won", text(row(winList, 0), R.id.tvRowStatus));
    }

    @Test
    public void myBidsReportsAFailedRequestAndStopsRefreshing() throws Exception {
        // A failed history request must end in a toast naming the failure and a stopped spinner,
        // so the page never keeps spinning after an error.
        StandInServer.shared().fail("bids/history");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WinningActivity.class).putExtra("extra_initial_section", "GALI_DISAWAR_BID");
        WinningActivity page = Robolectric.buildActivity(WinningActivity.class, i).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bid history failed"));
        assertFalse(page.getSwipeRefresh().isRefreshing());
    }
}
