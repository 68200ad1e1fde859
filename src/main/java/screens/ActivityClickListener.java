/*
 * Runs the same checks as the Jodi Bulk submit, but on selectedJodis: a selection, positive whole
 * points, a running countdown and a saved mobile. Each failure ends in a toast. The action field
 * is never read, so every tap takes the submit path. After the checks the button is disabled
 * against repeat taps. SubmitGroupJodiBids then runs on a fresh IO scope not tied to the
 * activity's lifecycle.
 */
package screens;

import android.view.View;

import com.evremex.xsi.ui.GroupJodiActivity;

import app.coroutines.SubmitGroupJodiBids;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Group Jodi submit (action 1): every selected jodi is placed at the points entered.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final GroupJodiActivity activity;
    public final int action;

    public ActivityClickListener(GroupJodiActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        if (activity.selectedJodis.isEmpty()) {
            activity.showToast("Please select at least one Jodi");
            return;
        }
        Integer points = StringsKt.toIntOrNull(StringsKt.trim(activity.etPoints.getText().toString()).toString());
        if (points == null || points <= 0) {
            activity.showToast("Please enter valid points");
            return;
        }
        // No countdown runs once the open time has passed: Jodi bets need the Open session.
        if (activity.countDownTimer == null) {
            activity.showToast("Jodi betting is now closed!");
            return;
        }
        // A saved mobile of only spaces trims to empty and is rejected like a missing one.
        String saved = activity.prefManager.getMobile();
        String mobile = saved != null ? StringsKt.trim(saved).toString() : null;
        if (mobile == null || mobile.length() == 0) {
            activity.showToast("Missing user mobile, please re-login");
            return;
        }
        activity.btnSubmit.setEnabled(false);
        activity.btnSubmit.setText("Submitting...");
        // The total is the selection size times the points; 6 jodis at 5 points gives 30.
        SubmitGroupJodiBids task = new SubmitGroupJodiBids(mobile, activity.selectedJodis.size() * points, activity, points);
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (s, c) -> task.invoke(c));
    }
}
