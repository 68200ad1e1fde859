package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.SinglePanaBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetch balance for SinglePanaBulkActivity. Same parsing as PannaActivity (getWalletBalance).
 */
suspend fun fetchSinglePanaBalance(mobileNumber: String, activity: SinglePanaBulkActivity) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobileNumber))
        if (response.isSuccessful) {
            val body = response.body()
            if (body?.success == true) {
                // Commas are stripped so a grouped value like "1,250.50" parses as 1250.5. A
                // missing or unparsable balance sets walletBalance to 0.0.
                activity.walletBalance = body.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                // The label is a view, so it is updated on the main thread.
                withContext(Dispatchers.Main) {
                    activity.tvWalletBalance.text = "₹${String.format("%.2f", activity.walletBalance)}"
                    activity.updateTotals()
                }
            }
        }
    } catch (_: Exception) {
        // Errors are ignored; the balance stays as it was.
    }
}
