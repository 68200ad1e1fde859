package com.evremex.xsi.ui;

import androidx.recyclerview.widget.RecyclerView;

import w5.l_2;

/**
 * Removes the bid at the given index, refreshes the adapter and recomputes the totals. The index
 * must be within bids. The removal happens before the adapter check.
 */
public final class FullSangamBidRemover extends x5.j_2 implements l_2 {

    public final FullSangamActivity activity;

    public FullSangamBidRemover(FullSangamActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object c(Object obj) {
        int index = ((Number) obj).intValue();
        activity.bids.remove(index);
        RecyclerView.e_2 adapter = activity.bidsAdapter;
        if (adapter != null) {
            adapter.d();
            activity.updateTotals();
            return n5.h_2.a;
        } else {
            x5.i_2.l("bidsAdapter");
            throw null;
        }
    }
}
