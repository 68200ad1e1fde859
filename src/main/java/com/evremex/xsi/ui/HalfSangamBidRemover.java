/*
 * Removes the bid at a given list position from a HalfSangamActivity when invoked, then redraws
 * that activity's bid list and refreshes its summary through updateSummary.
 */
package com.evremex.xsi.ui;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HalfSangamBidRemover extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final HalfSangamActivity activity;

    public HalfSangamBidRemover(HalfSangamActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Integer position) {
        int index = position.intValue();
        // The position must name an existing bid. The removal happens first, so if the adapter is
        // still unset, the bid is already gone when the exception is thrown.
        activity.bids.remove(index);
        RecyclerView.Adapter adapter = activity.bidsAdapter;
        if (adapter != null) {
            // The full data-set refresh rebinds all rows, so later bids take their new, lower
            // positions.
            adapter.notifyDataSetChanged();
            activity.updateSummary();
            return Unit.INSTANCE;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("bidsAdapter");
            throw null;
        }
    }
}
