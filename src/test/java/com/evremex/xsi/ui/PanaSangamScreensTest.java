/*
 * Runs Robolectric tests of the pana and sangam bid screens against StandInServer. Each screen is
 * opened by open() with the extras a game launch carries, for a user holding a balance of 5000.
 * Tests type into fields and click buttons through small helpers, and wait for toasts or list rows
 * with waitFor. Most tests end with submitted(), which clicks submit, waits for the screen to
 * close and checks the success toast and the server's new balance. lastRemark reads the newest
 * transaction the server recorded, so remark assertions check what was sent for the last bid.
 */
package com.evremex.xsi.ui;

import static com.evremex.xsi.ui.SplashActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.PrefManager;

import com.evremex.xsi.R;
import com.evremex.xsi.stub.StandInServer;
import com.google.gson.JsonArray;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The pana and sangam bid screens, opened with GamePlayActivity's extras, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class PanaSangamScreensTest {
    /**
     * The saved user's mobile, also the key for the server's user record and transaction list.
     */
    private static final String MOBILE = "9876543210";
    /**
     * Compared with a total's current text color; the screens switch the total to this when it
     * exceeds the balance.
     */
    private static final int RED = 0xFFF44336;

    /**
     * Robolectric starts each test with empty preferences, so the user is saved before every test;
     * StandInServer.shared() ensures the server is running before the screen's first request.
     */
    @Before
    public void user() {
        StandInServer.shared();
        new PrefManager(RuntimeEnvironment.getApplication()).saveUser(1, "Ravi Kumar", MOBILE, "5000");
    }

    /**
     * Undoes the balance and transaction changes a submitted bid makes, so every test again starts
     * from 5000.
     */
    @After
    public void seed() {
        StandInServer.shared().reset();
    }

    /** KALYAN is open until 11:58 PM (open) and 11:59 PM (close); MILAN DAY has closed both. */
    private static <T extends Activity> T open(Class<T> screen, boolean closedMarket, String type, int gtype) throws Exception {
        // closedMarket swaps in MILAN DAY with both times at 12:00 AM; otherwise KALYAN's late
        // times keep both sessions open.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra("game_id", 1);
        i.putExtra("game_name", closedMarket ? "MILAN DAY" : "KALYAN");
        i.putExtra("game_type", type);
        i.putExtra("gtype", gtype);
        i.putExtra("open_time", closedMarket ? "12:00 AM" : "11:58 PM");
        i.putExtra("close_time", closedMarket ? "12:00 AM" : "11:59 PM");
        i.putExtra("close_session_only", false);
        T activity = Robolectric.buildActivity(screen, i).setup().get();
        // Returns once the wallet shows the saved 5000, or at once if the screen closed itself, as
        // Half Sangam does for a closed market; if neither happens within waitFor's limit, the
        // caller's checks fail.
        waitFor(() -> activity.isFinishing() || "₹5000.00".equals(text(activity, R.id.tvWalletBalance)));
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Waits for the latest toast to carry this text, so a toast raised after a request or on a
     * later looper turn is still caught.
     */
    private static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The screen closes only after the bids are placed. The balance is read from the server's
     * record, e.g. 5000 − 110 = 4890 after eleven bids of 10.
     */
    private static void submitted(Activity a, String text, double balance) throws Exception {
        click(a, R.id.btnSubmit);
        waitFor(a::isFinishing);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(balance, StandInServer.shared().user(MOBILE).get("balance").getAsDouble(), 0.001);
    }

    /**
     * Unlike SplashActivityTest.row, this waits for the holder the recycler itself laid out, so
     * clicks reach the views the screen actually shows.
     */
    private static View row(Activity a, int list, int position) throws Exception {
        RecyclerView rv = a.findViewById(list);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The final element of the server's list for MOBILE is the most recently placed bid.
     */
    private static String lastRemark() {
        JsonArray t = StandInServer.shared().transactions(MOBILE);
        return t.get(t.size() - 1).getAsJsonObject().get("remark").getAsString();
    }

    @Test
    public void singlePanaBulkPlacesTheDigitsPanas() throws Exception {
        SinglePanaBulkActivity spb = open(SinglePanaBulkActivity.class, false, "Single Pana Bulk", 3);
        assertEquals("KALYAN SINGLE PANA BULK", text(spb, R.id.tvGameName));
        // Submitting with nothing selected is refused before anything is sent.
        click(spb, R.id.btnSubmit);
        toast("Please select at least one digit");
        click(spb, R.id.btnDigit1);
        click(spb, R.id.btnDigit2);
        // Digits 1 and 2 give 12 panas each, 24 in all; clearing empties both the label and
        // selectedPanas.
        assertEquals("24 Panas", text(spb, R.id.tvPanaCount));
        click(spb, R.id.btnClearSelection);
        assertEquals("None", text(spb, R.id.tvSelectedDigits));
        assertTrue(spb.selectedPanas.isEmpty());
        click(spb, R.id.btnDigit1);
        type(spb, R.id.etPoints, "10");
        // One digit's 12 panas at 10 points each give 12 × 10 = 120; removing one row leaves 110.
        assertEquals("12 Panas x ₹10 = ₹120", text(spb, R.id.tvTotalPreview));
        row(spb, R.id.rvPanas, 0).findViewById(R.id.btnRemove).performClick();
        assertEquals("110", text(spb, R.id.tvTotalPoints));
        click(spb, R.id.sessionPillContainer);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item id 2 of the session menu selects CLOSE, which is carried into the remark below.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        assertEquals("CLOSE", text(spb, R.id.tvSessionPill));
        submitted(spb, "11 bids placed successfully!", 4890);
        assertTrue(lastRemark().startsWith("Game KALYAN (Close) Single Panna"));
    }

    @Test
    public void doublePanaBulkRefusesATotalAboveTheBalance() throws Exception {
        DoublePanaBulkActivity dpb = open(DoublePanaBulkActivity.class, false, "Double Pana Bulk", 4);
        click(dpb, R.id.btnDigit1);
        // Digit 1 selects 9 double panas, and 677 is not one of them.
        assertEquals(9, dpb.selectedPanas.size());
        assertFalse(dpb.selectedPanas.contains("677"));
        type(dpb, R.id.etPoints, "600");
        // 600 points on 9 panas is 5400, above the 5000 balance, so the total turns RED and submit
        // is refused.
        assertEquals(RED, dpb.tvTotalPoints.getCurrentTextColor());
        click(dpb, R.id.btnSubmit);
        toast("Insufficient balance. Available: ₹5000.00");
        type(dpb, R.id.etPoints, "10");
        click(dpb, R.id.btnClearSelection);
        click(dpb, R.id.btnDigit6);
        // Digit 6 also gives 9 panas; at 10 points that is 90, leaving 4910.
        assertEquals("9 (Open)", text(dpb, R.id.tvPanaCount));
        submitted(dpb, "9 bids placed successfully!", 4910);
        assertTrue(lastRemark().startsWith("Game KALYAN (Open) Double Panna"));
    }

    @Test
    public void groupPanaPlacesTheTappedCell() throws Exception {
        GroupPanaActivity gp = open(GroupPanaActivity.class, false, "Group Pana", 3);
        // The grid starts on single panas, and switching to DP loads the 90 double panas; both are
        // compared as sets, so order does not matter.
        assertEquals(PannaActivity.singlePanas, new HashSet<>(gp.panas));
        click(gp, R.id.btnTypeDP);
        assertEquals("Showing 90 panas for Double Pana", text(gp, R.id.tvPanaInfo));
        assertEquals(PannaActivity.doublePanas, new HashSet<>(gp.panas));
        click(gp, R.id.btnSelectAll);
        assertEquals("90 selected", text(gp, R.id.tvSelectedCount));
        click(gp, R.id.btnClearAll);
        // After Clear All, tapping the first cell selects only it; its pana, 100, appears in the
        // remark.
        row(gp, R.id.rvPanaGrid, 0).performClick();
        assertEquals("1 selected", text(gp, R.id.tvSelectedCount));
        type(gp, R.id.etPoints, "5");
        click(gp, R.id.btnSubmit);
        // 5 is under the 10-point minimum; 20 is accepted and leaves 4980.
        toast("Minimum bid is ₹10");
        type(gp, R.id.etPoints, "20");
        submitted(gp, "1 bids placed successfully!", 4980);
        assertEquals("Game KALYAN (Open) Double Panna 100", lastRemark());
    }

    @Test
    public void pannaChecksThePanaAndPlacesTheList() throws Exception {
        PannaActivity panna = open(PannaActivity.class, false, "Double Panna", 4);
        type(panna, R.id.etPana, "123");
        type(panna, R.id.etPoints, "20");
        click(panna, R.id.btnAdd);
        // 123 has three different digits and is refused as a Double Pana; 12 fails the length
        // check; 112 is accepted.
        toast("'123' is not a valid Double Pana. Please select from suggestions.");
        type(panna, R.id.etPana, "12");
        click(panna, R.id.btnAdd);
        toast("Please enter valid 3-digit Pana");
        type(panna, R.id.etPana, "112");
        click(panna, R.id.btnAdd);
        // The list is polled until the bid appears before the next one is typed.
        waitFor(() -> panna.getBids().size() == 1);
        type(panna, R.id.etPana, "220");
        type(panna, R.id.etPoints, "30");
        click(panna, R.id.btnAdd);
        waitFor(() -> panna.getBids().size() == 2);
        // 20 + 30 = 50; deleting the first row, the 112 bid, leaves 30 for the 220 bid, so the
        // balance ends at 4970.
        assertEquals("50", text(panna, R.id.tvTotalPoints));
        row(panna, R.id.rvBids, 0).findViewById(R.id.ivDelete).performClick();
        assertEquals("30", text(panna, R.id.tvTotalPoints));
        submitted(panna, "1 bids placed successfully!", 4970);
        assertEquals("Game KALYAN (Open) Double Panna 220", lastRemark());
    }

    @Test
    public void pannaRefusesAClosedSession() throws Exception {
        PannaActivity panna = open(PannaActivity.class, true, "Single Panna", 3);
        type(panna, R.id.etPana, "128");
        type(panna, R.id.etPoints, "20");
        click(panna, R.id.btnAdd);
        // MILAN DAY's open time has passed, so adding is refused with the closing time from the
        // extras and no bid is kept.
        toast("Open session is closed! Closed at 12:00 AM");
        assertTrue(panna.getBids().isEmpty());
    }

    @Test
    public void spDpTpAddsADigitsPanasOfEachType() throws Exception {
        SPDPTPActivity s = open(SPDPTPActivity.class, false, "SP/DP/TP", 10);
        type(s, R.id.etDigit, "1");
        click(s, R.id.btnAdd);
        // Digit 1 adds 22 panas across the three types; the digit field is left empty, so the
        // second Add asks for a digit.
        toast("22 panas added for digit 1");
        click(s, R.id.btnAdd);
        toast("Please enter a digit (0-9)");
        type(s, R.id.etPoints, "10");
        // 22 panas × 10 = 220; removing one row leaves 21 bids worth 210, so the balance ends at
        // 4790.
        assertEquals("220", text(s, R.id.tvTotalPoints));
        row(s, R.id.rvPanas, 0).findViewById(R.id.btnRemove).performClick();
        assertEquals("21", text(s, R.id.tvTotalBids));
        submitted(s, "21 bids placed successfully!", 4790);
        assertEquals("Game KALYAN (Open) Triple Panna 777", lastRemark());
    }

    @Test
    public void halfSangamPlacesAnOpenAndACloseBid() throws Exception {
        HalfSangamActivity hs = open(HalfSangamActivity.class, false, "Half Sangam", 6);
        // A second screen with the same intent is created and destroyed at once, and its wallet
        // text is read before any balance could arrive.
        ActivityController<HalfSangamActivity> left = Robolectric.buildActivity(HalfSangamActivity.class, hs.getIntent()).create().destroy();
        String unset = text(left.get(), R.id.tvWalletBalance);
        click(hs, R.id.btnSubmit);
        toast("Please add at least one bid");
        type(hs, R.id.etOpenDigit, "5");
        type(hs, R.id.etClosePanna, "123");
        type(hs, R.id.etOpenPoints, "50");
        // The open bid is digit 5 with panna 123 for 50 points.
        click(hs, R.id.btnAddOpenBid);
        click(hs, R.id.sessionPillContainer);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        assertEquals("CLOSE", text(hs, R.id.tvSessionPill));
        // Choosing CLOSE reveals the close-session card used for the second bid.
        assertEquals(View.VISIBLE, hs.findViewById(R.id.cardCloseSession).getVisibility());
        type(hs, R.id.etOpenPanna, "456");
        type(hs, R.id.etCloseDigit, "");
        type(hs, R.id.etClosePoints, "30");
        click(hs, R.id.btnAddCloseBid);
        // An empty close digit is refused; 7 is accepted, and 50 + 30 = 80 points leaves 4920.
        toast("Enter a valid Close Digit (0-9)");
        type(hs, R.id.etCloseDigit, "7");
        click(hs, R.id.btnAddCloseBid);
        assertEquals("80", text(hs, R.id.tvTotalPoints));
        submitted(hs, "2 bids placed successfully!", 4920);
        JsonArray t = StandInServer.shared().transactions(MOBILE);
        // The open bid was placed first, so it is second to last in the server's list.
        assertEquals("Game KALYAN (Open) Half Sangam 5 123", t.get(t.size() - 2).getAsJsonObject().get("remark").getAsString());
        assertEquals("Game KALYAN (Close) Half Sangam 456 7", lastRemark());
        // The balance request of a screen left at once ends with it.
        assertEquals(unset, text(left.get(), R.id.tvWalletBalance));
    }

    @Test
    public void halfSangamClosesOnceTheOpenSessionIsOver() throws Exception {
        HalfSangamActivity hs = open(HalfSangamActivity.class, true, "Half Sangam", 6);
        // MILAN DAY's open session is over, so the screen ends itself with a toast instead of
        // taking bids; open() returns as soon as it is finishing.
        assertTrue(hs.isFinishing());
        assertEquals("Half Sangam betting is closed. Open session has ended.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullSangamPlacesBothPannas() throws Exception {
        FullSangamActivity fs = open(FullSangamActivity.class, false, "Full Sangam", 7);
        type(fs, R.id.etOpenPanna, "12");
        type(fs, R.id.etClosePanna, "456");
        type(fs, R.id.etPoints, "100");
        click(fs, R.id.btnAdd);
        // An open panna of 12 is refused for its length before the bid is added.
        toast("Panna must be 3 digits");
        type(fs, R.id.etOpenPanna, "123");
        type(fs, R.id.etPoints, "6000");
        click(fs, R.id.btnAdd);
        // A single 6000-point bid already exceeds the 5000 balance, so the total is RED and submit
        // is refused.
        assertEquals(RED, ((TextView) fs.findViewById(R.id.tvTotalPoints)).getCurrentTextColor());
        click(fs, R.id.btnSubmit);
        toast("Insufficient balance! Need ₹6000 but have ₹5000");
        type(fs, R.id.etOpenPanna, "111");
        type(fs, R.id.etClosePanna, "222");
        type(fs, R.id.etPoints, "10");
        click(fs, R.id.btnAdd);
        type(fs, R.id.etOpenPanna, "123");
        type(fs, R.id.etClosePanna, "456");
        type(fs, R.id.etPoints, "100");
        click(fs, R.id.btnAdd);
        // Deleting the first row, then the row under it, removes those two bids.
        View second = row(fs, R.id.rvBids, 1).findViewById(R.id.ivDelete);
        row(fs, R.id.rvBids, 0).findViewById(R.id.ivDelete).performClick();
        second.performClick();
        submitted(fs, "1 bids placed successfully!", 4900);
        assertEquals("Game KALYAN (Open) Full Sangam 123 456", lastRemark());
    }
}
