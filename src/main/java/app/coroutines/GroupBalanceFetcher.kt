/*
 * Fetches the wallet balance for a mobile number. Only a successful response whose body reports
 * success stores the amount on the screen, then refreshes its label and summary on the main
 * thread.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.GroupJodiActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ========== fetchGroupBalance ==========
suspend fun fetchGroupBalance(mobile: String, activity: GroupJodiActivity) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        val body = response.body()
        if (response.isSuccessful && body != null && body.success) {
            val balanceStr = body.data?.balance
            // Commas are stripped first, so "1,250.5" parses to 1250.5; a null or unparseable
            // value becomes 0.0.
            val balance = balanceStr?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            activity.walletBalance = balance
            withContext(Dispatchers.Main) {
                activity.tvWalletBalance.text = "₹${String.format("%.2f", activity.walletBalance)}"
                activity.updateSummary()
            }
        }
    } catch (e: Exception) {
        // ignore
    }
}
