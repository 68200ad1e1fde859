/*
 * No-argument function that opens the bank-details screen from the wallet screen.
 */
package app.coroutines;

import android.content.Intent;

import com.evremex.xsi.ui.BankDetailsActivity;
import com.evremex.xsi.ui.WalletActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class WalletBankDetailsAction extends Lambda implements Function0 {
    public final WalletActivity wallet;

    public WalletBankDetailsAction(WalletActivity walletActivity) {
        super(0);
        this.wallet = walletActivity;
    }

    /**
     * Each call starts a new instance on top of the wallet; Unit is returned as the Function0
     * result.
     */
    public final Object invoke() {
        this.wallet.startActivity(new Intent(this.wallet, BankDetailsActivity.class));
        return Unit.INSTANCE;
    }
}
