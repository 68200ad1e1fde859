/*
 * Handles two buttons of the half sangam screen, picked by kind. Kind 0 opens a popup with Open
 * and Close items whose selection goes to MenuItemClickHandler. Any other kind checks the bid
 * list, the wallet balance and the stored mobile number, then starts SubmitHalfSangamBidsAction in
 * a background coroutine. Each failed check ends in a toast, and nothing is sent.
 */
package app.coroutines;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.evremex.xsi.ui.HalfSangamActivity;
import com.evremex.xsi.ui.SubmitHalfSangamBidsAction;

import java.util.Iterator;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class HalfSangamActionListener implements View.OnClickListener {
    public final HalfSangamActivity activity;
    public final int kind;

    public HalfSangamActionListener(HalfSangamActivity halfSangamActivity, int kind) {
        this.kind = kind;
        this.activity = halfSangamActivity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        HalfSangamActivity halfSangamActivity = this.activity;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(halfSangamActivity, "this$0");
                PopupMenu popupMenu = new PopupMenu(halfSangamActivity, view);
                // Item ids 1 and 2 are what identify Open and Close to the menu click handler.
                popupMenu.getMenu().add(0, 1, 0, "Open");
                popupMenu.getMenu().add(0, 2, 0, "Close");
                popupMenu.setOnMenuItemClickListener(new MenuItemClickHandler(halfSangamActivity, 1));
                popupMenu.show();
                return;
            default:
                Intrinsics.checkNotNullParameter(halfSangamActivity, "this$0");
                Toast toast = null;
                if (halfSangamActivity.bids.isEmpty()) {
                    toast = Toast.makeText(halfSangamActivity, "Please add at least one bid", Toast.LENGTH_SHORT);
                } else {
                    Iterator it = halfSangamActivity.bids.iterator();
                    // Points are summed over every bid; with bids of 100 and 250 the total is 350,
                    // and a wallet balance of 300 gives the message Need ₹350 but have ₹300.
                    int total = 0;
                    while (it.hasNext()) {
                        total += ((HalfSangamActivity.HalfSangamBid) it.next()).getPoints();
                    }
                    if (total > halfSangamActivity.walletBalance) {
                        toast = Toast.makeText(halfSangamActivity, "Insufficient balance! Need ₹" + total + " but have ₹" + halfSangamActivity.walletBalance, Toast.LENGTH_LONG);
                    } else {
                        SharedPreferences sharedPreferences = halfSangamActivity.getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE);
                        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere…ME, Context.MODE_PRIVATE)");
                        String storedMobile = sharedPreferences.getString("user_mobile", null);
                        // The stored number is trimmed, so a value of only spaces counts as
                        // missing, just like an absent key.
                        String mobile = storedMobile != null ? StringsKt.trim((CharSequence) storedMobile).toString() : null;
                        if (mobile == null || mobile.length() == 0) {
                            toast = Toast.makeText(halfSangamActivity, "Missing user mobile, please re-login", Toast.LENGTH_SHORT);
                        } else {
                            // The button is disabled and relabelled before the launch, so further
                            // taps cannot start a second submission; this listener never
                            // re-enables it.
                            halfSangamActivity.btnSubmit.setEnabled(false);
                            halfSangamActivity.btnSubmit.setText("Submitting...");
                            // The coroutine gets its own new scope on the IO dispatcher; returning
                            // here skips the shared toast.show below, which only runs for failed
                            // checks.
                            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new SubmitHalfSangamBidsAction(halfSangamActivity, mobile).run(continuation));
                            return;
                        }
                    }
                }
                toast.show();
                return;
        }
    }
}
