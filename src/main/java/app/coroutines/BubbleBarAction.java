/*
 * Runnable that later acts on a bubble bottom bar, either restoring its selection or re-placing
 * its indicator, depending on the index given at construction.
 */
package app.coroutines;

import com.evremex.xsi.ui.BubbleBottomBar;

// 0: restores the selection; otherwise moves the indicator to the selected index, unselected.
public final class BubbleBarAction implements Runnable {
    public final BubbleBottomBar bar;
    public final int index;

    public BubbleBarAction(BubbleBottomBar bar, int index) {
        this.index = index;
        this.bar = bar;
    }

    /**
     * The selected index is read when run() executes, not when the action is built, so a selection
     * made in between is the one used.
     */
    public void run() {
        switch (this.index) {
            case 0:
                BubbleBottomBar.restoreSelection(this.bar);
                break;
            default:
                this.bar.moveIndicator(this.bar.selectedIndex, false);
                break;
        }
    }
}
