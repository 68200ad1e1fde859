/*
 * Fetches the wallet balance for a mobile number, stores it on the activity, then redisplays it
 * through BalanceTextUpdater on the main thread. Unsuccessful responses and exceptions are
 * ignored, leaving the previous balance and text in place.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.JodiBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WalletBalanceFetcher(private val mobile: String, private val activity: JodiBulkActivity) {

    suspend fun fetch() {
        try {
            val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
            if (response.isSuccessful() && response.body()?.success == true) {
                // For example, "1,234.50" becomes 1234.5, while a null or unparseable value
                // becomes 0.0.
                val balanceStr = response.body()?.data?.balance
                // Strip thousands separators before parsing; fall back to zero
                activity.walletBalance = if (balanceStr != null) balanceStr.replace(",", "").toDoubleOrNull() ?: 0.0 else 0.0
                // walletBalance is assigned before switching to Main, so the update reads the new
                // value.
                withContext(Dispatchers.Main) {
                    BalanceTextUpdater(activity).update()
                }
            }
        } catch (e: Exception) {}
    }
}
