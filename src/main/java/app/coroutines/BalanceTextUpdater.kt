/*
 * Shows the activity's wallet balance with a rupee sign and two decimals, then refreshes its
 * summary.
 */
package app.coroutines

import com.evremex.xsi.ui.JodiBulkActivity

class BalanceTextUpdater(private val activity: JodiBulkActivity) {
    fun update() {
        activity.tvWalletBalance.text = "₹" + String.format("%.2f", activity.walletBalance)
        activity.updateSummary()
    }
}
