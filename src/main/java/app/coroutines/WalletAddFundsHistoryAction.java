/*
 * No-argument function that opens the add-funds history screen from the wallet screen.
 */
package app.coroutines;

import android.content.Intent;

import com.evremex.xsi.ui.AddFundsHistoryActivity;
import com.evremex.xsi.ui.WalletActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class WalletAddFundsHistoryAction extends Lambda implements Function0 {
    public final WalletActivity wallet;

    public WalletAddFundsHistoryAction(WalletActivity walletActivity) {
        super(0);
        this.wallet = walletActivity;
    }

    /**
     * The new screen is started on top of the wallet, and Unit is returned to satisfy the
     * Function0 contract.
     */
    public final Object invoke() {
        this.wallet.startActivity(new Intent(this.wallet, AddFundsHistoryActivity.class));
        return Unit.INSTANCE;
    }
}
