package app.coroutines;

import android.content.Intent;

import com.evremex.xsi.ui.WithdrawFundsActivity;
import com.evremex.xsi.ui.WalletActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Opens the withdraw screen.
 */
public final class WalletWithdrawFundsAction extends Lambda implements Function0 {
    public final WalletActivity wallet;

    public WalletWithdrawFundsAction(WalletActivity walletActivity) {
        super(0);
        this.wallet = walletActivity;
    }

    public final Object invoke() {
        // Starts the withdraw screen on top of the wallet, which stays open underneath.
        this.wallet.startActivity(new Intent(this.wallet, WithdrawFundsActivity.class));
        return Unit.INSTANCE;
    }
}
