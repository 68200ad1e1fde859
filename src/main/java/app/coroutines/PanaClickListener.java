/*
 * Sends the bound chip value to one of two adapter callbacks: action 2 goes to the Jodi adapter's
 * onJodiClick, and every other action goes to the single pana adapter's onRemove. adapter and item
 * are stored as Object and cast on click, so a mismatched pairing throws ClassCastException only
 * when tapped.
 */
package app.coroutines;

import android.view.View;

import com.evremex.xsi.ui.JodiBulkActivity;
import com.evremex.xsi.ui.SinglePanaBulkActivity;

/**
 * Remove buttons of the chip lists: the adapter's callback gets the chip's value.
 */
public final class PanaClickListener implements View.OnClickListener {
    public final Object adapter;
    public final int action;
    public final Object item;

    public PanaClickListener(Object adapter, int action, Object item) {
        this.adapter = adapter;
        this.action = action;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 2:
                ((JodiBulkActivity.JodiAdapter) this.adapter).onJodiClick.invoke((String) this.item);
                return;
            default:
                ((SinglePanaBulkActivity.PanaAdapter) this.adapter).onRemove.invoke((String) this.item);
        }
    }
}
