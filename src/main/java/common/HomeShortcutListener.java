/*
 * Serves two home shortcuts with one class, chosen by the kind given at construction. Any kind but
 * 0 starts MainGaliDisawarActivity on top of home, which stays open beneath it.
 */
package common;

import android.content.Intent;
import android.view.View;

import com.evremex.xsi.ui.HomeActivity;
import com.evremex.xsi.ui.MainGaliDisawarActivity;

/**
 * Kind 0 opens WhatsApp support; any other kind opens the Gali Disawar (jackpot) market.
 */
public final class HomeShortcutListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final int kind;

    public HomeShortcutListener(HomeActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.openWhatsApp();
                return;
            default:
                this.activity.startActivity(new Intent(this.activity, MainGaliDisawarActivity.class));
                return;
        }
    }
}
