/*
 * Must run in a coroutine. The request runs on the caller's dispatcher, while the text and
 * updateTotals move to Main because views may only change there. Only a successful response whose
 * success flag is true changes anything.
 */
package screens

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.SingleDigitBulkActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the wallet balance for SingleDigitBulkActivity: it becomes the points limit and the
 * header's balance text.
 */
suspend fun fetchSingleDigitBulkBalance(mobile: String, activity: SingleDigitBulkActivity) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        val body = response.body()
        if (response.isSuccessful && body != null && body.success) {
            // Thousands separators are removed first, e.g. "2,000" becomes "2000".
            activity.walletBalance = body.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            withContext(Dispatchers.Main) {
                // Two decimals in the default locale; a balance of 2000.0 shows as ₹2000.00.
                activity.tvWalletBalance.text = "₹" + String.format(Locale.getDefault(), "%.2f", activity.walletBalance)
                activity.updateTotals()
            }
        }
    } catch (e: Exception) {
        // The balance stays as it was
    }
}
