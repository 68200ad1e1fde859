/*
 * Runs the digit, jodi and motor bid screens end to end. Each test opens a screen with the extras
 * built by open, enters bids through its views, and reads the outcome from toasts, totals and the
 * server balance. A user with 5000 in the server wallet is logged in before each test, and the
 * server is reset afterwards. So every expected balance is 5000 minus that test's stake.
 */
package com.evremex.xsi.ui;

import static com.evremex.xsi.ui.SplashActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.PrefManager;

import com.evremex.xsi.R;
import com.evremex.xsi.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The digit, jodi and motor bid screens, opened with GamePlayActivity's extras, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DigitBidScreensTest {
    private static final String MOBILE = "9876543210";
    /**
     * This is the text colour the totals are expected to take when the points exceed the balance.
     */
    private static final int RED = 0xFFF44336;

    @Before
    public void user() {
        // shared() makes sure the server is running before any screen sends a request.
        StandInServer.shared();
        new PrefManager(RuntimeEnvironment.getApplication()).saveUser(1, "Ravi Kumar", MOBILE, "5000");
    }

    @After
    public void seed() {
        StandInServer.shared().reset();
    }

    /** KALYAN is open until 11:58 PM (open) and 11:59 PM (close); MILAN DAY has closed both. */
    private static <T extends android.app.Activity> T open(Class<T> screen, boolean closedMarket, String type, int gtype) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra("game_id", 1);
        i.putExtra("game_name", closedMarket ? "MILAN DAY" : "KALYAN");
        i.putExtra("game_type", type);
        i.putExtra("gtype", gtype);
        i.putExtra("open_time", closedMarket ? "12:00 AM" : "11:58 PM");
        i.putExtra("close_time", closedMarket ? "12:00 AM" : "11:59 PM");
        i.putExtra("close_session_only", false);
        T activity = Robolectric.buildActivity(screen, i).setup().get();
        // A screen may finish at once on a closed market, so the wait ends on either finishing or
        // the loaded wallet balance.
        waitFor(() -> activity.isFinishing()
                || "₹5000.00".equals(((android.widget.TextView) activity.findViewById(R.id.tvWalletBalance)).getText().toString()));
        return activity;
    }

    private static void toast(String text) throws Exception {
        // Polls until the latest toast is exactly this text. An earlier toast with the same text
        // that is still the latest would satisfy it straight away.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) throws Exception {
        // View holders only exist after a layout pass, so this waits until the holder at that
        // position is there.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static double balance() {
        // The balance is read from the server record rather than the screen, so it reflects only
        // what a successful submit charged.
        return StandInServer.shared().user(MOBILE).get("balance").getAsDouble();
    }

    @Test
    public void singleDigitPlacesTheAmountsInTheChosenSession() throws Exception {
        SingleDigitActivity sd = open(SingleDigitActivity.class, false, "Single Digit", 4);
        // The title joins the market name with the upper-cased game type, and the session starts
        // on OPEN.
        assertEquals("KALYAN SINGLE DIGIT", sd.tvGameName.getText().toString());
        assertEquals("OPEN", sd.tvSessionPill.getText().toString());
        sd.btnSubmit.performClick();
        toast("Enter amount for at least one digit");
        // 6000 on digit 3 exceeds the 5000 balance, so the total turns RED and submit is refused,
        // quoting the available amount.
        sd.etAmounts[3].setText("6000");
        assertEquals(RED, sd.tvTotalPoints.getCurrentTextColor());
        sd.btnSubmit.performClick();
        toast("Insufficient balance. Available: ₹5000.00");

        sd.sessionPillContainer.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item 2 is the close session, which is enabled because its close time has not passed
        // either.
        assertTrue(menu.getMenu().findItem(2).isEnabled());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        assertEquals("CLOSE", sd.tvSessionPill.getText().toString());
        // Replacing 6000 with 50 and adding 20 on digit 7 gives 2 bids and 50 + 20 = 70 points.
        // That is within the balance, so the colour returns to black.
        sd.etAmounts[3].setText("50");
        sd.etAmounts[7].setText("20");
        assertEquals("2", sd.tvTotalBids.getText().toString());
        assertEquals("70", sd.tvTotalPoints.getText().toString());
        assertEquals(0xFF000000, sd.tvTotalPoints.getCurrentTextColor());
        sd.btnSubmit.performClick();
        waitFor(sd::isFinishing);
        assertEquals("Bids placed successfully!", ShadowToast.getTextOfLatestToast());
        // The server charged exactly the 70 placed: 5000 - 70 = 4930.
        assertEquals(4930.0, balance(), 0.001);
    }

    @Test
    public void singleDigitRefusesAClosedSession() throws Exception {
        SingleDigitActivity sd = open(SingleDigitActivity.class, true, "Single Digit", 4);
        // With both times at 12:00 AM, the countdown is already at zero when the screen opens.
        assertEquals("00:00:00", sd.tvTimer.getText().toString());
        sd.etAmounts[1].setText("10");
        sd.btnSubmit.performClick();
        // Two toasts appear in order: the closed-session notice, then the instruction, which is
        // the latest. No money moves.
        assertTrue(ShadowToast.showedToast("Open session is closed! Closed at 12:00 AM"));
        assertEquals("Session closed. Clear amounts and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(5000.0, balance(), 0.001);
    }

    @Test
    public void singleDigitBulkPlacesEverySelectedDigit() throws Exception {
        SingleDigitBulkActivity bulk = open(SingleDigitBulkActivity.class, false, "Single Digit Bulk", 5);
        bulk.btnSubmit.performClick();
        toast("Please select at least one digit");
        // Two digits selected at 25 points each make 2 bids and 2 x 25 = 50 points, so the balance
        // ends at 4950.
        bulk.findViewById(R.id.btnDigit1).performClick();
        bulk.findViewById(R.id.btnDigit4).performClick();
        bulk.etPoints.setText("25");
        assertEquals("2", bulk.tvTotalBids.getText().toString());
        assertEquals("50", bulk.tvTotalPoints.getText().toString());
        bulk.btnSubmit.performClick();
        waitFor(bulk::isFinishing);
        assertEquals("Bids placed successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(4950.0, balance(), 0.001);
    }

    @Test
    public void jodiAddsDeletesAndPlacesOneBid() throws Exception {
        JodiActivity jodi = open(JodiActivity.class, false, "Jodi", 0);
        jodi.btnSubmit.performClick();
        toast("Please add at least one bid");
        // A single 7 is padded to 07, but 5 points is under the ₹10 minimum. So the first add
        // fails, and the list stays empty until 30 is entered.
        jodi.jodiInput.setText("7");
        jodi.pointsInput.setText("5");
        jodi.addButton.performClick();
        toast("Minimum bid is ₹10");
        jodi.pointsInput.setText("30");
        jodi.addButton.performClick();
        waitFor(() -> jodi.bids.size() == 1);
        jodi.jodiInput.setText("45");
        jodi.pointsInput.setText("20");
        jodi.addButton.performClick();
        waitFor(() -> jodi.bids.size() == 2);
        assertEquals("07", jodi.bids.get(0).jodi);
        // The two bids total 30 + 20 = 50. Deleting row 1 removes the 20-point bid on 45, leaving
        // 30 to place and a balance of 4970 afterwards.
        assertEquals("50", jodi.totalPointsView.getText().toString());
        row(jodi.bidsList, 1).itemView.findViewById(R.id.btnDelete).performClick();
        assertEquals("Bid removed", ShadowToast.getTextOfLatestToast());
        assertEquals("30", jodi.totalPointsView.getText().toString());
        jodi.btnSubmit.performClick();
        waitFor(jodi::isFinishing);
        assertEquals("Bids placed successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(4970.0, balance(), 0.001);

        // On a closed market the jodi screen finishes as soon as it opens, because jodi needs the
        // open session.
        JodiActivity closed = open(JodiActivity.class, true, "Jodi", 0);
        assertTrue(closed.isFinishing());
        assertEquals("Jodi betting requires Open session. Market is closed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jodiBulkCollectsJodisAndPlacesThemInOneBatch() throws Exception {
        JodiBulkActivity bulk = open(JodiBulkActivity.class, false, "Jodi Bulk", 0);
        // A two-digit entry is added as soon as it is typed. That is why 12 needs no add click,
        // while the single 5 does and becomes 05.
        bulk.etJodi.setText("12");
        bulk.etJodi.setText("5");
        bulk.btnAddJodi.performClick();
        // Typing 12 again is refused as a duplicate. 33 is then added as row 2 and removed,
        // leaving the list in entry order.
        bulk.etJodi.setText("12");
        assertEquals("Jodi 12 already added", ShadowToast.getTextOfLatestToast());
        bulk.etJodi.setText("33");
        row(bulk.rvJodis, 2).itemView.findViewById(R.id.btnRemove).performClick();
        assertEquals("[12, 05]", bulk.jodis.toString());
        bulk.etPoints.setText("10");
        assertEquals("2 Jodis x ₹10 = ₹20", bulk.tvTotalPreview.getText().toString());
        // Clear all empties the jodis but keeps the 10 points. So the re-entered 12 and 05 cost 2
        // x 10 = 20, leaving 4980.
        bulk.btnClearAll.performClick();
        bulk.btnSubmit.performClick();
        toast("Please add at least one Jodi");
        bulk.etJodi.setText("12");
        bulk.etJodi.setText("05");
        bulk.btnSubmit.performClick();
        waitFor(bulk::isFinishing);
        assertEquals("2 bids placed successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(4980.0, balance(), 0.001);

        // Unlike the single jodi screen, the closed bulk screen stays open and only refuses at
        // submit.
        JodiBulkActivity closed = open(JodiBulkActivity.class, true, "Jodi Bulk", 0);
        closed.etJodi.setText("12");
        closed.etPoints.setText("10");
        closed.btnSubmit.performClick();
        toast("Jodi betting is now closed!");
    }

    @Test
    public void groupJodiPlacesTheSelectedCells() throws Exception {
        GroupJodiActivity group = open(GroupJodiActivity.class, false, "Group Jodi", 13);
        group.btnSubmit.performClick();
        toast("Please select at least one Jodi");
        group.btnSelectAll.performClick();
        // Select all marks the whole 100-cell grid. Cells 1 and 12 are then picked by hand at 15
        // points each: 2 x 15 = 30.
        assertEquals("100 selected", group.tvSelectedCount.getText().toString());
        group.btnClearAll.performClick();
        row(group.rvJodiGrid, 1).itemView.performClick();
        row(group.rvJodiGrid, 12).itemView.performClick();
        group.etPoints.setText("15");
        assertEquals("2 Jodis x ₹15 = ₹30", group.tvTotalPreview.getText().toString());
        group.btnSubmit.performClick();
        waitFor(group::isFinishing);
        assertEquals("2 bids placed successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(4970.0, balance(), 0.001);
    }

    @Test
    public void spMotorTurnsDigitsIntoPanaBids() throws Exception {
        MotorActivity motor = open(MotorActivity.class, false, "SP Motor", 3);
        motor.btnSubmit.performClick();
        toast("Please add at least one bid");
        // The digits 1234 yield four pana chips, and each is clicked to select it for the add-all
        // button.
        motor.etDigits.setText("1234");
        assertEquals(4, motor.chipGroupPanas.getChildCount());
        for (int i = 0; i < 4; i++) motor.chipGroupPanas.getChildAt(i).performClick();
        assertEquals("ADD 4 PANAS", motor.btnAddAll.getText().toString());
        motor.btnAddAll.performClick();
        // Adding with no points is refused. With 10 points, all four panas become separate bids.
        toast("Please enter valid points");
        motor.etPoints.setText("10");
        motor.btnAddAll.performClick();
        assertEquals(4, motor.bids.size());
        row(motor.rvBids, 0).itemView.findViewById(R.id.btnDelete).performClick();
        // Deleting one of the four 10-point bids leaves 3 x 10 = 30, so the balance ends at 4970.
        assertEquals("30", motor.tvTotalPoints.getText().toString());
        motor.btnSubmit.performClick();
        waitFor(motor::isFinishing);
        assertEquals("Bids placed successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(4970.0, balance(), 0.001);
    }
}
