/*
 * Loads a number's wallet balance into walletLimit, then refreshes the balance label and totals on
 * the main thread. An unsuccessful reply changes nothing, and exceptions are dropped.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.GroupPanaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchBalance(mobile: String, activity: GroupPanaActivity) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        if (response.isSuccessful && response.body()?.success == true) {
            // Grouping commas are stripped, so "1,250.50" parses to 1250.5. An absent or
            // unparsable balance becomes 0.0.
            activity.walletLimit = response.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            withContext(Dispatchers.Main) {
                activity.tvWalletBalance.text = "₹${"%.2f".format(activity.walletLimit)}"
                activity.updateTotals()
            }
        }
    } catch (e: Exception) {}
}
