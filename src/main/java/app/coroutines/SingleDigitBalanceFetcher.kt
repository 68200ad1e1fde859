/*
 * Fetches the wallet balance for a mobile number. When the response and its body report success,
 * the comma-stripped value is parsed, stored on the screen and shown, and the totals are refreshed
 * on the main thread. Failed responses change nothing, and exceptions are ignored.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.SingleDigitActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

// ===========================================================
// SINGLE DIGIT BALANCE FETCHER
// ===========================================================
suspend fun fetchSingleDigitBalance(mobile: String, activity: SingleDigitActivity) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        val body = response.body()
        if (response.isSuccessful && body != null && body.success) {
            val balanceStr = body.data?.balance
            val plainBalance = balanceStr?.replace(",", "")
            // A null or unparseable balance sets walletBalance to zero.
            val balance = plainBalance?.toDoubleOrNull() ?: 0.0
            activity.walletBalance = balance
            withContext(Dispatchers.Main) {
                // Formatting uses the device locale, so 1250.5 shows as "₹1250.50", or as
                // "₹1250,50" where the decimal separator is a comma.
                activity.tvWalletBalance.text = "₹" + String.format(Locale.getDefault(), "%.2f", activity.walletBalance)
                activity.updateTotals()
            }
        }
    } catch (e: Exception) {
        // Silently ignore
    }
}
