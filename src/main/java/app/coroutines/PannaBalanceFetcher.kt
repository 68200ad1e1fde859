package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.PannaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches wallet balance from API (getWalletBalance). Uses String payload (single (String,String) map).
 * Parsing: removes commas, then toDoubleOrNull(). A missing or unparsable balance becomes 0.0.
 */
suspend fun fetchPannaBalance(mobileNumber: String, activity: PannaActivity) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobileNumber))
        // A failed response, or a success flag that is not true, leaves walletBalance and the
        // label unchanged.
        if (response.isSuccessful) {
            val body = response.body()
            if (body?.success == true) {
                activity.walletBalance = body.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                withContext(Dispatchers.Main) {
                    // This runs on the main thread because it touches a view. %.2f keeps two
                    // decimals, e.g. 1250.5 shows as ₹1250.50.
                    activity.tvWalletBalance.text = "₹${String.format("%.2f", activity.walletBalance)}"
                    activity.refreshPanaList()
                }
            }
        }
    } catch (_: Exception) {
        // Errors are ignored; the balance stays as it was.
    }
}
