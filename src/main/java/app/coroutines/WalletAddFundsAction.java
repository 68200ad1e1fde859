package app.coroutines;

import android.content.Intent;

import com.evremex.xsi.ui.AddFundsActivity;
import com.evremex.xsi.ui.WalletActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Opens the add funds screen.
 */
public final class WalletAddFundsAction extends Lambda implements Function0 {
    public final WalletActivity wallet;

    public WalletAddFundsAction(WalletActivity walletActivity) {
        super(0);
        this.wallet = walletActivity;
    }

    public final Object invoke() {
        // Starts the add funds screen on top of the wallet, which stays open underneath.
        this.wallet.startActivity(new Intent(this.wallet, AddFundsActivity.class));
        return Unit.INSTANCE;
    }
}
