/*
 * One listener class serves both buttons, and the kind fixed at construction picks the action.
 * Every value other than 0 falls to the submit path, so another button would need its own case
 * before default.
 */
package common;

import android.view.View;

import com.evremex.xsi.ui.DoublePanaBulkActivity;

/**
 * The double pana bulk screen's buttons: kind 0 is back, kind 1 is submit.
 */
public final class ActivityClickHandler implements View.OnClickListener {
    public final DoublePanaBulkActivity activity;
    public final int kind;

    public ActivityClickHandler(DoublePanaBulkActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.finish();
                return;
            default:
                this.activity.submitBids();
        }
    }
}
