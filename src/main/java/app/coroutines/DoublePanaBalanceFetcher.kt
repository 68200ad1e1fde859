/*
 * Fetches the wallet balance for a mobile number and, on a successful reply, stores it in
 * walletBalance and shows it. The request runs in the caller's context; only the label and
 * update() switch to the main thread.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.DoublePanaBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DoublePanaBulkActivity.fetchBalance(mobile: String) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        // A failed reply or any exception leaves the old balance and label untouched.
        if (response.isSuccessful && response.body()?.success == true) {
            val bal = response.body()?.data?.balance
            // Thousands separators are stripped, e.g. "1,250.50" becomes 1250.5; a missing or
            // unparsable balance shows as 0.00.
            walletBalance = bal?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            withContext(Dispatchers.Main) {
                tvWalletBalance.text = "₹${String.format("%.2f", walletBalance)}"
                update()
            }
        }
    } catch (_: Exception) {}
}
