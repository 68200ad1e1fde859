/*
 * Dispatches clicks for several screens through one listener, where the int type picks the action
 * and the two Object slots carry the objects that action needs, cast back to concrete types inside
 * each case. The add-funds case (0) and the withdraw case (default) read an EditText, trim it and
 * run checks in a fixed order. Each failed check shows one message and returns, and only when
 * every check passes is a coroutine launched on the activity's lifecycle scope. Cases 1, 2, 4 and
 * 6 pass a string key to a callback held by an adapter. Case 3 opens the chart screen, and case 5
 * closes the login flow. A type paired with objects of the wrong classes fails with a
 * ClassCastException at the first cast.
 */
package app.coroutines;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evremex.xsi.network.Game;
import com.evremex.xsi.ui.AddFundsActivity;
import com.evremex.xsi.ui.ChartActivity;
import com.evremex.xsi.ui.DoublePanaBulkActivity;
import com.evremex.xsi.ui.GroupJodiActivity;
import com.evremex.xsi.ui.HomeActivity;
import com.evremex.xsi.ui.JodiActivity;
import com.evremex.xsi.ui.LoginActivity;
import com.evremex.xsi.ui.MotorActivity;
import com.evremex.xsi.ui.WithdrawFundsActivity;

import app.utils.PrefManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Holds one click action whose behaviour is fixed at construction; the same class is reused with
 * different type codes instead of one listener class per screen.
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the switch branch in onClick: 0 to 6 have their own cases, and every other value
     * runs the withdraw flow.
     */
    public final int type;
    /**
     * First context object for the action, such as the EditText, adapter, activity or dialog; its
     * expected class depends on type.
     */
    public final Object first;
    public final Object second;

    /**
     * Parameters come in the order first, type, second, which differs from the field order, so
     * callers must pass the type code in the middle.
     */
    public ActionClickListener(Object first, int type, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        Object second = this.second;
        Object first = this.first;
        // Starts empty so that a null chart URL and an empty one both reach the same "Chart not
        // available" branch in case 3.
        String url = "";
        switch (type) {
            case 0:
                EditText amountField = (EditText) first;
                final AddFundsActivity activity = (AddFundsActivity) second;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Editable amountText = amountField.getText();
                // Null text becomes null and then "", so a missing Editable is reported as "Enter
                // amount"; for example "  250 " trims to "250".
                String input = amountText != null ? StringsKt.trim((CharSequence) amountText.toString()).toString() : null;
                if (input == null) {
                    input = "";
                }
                if (input.length() == 0) {
                    activity.showToast("Enter amount");
                    return;
                }
                // toIntOrNull gives null for "12.5", "abc" or a value beyond the Int range such as
                // "3000000000", and the <= 0 test also rejects "0" and "-5".
                final Integer addAmount = StringsKt.toIntOrNull(input);
                if (addAmount == null || addAmount.intValue() <= 0) {
                    activity.showToast("Enter valid amount");
                    return;
                }
                // selectedUpiCode is set by UpiSelectListener when a UPI card is tapped, so
                // payment cannot start until the user has picked an app.
                if (activity.selectedUpiCode == null) {
                    activity.showToast("Select a UPI app");
                    return;
                }
                // Both the parsed Integer and the trimmed text are handed to the payment call; the
                // text is copied into a final local so the lambda can capture it.
                final String amountStr = input;
                // The coroutine runs in the activity's lifecycleScope, so it is cancelled when
                // that lifecycle is destroyed.
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> StartUpiPaymentKt.startUpiPayment(activity, addAmount, amountStr, c));
                return;
            case 1:
                DoublePanaBulkActivity.PanaAdapter panaAdapter = (DoublePanaBulkActivity.PanaAdapter) first;
                String pana = (String) second;
                Intrinsics.checkNotNullParameter(panaAdapter, "this$0");
                Intrinsics.checkNotNullParameter(pana, "$pana");
                // Removal is delegated to the adapter's onRemove callback, keyed by the pana
                // string, so the owning screen decides how its list changes.
                panaAdapter.onRemove.invoke(pana);
                return;
            case 2:
                GroupJodiActivity.JodiGridAdapter jodiGridAdapter = (GroupJodiActivity.JodiGridAdapter) first;
                String jodi = (String) second;
                Intrinsics.checkNotNullParameter(jodiGridAdapter, "this$0");
                Intrinsics.checkNotNullParameter(jodi, "$jodi");
                // Passes the jodi string to the adapter's onToggle callback; the listener itself
                // keeps no selection state.
                jodiGridAdapter.onToggle.invoke(jodi);
                return;
            case 3:
                HomeActivity context = (HomeActivity) first;
                Game game = (Game) second;
                Intrinsics.checkNotNullParameter(context, "this$0");
                Intrinsics.checkNotNullParameter(game, "$game");
                String chartUrl = game.getChartUrl();
                if (chartUrl != null) {
                    url = chartUrl;
                }
                // An empty URL shows a toast and never opens ChartActivity, because there would be
                // nothing to load.
                if (url.length() == 0) {
                    Toast.makeText(context, "Chart not available for this game", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The extras "game_name" and "chart_url" are the keys ChartActivity must read;
                    // renaming either here breaks the chart screen.
                    Intent intent = new Intent(context, ChartActivity.class);
                    intent.putExtra("game_name", game.getGameName());
                    intent.putExtra("chart_url", url);
                    context.startActivity(intent);
                    return;
                }
            case 4:
                JodiActivity.BidsAdapter bidsAdapter = (JodiActivity.BidsAdapter) first;
                JodiBid bid = (JodiBid) second;
                Intrinsics.checkNotNullParameter(bidsAdapter, "this$0");
                Intrinsics.checkNotNullParameter(bid, "$bid");
                // Only the bid id reaches the callback, so the receiver must find the bid by id
                // rather than by position.
                bidsAdapter.callback.invoke(bid.bidId);
                return;
            case 5:
                Dialog dialog = (Dialog) first;
                LoginActivity loginActivity = (LoginActivity) second;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(loginActivity, "this$0");
                // The dialog is dismissed before finishAffinity, which finishes this activity and
                // those beneath it in the task that share its affinity.
                dialog.dismiss();
                loginActivity.finishAffinity();
                return;
            case 6:
                MotorActivity.BidAdapter bidAdapter = (MotorActivity.BidAdapter) first;
                MotorBid motorBid = (MotorBid) second;
                Intrinsics.checkNotNullParameter(bidAdapter, "this$0");
                Intrinsics.checkNotNullParameter(motorBid, "$bid");
                bidAdapter.listener.invoke(motorBid.bidId);
                return;
            // Covers type 7 and any other unlisted code, so a new type added without its own case
            // falls into the withdraw flow.
            default:
                EditText withdrawField = (EditText) first;
                WithdrawFundsActivity withdrawActivity = (WithdrawFundsActivity) second;
                Intrinsics.checkNotNullParameter(withdrawActivity, "this$0");
                Editable withdrawText = withdrawField.getText();
                String details = null;
                String withdrawInput = withdrawText != null ? StringsKt.trim((CharSequence) withdrawText.toString()).toString() : null;
                if (withdrawInput == null) {
                    withdrawInput = "";
                }
                if (withdrawInput.length() == 0) {
                    withdrawActivity.showToast("Enter withdraw amount");
                    return;
                }
                // Details are checked only after the amount is non-empty; the message then depends
                // on selectedMode, and "bank" asks for bank details while any other mode asks for
                // a UPI ID or phone number.
                EditText etPaymentDetails = withdrawActivity.etPaymentDetails;
                if (etPaymentDetails == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etPaymentDetails");
                    throw null;
                }
                Editable detailsText = etPaymentDetails.getText();
                if (detailsText != null) {
                    details = StringsKt.trim((CharSequence) detailsText.toString()).toString();
                }
                if (details == null) {
                    details = "";
                }
                if (details.length() == 0) {
                    String mode = withdrawActivity.selectedMode;
                    if (Intrinsics.areEqual(mode, "bank")) {
                        withdrawActivity.showToast("Please add bank details first");
                        return;
                    } else {
                        withdrawActivity.showToast("Enter UPI ID or Phone Number");
                        return;
                    }
                }
                // This check comes before the amount is parsed, so when withdrawals are closed
                // even an invalid amount shows the "Not Available" dialog rather than an amount
                // toast.
                if (!withdrawActivity.withdrawalsOpen) {
                    withdrawActivity.showDialog("Not Available", "Withdrawals are not available today. Please try another day.", "0", false);
                    return;
                }
                Integer amount = StringsKt.toIntOrNull(withdrawInput);
                String errorMessage;
                // Valid means it parses as an Int and is above zero, the same rule as the
                // add-funds case.
                if (amount != null && amount.intValue() > 0) {
                    PrefManager prefManager = withdrawActivity.prefManager;
                    if (prefManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                        throw null;
                    }
                    // The stored mobile number serves as the username; when it is null the request
                    // is not sent and "User not logged in" is shown.
                    String username = prefManager.getMobile();
                    if (username != null) {
                        // The task receives the parsed amount, the raw trimmed text, the username
                        // and the trimmed details, and its submitWithdraw runs inside the launched
                        // coroutine.
                        SubmitWithdrawCoroutine task = new SubmitWithdrawCoroutine(withdrawActivity, amount, withdrawInput, username, details);
                        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(withdrawActivity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> task.submitWithdraw(c));
                        return;
                    }
                    errorMessage = "User not logged in";
                } else {
                    errorMessage = "Enter a valid amount";
                }
                // One toast serves both failures, an invalid amount or a missing username, with
                // the message picked above.
                withdrawActivity.showToast(errorMessage);
                return;
        }
    }
}
