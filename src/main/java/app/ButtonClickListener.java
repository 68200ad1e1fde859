/*
 * Handles the two SP/DP Motor buttons: back closes the screen, and submit checks the bid list
 * before sending it. Submit stops at the first failed check: an empty list, a session that may no
 * longer be bid on, or no saved mobile number. When all checks pass, it sums the points, locks the
 * submit button and starts submitMotorBids on the IO dispatcher with the mobile, the total and the
 * activity.
 */
package app;

import android.view.View;

import com.evremex.xsi.ui.MotorActivity;

import java.util.LinkedHashSet;

import app.coroutines.MotorBid;
import app.coroutines.SubmitMotorBidsKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * SP/DP Motor buttons: 0 is back, 1 submits the bid list.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final MotorActivity activity;
    public final int action;

    public ButtonClickListener(MotorActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Only action 0 is back; any other value acts as submit.
        if (this.action == 0) {
            activity.finish();
            return;
        }
        if (activity.bids.isEmpty()) {
            activity.showToast("Please add at least one bid");
            return;
        }
        // Each session in the list must still be open.
        LinkedHashSet<String> sessions = new LinkedHashSet<>();
        // The LinkedHashSet keeps one entry per session in first-seen order, so canBid runs once
        // per session, and the first refusal ends the submit.
        for (MotorBid bid : activity.bids) {
            sessions.add(bid.session);
        }
        for (String session : sessions) {
            if (!activity.canBid(session)) {
                return;
            }
        }
        String saved = activity.prefManager.getMobile();
        String mobile = saved != null ? StringsKt.trim(saved).toString() : null;
        if (mobile == null || mobile.length() == 0) {
            activity.showToast("Missing user mobile, please re-login");
            return;
        }
        int total = 0;
        for (MotorBid bid : activity.bids) {
            // Worked sum: bids of 10, 20 and 30 points give 60, which is passed on as 60.0.
            total += bid.points;
        }
        double totalPoints = total;
        activity.btnSubmit.setEnabled(false);
        activity.btnSubmit.setText("Submitting...");
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (s, c) -> SubmitMotorBidsKt.submitMotorBids(mobile, totalPoints, activity, c));
    }
}
