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
 * One click listener serves several screens. The type picks the handler, and first and second are
 * cast to the objects that handler needs. A mismatched pair for a type fails with
 * ClassCastException at click time. Types: 0 add funds, 1 pana click, 2 jodi toggle, 3 open chart,
 * 4 jodi bid callback, 5 close dialog and app, 6 motor bid callback, any other value withdraw.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final int type;
    public final Object first;
    public final Object second;

    public ActionClickListener(Object obj, int i, Object obj2) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        Object second = this.second;
        Object first = this.first;
        // This is the fallback for a missing chart URL, so null and empty are handled alike.
        String str = "";
        switch (i) {
            case 0:
                EditText et = (EditText) first;
                final AddFundsActivity activity = (AddFundsActivity) second;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Editable text = et.getText();
                // Null text and whitespace-only input both become an empty string and get the
                // "Enter amount" message.
                String obj = text != null ? StringsKt.trim((CharSequence) text.toString()).toString() : null;
                if (obj == null) {
                    obj = "";
                }
                if (obj.length() == 0) {
                    activity.showToast("Enter amount");
                    return;
                }
                // toIntOrNull gives null for non-digits and for values beyond Int range, such as
                // "3000000000". Both cases, plus zero and negatives, get "Enter valid amount".
                final Integer addAmount = StringsKt.toIntOrNull(obj);
                if (addAmount == null || addAmount.intValue() <= 0) {
                    activity.showToast("Enter valid amount");
                    return;
                }
                // Checks run in this order: amount present, amount positive, UPI app chosen. The
                // payment work starts only when all three pass.
                if (activity.selectedUpiCode == null) {
                    activity.showToast("Select a UPI app");
                    return;
                }
                final String amountStr = obj;
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> StartUpiPaymentKt.startUpiPayment(activity, addAmount, amountStr, c));
                return;
            case 1:
                DoublePanaBulkActivity.PanaAdapter this$0 = (DoublePanaBulkActivity.PanaAdapter) first;
                String pana = (String) second;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(pana, "$pana");
                this$0.onRemove.invoke(pana);
                return;
            case 2:
                GroupJodiActivity.JodiGridAdapter this$02 = (GroupJodiActivity.JodiGridAdapter) first;
                String jodi = (String) second;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                Intrinsics.checkNotNullParameter(jodi, "$jodi");
                this$02.onToggle.invoke(jodi);
                return;
            case 3:
                HomeActivity context = (HomeActivity) first;
                Game game = (Game) second;
                Intrinsics.checkNotNullParameter(context, "this$0");
                Intrinsics.checkNotNullParameter(game, "$game");
                String chartUrl = game.getChartUrl();
                if (chartUrl != null) {
                    str = chartUrl;
                }
                // A null chart URL became "" above, so one length check covers both cases. The
                // chart screen receives the name and URL as extras.
                if (str.length() == 0) {
                    Toast.makeText(context, "Chart not available for this game", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Intent intent = new Intent(context, ChartActivity.class);
                    intent.putExtra("game_name", game.getGameName());
                    intent.putExtra("chart_url", str);
                    context.startActivity(intent);
                    return;
                }
            case 4:
                JodiActivity.BidsAdapter this$03 = (JodiActivity.BidsAdapter) first;
                JodiBid bid = (JodiBid) second;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                Intrinsics.checkNotNullParameter(bid, "$bid");
                this$03.callback.invoke(bid.bidId);
                return;
            case 5:
                Dialog dialog = (Dialog) first;
                LoginActivity loginActivity = (LoginActivity) second;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(loginActivity, "this$0");
                dialog.dismiss();
                // The dialog is dismissed first. finishAffinity then closes this activity and
                // those below it in the task.
                loginActivity.finishAffinity();
                return;
            case 6:
                MotorActivity.BidAdapter this$04 = (MotorActivity.BidAdapter) first;
                MotorBid bid2 = (MotorBid) second;
                Intrinsics.checkNotNullParameter(this$04, "this$0");
                Intrinsics.checkNotNullParameter(bid2, "$bid");
                this$04.listener.invoke(bid2.bidId);
                return;
            default:
                EditText et2 = (EditText) first;
                WithdrawFundsActivity activity2 = (WithdrawFundsActivity) second;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                Editable text2 = et2.getText();
                String str3 = null;
                String obj2 = text2 != null ? StringsKt.trim((CharSequence) text2.toString()).toString() : null;
                if (obj2 == null) {
                    obj2 = "";
                }
                if (obj2.length() == 0) {
                    activity2.showToast("Enter withdraw amount");
                    return;
                }
                EditText etPaymentDetails = activity2.etPaymentDetails;
                if (etPaymentDetails == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etPaymentDetails");
                    throw null;
                }
                Editable text3 = etPaymentDetails.getText();
                if (text3 != null) {
                    str3 = StringsKt.trim((CharSequence) text3.toString()).toString();
                }
                if (str3 == null) {
                    str3 = "";
                }
                // With no payment details, the message depends on the mode. Bank mode asks for
                // bank details; any other mode asks for a UPI ID or phone number.
                if (str3.length() == 0) {
                    String mode = activity2.selectedMode;
                    if (Intrinsics.areEqual(mode, "bank")) {
                        activity2.showToast("Please add bank details first");
                        return;
                    } else {
                        activity2.showToast("Enter UPI ID or Phone Number");
                        return;
                    }
                }
                // Availability is checked only after both fields are filled. Empty input therefore
                // gets a field message before the closed notice.
                if (!activity2.withdrawalsOpen) {
                    activity2.showDialog("Not Available", "Withdrawals are not available today. Please try another day.", "0", false);
                    return;
                }
                // The amount is parsed last. An unparseable or non-positive amount, or a missing
                // username, ends with a toast instead of a submission.
                Integer amount = StringsKt.toIntOrNull(obj2);
                String errorMessage;
                if (amount != null && amount.intValue() > 0) {
                    PrefManager prefManager = activity2.prefManager;
                    if (prefManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                        throw null;
                    }
                    String username = prefManager.getMobile();
                    if (username != null) {
                        SubmitWithdrawCoroutine task = new SubmitWithdrawCoroutine(activity2, amount, obj2, username, str3);
                        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity2), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> task.submitWithdraw(c));
                        return;
                    }
                    errorMessage = "User not logged in";
                } else {
                    errorMessage = "Enter a valid amount";
                }
                activity2.showToast(errorMessage);
                return;
        }
    }
}
