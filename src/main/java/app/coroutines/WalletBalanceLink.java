package app.coroutines;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evremex.xsi.R;

/**
 * Joins a screen's header to the wallet: tapping the wallet balance opens Add Funds (the
 * default branch of ClickHandler).
 */
public final class WalletBalanceLink {

    private WalletBalanceLink() {
    }

    public static void attach(AppCompatActivity activity) {
        View wallet = activity.findViewById(R.id.tvWalletBalance);
        if (wallet != null) {
            wallet.setOnClickListener(new ClickHandler(14, activity));
        }
    }
}
