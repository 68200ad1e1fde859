/*
 * Finds the first bid whose bidId equals the given id, removes it, tells the adapter which row
 * went, refreshes the bids and confirms with a toast.
 */
package app.coroutines;

import com.evremex.xsi.ui.JodiActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Removes the Jodi bid with the given id from the list.
 */
public final class BidDeleteListener implements Function1<String, Unit> {
    public final JodiActivity activity;

    public BidDeleteListener(JodiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke(String bidId) {
        for (int position = 0; position < activity.bids.size(); position++) {
            if (activity.bids.get(position).bidId.equals(bidId)) {
                activity.bids.remove(position);
                activity.bidsAdapter.notifyItemRemoved(position);
                activity.refreshBids();
                activity.showToast("Bid removed");
                // Only the first match is removed; an unknown id changes nothing and shows no
                // toast.
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
