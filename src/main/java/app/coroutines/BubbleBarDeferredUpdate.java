/*
 * Runnable that carries an index and a selected flag and hands both to the bar's indicator
 * movement when it is posted and run.
 */
package app.coroutines;

import com.evremex.xsi.ui.BubbleBottomBar;

// Moves the bar's indicator to the given index later.
public final class BubbleBarDeferredUpdate implements Runnable {
    public final BubbleBottomBar bar;
    public final int index;
    public final boolean selected;

    public BubbleBarDeferredUpdate(BubbleBottomBar bar, int index, boolean selected) {
        this.bar = bar;
        this.index = index;
        this.selected = selected;
    }

    
    /**
     * Arguments are fixed at construction, so a later change to the bar's selection is not
     * reflected here.
     */
    public void run() {
        bar.moveIndicator(this.index, this.selected);
    }
}
