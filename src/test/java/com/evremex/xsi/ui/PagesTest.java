/*
 * Runs Robolectric tests of the notification, notice board, game rates and chart screens against
 * StandInServer. The server is started once per class and reset after each test, so changes such
 * as fail(...) or an edited notice do not carry over. Each test saves a logged-in user, builds a
 * screen, then polls with waitFor until the screen's asynchronous load shows before asserting on
 * its views. ratesPage holds the checks shared by the success and failure cases of the rates
 * screen. The chart test drives the WebView client by hand to follow loading, reveal and back
 * navigation.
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

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.PrefManager;

import com.evremex.xsi.R;
import com.evremex.xsi.stub.StandInServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    @Before
    public void loggedIn() {
        // Robolectric gives each test a fresh application and preferences, so the user must be
        // saved again before every test for the screens to treat it as logged in.
        new PrefManager(RuntimeEnvironment.getApplication()).saveUser(1, "Ravi Kumar", "9876543210", "5000");
    }

    @After
    public void resetServer() {
        StandInServer.shared().reset();
    }

    @Test
    public void notificationsListTheServersAndStoreTheNewestAsSeen() throws Exception {
        ActivityController<NotificationsActivity> controller = Robolectric.buildActivity(NotificationsActivity.class).setup();
        NotificationsActivity page = controller.get();
        RecyclerView rv = page.findViewById(R.id.rvNotifications);
        // Polls until both the list and the badge are visible, so the assertions below read loaded
        // data rather than the initial layout.
        waitFor(() -> rv.getVisibility() == View.VISIBLE && page.tvNotificationBadge.getVisibility() == View.VISIBLE);
        assertEquals("3", page.tvNotificationBadge.getText().toString());
        assertEquals(3, rv.getAdapter().getItemCount());
        // row binds a fresh holder, so position 0 is the newest notification in the adapter's
        // order; its unread marker shows because it had not been seen before this visit.
        View newest = row(rv, 0);
        assertEquals("Holiday", text(newest, R.id.tvTitle));
        assertEquals("Markets stay closed on Sunday.", text(newest, R.id.tvMessage));
        assertEquals("2024-01-17 09:00", text(newest, R.id.tvTime));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.unreadIndicator).getVisibility());
        // Opening the list stores the highest id under this key, 3 for the three notifications;
        // the badge is then counted against it, which is why it disappears on resume.
        assertEquals(3, new PrefManager(page).prefs.getInt("last_seen_notification_id", 0));

        // Coming back to a page asks for the badge again: everything is seen now.
        controller.pause().resume();
        waitFor(() -> page.tvNotificationBadge.getVisibility() == View.GONE);
        assertEquals(View.GONE, page.tvNotificationBadge.getVisibility());
    }

    @Test
    public void noticeBoardShowsTheServersNoticeOrTheEmptyView() throws Exception {
        NoticeBoardActivity page = Robolectric.buildActivity(NoticeBoardActivity.class).setup().get();
        waitFor(() -> page.noticeCard.getVisibility() == View.VISIBLE);
        assertEquals("Welcome! Deposits are credited instantly. Withdrawals are paid within 24 hours.",
                page.tvNoticeContent.getText().toString());

        // A notice of only a space counts as no notice: refreshData fetches again and the screen
        // swaps the card for the empty view.
        StandInServer.shared().contact().addProperty("noticeBoard", " ");
        page.refreshData();
        waitFor(() -> page.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.emptyView.getVisibility());
        assertEquals(View.GONE, page.noticeCard.getVisibility());
    }

    /**
     * Opens the rates screen and checks what both rates tests expect: seven rows and the derived
     * totals, with the first row's bet of 10 and win of 95 shown as 9.5x (95 / 10).
     */
    private static GameRatesActivity ratesPage() throws InterruptedException {
        GameRatesActivity page = Robolectric.buildActivity(GameRatesActivity.class).setup().get();
        ViewGroup rates = page.findViewById(R.id.ratesContainer);
        waitFor(() -> rates.getChildCount() > 0);
        assertEquals(7, rates.getChildCount());
        assertEquals("7", text(page.getWindow().getDecorView(), R.id.tvTotalGames));
        assertEquals("₹1L", text(page.getWindow().getDecorView(), R.id.tvMaxWin));
        assertEquals("1:10000", text(page.getWindow().getDecorView(), R.id.tvBestReturn));
        View first = rates.getChildAt(0);
        assertEquals("Single Digit", text(first, R.id.tvGameName));
        assertEquals("₹10", text(first, R.id.tvBetAmount));
        assertEquals("₹95", text(first, R.id.tvWinAmount));
        assertEquals("9.5x", text(first, R.id.tvMultiplier));
        return page;
    }

    @Test
    public void gameRatesShowTheServersRatesWithTheirStats() throws Exception {
        ratesPage();
        // A successful load leaves no toast behind.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void gameRatesFallBackToTheDefaultsWhenTheServerFails() throws Exception {
        // Makes the game_rates request fail; the screen then shows the same seven rates from its
        // own defaults, and only the toast tells the two cases apart.
        StandInServer.shared().fail("game_rates");
        ratesPage();
        assertEquals("Failed to load game rates", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chartsOpenTheMarketsChartAndRevealItWhenLoaded() throws Exception {
        ChartsListActivity list = Robolectric.buildActivity(ChartsListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rvCharts);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(3, rv.getAdapter().getItemCount());

        // Row 1 has no chart, so clicking it shows a toast and starts nothing, unlike row 0 below.
        View noChart = row(rv, 1);
        assertEquals("MILAN DAY", text(noChart, R.id.tvGameName));
        noChart.performClick();
        assertEquals(list.getString(R.string.chart_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        row(rv, 0).performClick();
        // getNextStartedActivity consumes the recorded intent, which is then used to build
        // ChartActivity as if the list had launched it.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), open.getComponent().getClassName());
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, open).setup().get();
        assertEquals("KALYAN Panel Chart", chart.titleView.getText().toString());
        ShadowWebView web = shadowOf(chart.webView);
        assertEquals("http://localhost:8080/chart/kalyan", web.getLastLoadedUrl());

        // The WebView engine's calls: loading shows the progress, the loaded page is revealed.
        web.getWebViewClient().onPageStarted(chart.webView, web.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, chart.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, chart.webView.getVisibility());
        web.getWebViewClient().onPageFinished(chart.webView, web.getLastLoadedUrl());
        // Answers the script the page ran after finishing; only after that, and after the main
        // looper advances 150 ms, is the progress bar hidden and the WebView shown.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"done\"");
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, chart.progressBar.getVisibility());
        assertEquals(View.VISIBLE, chart.webView.getVisibility());

        // Back steps through the page's history first, then leaves.
        web.setCanGoBack(true);
        chart.backButton.performClick();
        // With history available the button calls goBack once and keeps the screen open.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(chart.isFinishing());
        web.setCanGoBack(false);
        chart.backButton.performClick();
        assertTrue(chart.isFinishing());
    }
}
