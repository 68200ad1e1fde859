/*
 * Routes the single pana bulk buttons by kind: only 0 finishes the activity, and every other
 * value, not just 1, calls submitBids. No state is kept beyond the activity and the kind.
 */
package app.coroutines;

import android.view.View;

import com.evremex.xsi.ui.SinglePanaBulkActivity;

/**
 * The single pana bulk screen's buttons: kind 0 is back, kind 1 is submit.
 */
public final class ClickListener implements View.OnClickListener {
    public final SinglePanaBulkActivity activity;
    public final int kind;

    public ClickListener(SinglePanaBulkActivity activity, int kind) {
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
