/*
 * Touch handler for one item of a bubble bottom bar: it shrinks the item on press, springs it back
 * on release or cancel, and on release of a different item asks the bar's selection listener
 * before selecting it. It reads the bar's interpolators, current selection and listener at event
 * time.
 */
package app.coroutines;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.evremex.xsi.ui.BubbleBottomBar;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Press feedback and selection for one item of the bubble bottom bar.
 */
public final class BubbleTouchListener implements View.OnTouchListener {


    /**
     * Position of this item in the bar, compared against the bar's selected index on release.
     */
    public final int index;


    /**
     * Nav item whose id is passed to the bar's selection listener.
     */
    public final BubbleBottomBar.NavItem item;
    /**
     * Consumes every event it sees, so the view's own click handling only happens through the
     * performClick call below.
     */
    public final boolean onTouch(View v, MotionEvent ev) {
        Intrinsics.checkNotNullParameter(this.bar, "this$0");
        Intrinsics.checkNotNullParameter(this.item, "$item");
        // Only DOWN, UP and CANCEL are handled; other actions, such as MOVE, change nothing but
        // are still consumed.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Cancelling first stops a running press or release animation so the new one
                // starts from the current scale instead of competing with it.
                v.animate().cancel();

                v.animate()

                        .scaleX(0.94f)

                        .scaleY(0.94f)

                        .setDuration(100L)

                        .setInterpolator(this.bar.easeInOutInterpolator)

                        .start();

                break;

            case MotionEvent.ACTION_UP:

                v.animate().cancel();

                v.animate()

                        .scaleX(1f)

                        .scaleY(1f)

                        .setDuration(280L)

                        .setInterpolator(this.bar.decelerateInterpolator)

                        .start();

                // Releasing the item that is already selected skips the haptic tick and the
                // listener; only the bounce-back and performClick run.
                if (this.bar.selectedIndex != this.index) {

                    // Any exception from haptic feedback is swallowed so selection still proceeds.
                    try {

                        v.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);

                    } catch (Exception ignored) {

                    }


                    Function1 onItemSelectedListener = this.bar.onItemSelectedListener;

                    // With no listener, selection is allowed; with one, its Boolean result
                    // decides, e.g. returning false for this item id leaves the current selection
                    // in place.
                    boolean allowSelection = onItemSelectedListener != null ? ((Boolean) onItemSelectedListener.invoke(Integer.valueOf(this.item.getId()))).booleanValue() : true;


                    if (allowSelection) {

                        this.bar.selectItem(this.index, true);

                    }

                }

                // performClick runs on every release, whether or not the selection changed or was
                // vetoed.
                v.performClick();

                break;
            // Cancel only restores the scale; no selection or click happens.
            case MotionEvent.ACTION_CANCEL:

                v.animate().cancel();

                v.animate()

                        .scaleX(1f)

                        .scaleY(1f)

                        .setDuration(280L)

                        .setInterpolator(this.bar.decelerateInterpolator)

                        .start();

                break;
        }
        // Returning true for DOWN keeps the gesture coming to this listener, so the UP and CANCEL
        // cases are reached.
        return true;
    }


    /**
     * Owning bar, read on each event for interpolators, selected index, listener and selectItem.
     */
    public final BubbleBottomBar bar;

    public BubbleTouchListener(BubbleBottomBar bar, int index, BubbleBottomBar.NavItem item) {
        this.bar = bar;
        this.index = index;
        this.item = item;
    }
}
