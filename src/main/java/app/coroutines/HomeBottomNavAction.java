/*
 * Kotlin-style one-argument function that maps a bottom bar item id to a home-screen action:
 * opening WhatsApp or navigating to the passbook, wallet or winning screen.
 */
package app.coroutines;

import com.evremex.xsi.R;
import com.evremex.xsi.ui.HomeActivity;
import com.evremex.xsi.ui.PassbookActivity;
import com.evremex.xsi.ui.WalletActivity;
import com.evremex.xsi.ui.WinningActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Handles bottom navigation item selection.
 * Always reports the selection as handled.
 */
public final class HomeBottomNavAction extends Lambda<Boolean> implements Function1<Integer, Boolean> {
    /**
     * Activity whose openWhatsApp and navigateTo methods carry out the chosen action.
     */
    public final HomeActivity home;

    public HomeBottomNavAction(HomeActivity homeActivity) {
        // Arity 1 matches the single id argument of Function1.
        super(1);
        this.home = homeActivity;
    }

    public final Boolean invoke(Integer id) {
        // Unboxing means a null id throws here.
        int itemId = id.intValue();
        // Ids are compared one by one against resource ids; an id matching none falls through
        // without any action.
        if (itemId == R.id.bottom_chat) {
            this.home.openWhatsApp();
        } else if (itemId == R.id.bottom_passbook) {
            this.home.navigateTo(PassbookActivity.class);
        } else if (itemId == R.id.bottom_wallet) {
            this.home.navigateTo(WalletActivity.class);
        } else if (itemId == R.id.bottom_winning) {
            this.home.navigateTo(WinningActivity.class);
        }
        return Boolean.TRUE;
    }
}
