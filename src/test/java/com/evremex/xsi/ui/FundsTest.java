/*
 * Checks the wallet and funds screens against StandInServer: balances, UPI deposits, withdrawals,
 * bank details, and the history and passbook lists. The server starts once per class, a user is
 * logged in before each test, and the server is reset after it. So every test starts from the same
 * 5000 balance and the same seeded records. balance reads the server record directly, and
 * dialogTitled waits for a result dialog by its title. row, text and waitFor come from
 * SplashActivityTest.
 */
package com.evremex.xsi.ui;

import static com.evremex.xsi.ui.SplashActivityTest.row;
import static com.evremex.xsi.ui.SplashActivityTest.text;
import static com.evremex.xsi.ui.SplashActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.PrefManager;

import com.evremex.xsi.R;
import com.evremex.xsi.stub.StandInServer;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FundsTest {
    private static final String MOBILE = "9876543210";

    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    @Before
    public void loggedIn() {
        new PrefManager(RuntimeEnvironment.getApplication()).saveUser(1, "Ravi Kumar", MOBILE, "5000");
    }

    @After
    public void resetServer() {
        StandInServer.shared().reset();
    }

    private static double balance() {
        return StandInServer.shared().user(MOBILE).get("balance").getAsDouble();
    }

    private static Dialog dialogTitled(String title) throws InterruptedException {
        // The wait needs the latest dialog to be showing with this title in tvResultTitle, so an
        // older dialog with another title never matches.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvResultTitle)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, text(dialog.getWindow().getDecorView(), R.id.tvResultTitle));
        return dialog;
    }

    @Test
    public void walletShowsBalanceAndCardsOpenTheFundsPages() throws Exception {
        // A wallet page left at once drops its requests with it.
        ActivityController<WalletActivity> left = Robolectric.buildActivity(WalletActivity.class).create().destroy();
        // The balance text and getWhatsappNumber's value are captured right after destroy, before
        // any reply could arrive.
        String unset = left.get().tvWalletBalance.getText().toString();
        String number = left.get().getWhatsappNumber();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The wallet formats the amount with grouping, ₹5,000.00, unlike the ₹5000.00 shown by the
        // bid screens.
        waitFor(() -> wallet.tvWalletBalance.getText().toString().equals("₹5,000.00"));
        assertEquals("₹5,000.00", wallet.tvWalletBalance.getText().toString());
        int[] cards = {R.id.cardAddFunds, R.id.cardWithdrawFunds, R.id.cardAddHistory, R.id.cardWithdrawHistory,
                R.id.cardBankDetails, R.id.cardBankChangeHistory};
        // Drains the activities started during setup, so each later poll returns only what the
        // card just opened.
        while (shadowOf(wallet).getNextStartedActivity() != null) { }
        List<String> opened = new ArrayList<>();
        for (int card : cards) {
            wallet.findViewById(card).performClick();
            opened.add(shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(List.of(AddFundsActivity.class.getName(), WithdrawFundsActivity.class.getName(),
                AddFundsHistoryActivity.class.getName(), WithdrawHistoryActivity.class.getName(),
                BankDetailsActivity.class.getName(), BankChangeHistoryActivity.class.getName()), opened);
        // This comparison comes after the second page has loaded, by which time any reply to the
        // first page's requests would have landed.
        assertEquals(unset, left.get().tvWalletBalance.getText().toString());
        assertEquals(number, left.get().getWhatsappNumber());
    }

    private AddFundsActivity addFundsReadyToPay(String amount) throws InterruptedException {
        AddFundsActivity page = Robolectric.buildActivity(AddFundsActivity.class).setup().get();
        // The UPI id arrives from the server, so a non-empty value shows the page has loaded.
        waitFor(() -> !page.getUpiId().isEmpty());
        assertEquals("xsi.pay@upi", page.getUpiId());
        ((TextView) page.findViewById(R.id.etAmount)).setText(amount);
        page.findViewById(R.id.upiPhonePe).performClick();
        // Picking the option stores its code in selectedUpiCode, and the payment intent later
        // targets the matching package.
        assertEquals("phonepe", page.selectedUpiCode);
        return page;
    }

    @Test
    public void addFundsPaysByUpiAndRecordsTheDeposit() throws Exception {
        AddFundsActivity page = addFundsReadyToPay("500");
        // The live deposits feed runs from the name list.
        waitFor(() -> page.notificationsContainer.getChildCount() > 0);
        assertTrue(page.notificationsContainer.getChildCount() > 0);
        ComponentName phonePe = new ComponentName("com.phonepe.app", "com.phonepe.app.PayActivity");
        ShadowPackageManager pm = shadowOf(page.getPackageManager());
        // Registering an activity with an ACTION_VIEW filter for the upi scheme lets the intent
        // resolve. Without it the page reports that no UPI app was found, as the next test shows.
        pm.addActivityIfNotPresent(phonePe);
        IntentFilter upi = new IntentFilter(Intent.ACTION_VIEW);
        upi.addCategory(Intent.CATEGORY_DEFAULT);
        upi.addDataScheme("upi");
        pm.addIntentFilterForActivity(phonePe, upi);

        page.findViewById(R.id.btnSubmitAddFunds).performClick();
        // The payment is started for a result. Peeking first leaves it in place for the read on
        // the next line.
        waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.phonepe.app", pay.getPackage());
        assertTrue(pay.getDataString(), pay.getDataString().startsWith("upi://pay?pa=xsi.pay@upi"));
        assertTrue(pay.getDataString().contains("&am=500&"));

        // receiveResult delivers the payment app's reply to onActivityResult. A SUCCESS status
        // with response code 00 credits 5000 + 500 = 5500 on the server.
        shadowOf(page).receiveResult(pay, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=UPI42&responseCode=00&Status=SUCCESS"));
        waitFor(() -> balance() == 5500.0);
        assertEquals(5500.0, balance(), 0.001);
        waitFor(() -> "Payment successful! Balance updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Payment successful! Balance updated.", ShadowToast.getTextOfLatestToast());

        // Leaving the page stops its live count.
        ActivityController<AddFundsActivity> left = Robolectric.buildActivity(AddFundsActivity.class).setup();
        left.destroy();
        // The text is cleared after destroy, so any later write would have to come from a timer
        // still running. Idling 15 seconds of looper time gives such a timer the chance to fire.
        left.get().tvLiveCount.setText("");
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals("", left.get().tvLiveCount.getText().toString());
    }

    @Test
    public void addFundsWithoutUpiAppOrCancelledPaymentSaysSo() throws Exception {
        AddFundsActivity page = addFundsReadyToPay("50");
        page.findViewById(R.id.btnSubmitAddFunds).performClick();
        // 50 is under the ₹100 minimum deposit. showedToast is used because later toasts may have
        // followed this one.
        waitFor(() -> ShadowToast.showedToast("Minimum deposit is ₹100"));
        assertTrue(ShadowToast.showedToast("Minimum deposit is ₹100"));

        ((TextView) page.findViewById(R.id.etAmount)).setText("200");
        // 200 passes the minimum, but no activity is registered for the upi scheme in this test,
        // so no app can take the intent.
        page.findViewById(R.id.btnSubmitAddFunds).performClick();
        waitFor(() -> ShadowToast.showedToast("No UPI app found"));
        assertTrue(ShadowToast.showedToast("No UPI app found"));

        // onActivityResult is called directly, because no payment intent was ever started in this
        // test.
        page.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        waitFor(() -> "Payment cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
        // A FAILURE status ends in the pending message, and the balance stays at 5000.
        page.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=UPI43&responseCode=U69&Status=FAILURE"));
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Payment pending"));
        assertEquals("Payment pending. Check your history before paying again.", ShadowToast.getTextOfLatestToast());
        assertEquals(5000.0, balance(), 0.001);
    }

    private WithdrawFundsActivity withdrawPage() throws InterruptedException {
        WithdrawFundsActivity page = Robolectric.buildActivity(WithdrawFundsActivity.class).setup().get();
        // The page counts as loaded once both the bank-based payment details and the minimum
        // withdrawal are filled in.
        waitFor(() -> page.etPaymentDetails.getText().length() > 0 && text(page.getRootView(), R.id.tvMinWithdraw).length() > 0);
        return page;
    }

    private static void submit(WithdrawFundsActivity page, String amount) {
        ((TextView) page.findViewById(R.id.etWithdrawAmount)).setText(amount);
        page.findViewById(R.id.btnSubmitWithdraw).performClick();
    }

    @Test
    public void withdrawSendsTheRequestToTheSavedBankAccount() throws Exception {
        WithdrawFundsActivity page = withdrawPage();
        View root = page.getRootView();
        assertEquals("Ravi Kumar | State Bank of India | A/C: 123456789012 | IFSC: SBIN0001234", text(root, R.id.tvBankDetails));
        // These limits and the 00:00 - 23:59 window come from the reset server settings.
        assertEquals("₹500", text(root, R.id.tvMinWithdraw));
        assertEquals("₹50,000", text(root, R.id.tvMaxWithdraw));
        assertEquals("00:00 - 23:59", text(root, R.id.tvWithdrawTime));
        waitFor(() -> page.tvWalletBalance.getText().toString().equals("₹5,000.00"));

        submit(page, "1000");
        Dialog dialog = dialogTitled("Request Submitted!");
        // The balance is already 5000 - 1000 = 4000 while the request still shows as Pending in
        // the history below.
        assertEquals(4000.0, balance(), 0.001);
        dialog.getWindow().getDecorView().findViewById(R.id.btnResultOk).performClick();
        // OK on the result dialog closes the withdraw page.
        assertTrue(page.isFinishing());

        WithdrawHistoryActivity history = Robolectric.buildActivity(WithdrawHistoryActivity.class).setup().get();
        waitFor(() -> history.getTransactionsRecycler().getAdapter() != null);
        View newest = row(history.getTransactionsRecycler(), 0);
        assertEquals("-₹1000.00", text(newest, R.id.tvTxnAmount));
        assertEquals("Pending", text(newest, R.id.tvTxnStatus));
    }

    @Test
    public void withdrawRefusesBelowMinimumAboveBalanceAndOutsideTheWindow() throws Exception {
        WithdrawFundsActivity page = withdrawPage();
        // 100 is under the ₹500 minimum and 6000 is over the 5000 balance. Both refusals use the
        // same dialog title.
        submit(page, "100");
        Dialog low = dialogTitled("Withdrawal Not Allowed");
        assertEquals("Minimum withdrawal is ₹500", text(low.getWindow().getDecorView(), R.id.tvResultMessage));
        low.getWindow().getDecorView().findViewById(R.id.btnResultOk).performClick();

        submit(page, "6000");
        // Both refusals share a title, so the wait first needs a new dialog, or dialogTitled would
        // accept the old one.
        waitFor(() -> ShadowDialog.getLatestDialog() != low);
        Dialog high = dialogTitled("Withdrawal Not Allowed");
        assertTrue(text(high.getWindow().getDecorView(), R.id.tvResultMessage).startsWith("Insufficient balance"));
        assertEquals(5000.0, balance(), 0.001);

        JsonObject settings = StandInServer.shared().settings();
        // An open and close time of 00:00 leaves no window. A new page is opened because the first
        // page loaded the old settings.
        settings.addProperty("withdrawOpenTime", "00:00");
        settings.addProperty("withdrawCloseTime", "00:00");
        WithdrawFundsActivity closed = withdrawPage();
        // Waiting until withdrawalsOpen turns false keeps the submit from racing the settings
        // reply.
        waitFor(() -> !closed.withdrawalsOpen);
        submit(closed, "1000");
        waitFor(() -> ShadowDialog.getLatestDialog() != high);
        dialogTitled("Not Available");
        assertEquals(5000.0, balance(), 0.001);
    }

    @Test
    public void bankDetailsLoadCheckTheIfscAndSave() throws Exception {
        BankDetailsActivity page = Robolectric.buildActivity(BankDetailsActivity.class).setup().get();
        waitFor(() -> page.ifscInput.getText().length() > 0);
        assertEquals("Ravi Kumar", page.accountHolderInput.getText().toString());
        assertEquals("SBIN0001234", page.ifscInput.getText().toString());

        // This 10-character code is one short of the 11 required, so the field shows an error
        // instead of saving.
        page.ifscInput.setText("HDFC000432");
        page.saveButton.performClick();
        assertEquals("IFSC code must be 11 characters", page.ifscInput.getError().toString());

        // Surrounding spaces and lower case are accepted, and the stored code is trimmed and
        // upper-cased.
        page.ifscInput.setText(" hdfc0004321 ");
        page.bankNameInput.setText("HDFC Bank");
        page.saveButton.performClick();
        waitFor(page::isFinishing);
        JsonObject bank = StandInServer.shared().user(MOBILE).getAsJsonObject("bank");
        assertEquals("HDFC0004321", bank.get("ifsc").getAsString());
        assertEquals("HDFC Bank", bank.get("bankName").getAsString());
        assertEquals("Bank details saved successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addFundsHistoryListsOnlySuccessfulDeposits() throws Exception {
        AddFundsHistoryActivity page = Robolectric.buildActivity(AddFundsHistoryActivity.class).setup().get();
        waitFor(() -> page.getTransactionsRecycler().getAdapter() != null);
        RecyclerView rv = page.getTransactionsRecycler();
        // The server also holds a withdrawal, which this page leaves out.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Deposit", text(row(rv, 0), R.id.tvTxnTitle));
        assertEquals("+₹6000.00", text(row(rv, 0), R.id.tvTxnAmount));
    }

    @Test
    public void bankChangeHistoryShowsItsPage() {
        BankChangeHistoryActivity page = Robolectric.buildActivity(BankChangeHistoryActivity.class).setup().get();
        assertEquals("Bank Change History", text(page.getWindow().getDecorView(), R.id.tvToolbarTitle));
        // The list stays hidden, and a view appended last to contentContainer takes its place.
        assertEquals(View.GONE, page.getTransactionsRecycler().getVisibility());
        assertNotNull(page.contentContainer.getChildAt(page.contentContainer.getChildCount() - 1));
        // Clicking the toolbar's ImageButton is what finishes the page.
        for (int i = 0; i < page.getToolbar().getChildCount(); i++) {
            if (page.getToolbar().getChildAt(i) instanceof ImageButton) page.getToolbar().getChildAt(i).performClick();
        }
        assertTrue(page.isFinishing());
    }

    @Test
    public void passbookShowsTheDaysEntriesWithRunningBalances() throws Exception {
        PassbookActivity page = Robolectric.buildActivity(PassbookActivity.class).setup().get();
        RecyclerView rv = page.getTransactionsRecycler();
        waitFor(() -> rv.getAdapter() != null);
        // Today holds one withdrawal: the previous balance of 6000 less 1000 gives 5000.
        assertEquals(1, rv.getAdapter().getItemCount());
        View today = row(rv, 0);
        assertEquals("-₹1000.00", text(today, R.id.tvTxnAmount));
        assertEquals("₹6000.00", text(today, R.id.tvPrevBalance));
        assertEquals("₹5000.00", text(today, R.id.tvCurrentBalance));

        ViewGroup parent = (ViewGroup) rv.getParent();
        // The day navigator is the sibling just before the list. Child 0 goes back a day, child 1
        // is the date label and child 2 goes forward.
        ViewGroup navigator = (ViewGroup) parent.getChildAt(parent.indexOfChild(rv) - 1);
        navigator.getChildAt(0).performClick();
        // Both days hold one row, so the wait keys on the amount's sign, which is the only thing
        // showing the list was replaced.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && text(row(rv, 0), R.id.tvTxnAmount).startsWith("+"));
        View yesterday = row(rv, 0);
        assertEquals("+₹6000.00", text(yesterday, R.id.tvTxnAmount));
        // Yesterday's deposit starts from 0, so 0 + 6000 = 6000, which is the balance today's
        // entry starts from.
        assertEquals("₹0.00", text(yesterday, R.id.tvPrevBalance));
        assertEquals("₹6000.00", text(yesterday, R.id.tvCurrentBalance));
        assertTrue(((TextView) navigator.getChildAt(1)).getText().toString().indexOf("Today") < 0);

        navigator.getChildAt(2).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && text(row(rv, 0), R.id.tvTxnAmount).startsWith("-"));
        // Stepping forward returns to today, whose label starts with Today, while yesterday's
        // label does not contain it.
        assertTrue(((TextView) navigator.getChildAt(1)).getText().toString().startsWith("Today, "));
    }
}
