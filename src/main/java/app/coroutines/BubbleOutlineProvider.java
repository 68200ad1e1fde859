/*
 * Gives the view a rectangular outline from its origin to its own current width and height, so a
 * view clipped to its outline follows its size.
 */
package app.coroutines;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.evremex.xsi.ui.BubbleBottomBar;

/**
 * Clips the bubble bottom bar to its current bounds; read again on every resize.
 */
public final class BubbleOutlineProvider extends ViewOutlineProvider {
    public final BubbleBottomBar bar;

    public BubbleOutlineProvider(BubbleBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRect(0, 0, view.getWidth(), view.getHeight());
    }
}
