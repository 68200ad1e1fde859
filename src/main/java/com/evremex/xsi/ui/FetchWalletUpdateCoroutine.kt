/*
 * Writes a wallet response's balance into tvWalletBalance as rupees, then runs the optional
 * callback.
 */
package com.evremex.xsi.ui

import com.evremex.xsi.network.WalletResponse
import java.util.Locale

internal fun HomeActivity.updateWalletBalance(response: WalletResponse, callback: (() -> Unit)?) {
    val balanceStr = response.data?.balance ?: "0"
    // Unparsable balances show raw; 1234.5 shows ₹1,234.50.
    tvWalletBalance.text = try {
        "₹${"%,.2f".format(Locale.US, balanceStr.toDouble())}"
    } catch (_: Exception) {
        "₹$balanceStr"
    }
    callback?.invoke()
}
