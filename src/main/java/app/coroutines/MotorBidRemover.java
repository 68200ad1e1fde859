/*
 * Implements a one-argument Kotlin function that removes a bid by id from the activity's bids
 * list. It searches for the first matching position, removes it, tells the adapter which row went,
 * refreshes the bids and shows "Bid removed". An unknown id changes nothing and shows no toast.
 */
package app.coroutines;

import com.evremex.xsi.ui.MotorActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class MotorBidRemover extends Lambda implements Function1 {

    public final MotorActivity activity;

    public MotorBidRemover(MotorActivity motorActivity) {
        super(1);
        this.activity = motorActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        String bidId = (String) obj;
        Intrinsics.checkNotNullParameter(bidId, "bidId");
        MotorActivity activity = this.activity;
        ArrayList bids = activity.bids;
        // Linear search that counts the index while iterating and sets it to -1 when the list is
        // exhausted; only the first matching id is found.
        Iterator it = bids.iterator();
        int position = 0;
        while (true) {
            if (!it.hasNext()) {
                position = -1;
                break;
            }
            if (Intrinsics.areEqual(((MotorBid) it.next()).bidId, bidId)) {
                break;
            }
            position++;
        }
        if (position != -1) {
            // The item is removed from the list before notifyItemRemoved, so the adapter's count
            // already reflects the removal when it animates that row.
            bids.remove(position);
            MotorActivity.BidAdapter bidsAdapter = activity.bidsAdapter;
            if (bidsAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bidsAdapter");
                throw null;
            }
            bidsAdapter.notifyItemRemoved(position);
            activity.refreshBids();
            activity.showToast("Bid removed");
        }
        return Unit.INSTANCE;
    }
}
