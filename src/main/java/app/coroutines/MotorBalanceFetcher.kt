package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.MotorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ---------- Fetch balance ----------
suspend fun fetchMotorBalance(mobile: String, activity: MotorActivity) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        val body = response.body()
        // Only a successful response whose body reports success changes walletBalance; otherwise it
        // and the label keep their current values.
        if (response.isSuccessful && body != null && body.success) {
            val balanceStr = body.data?.balance
            // "2,000" becomes 2000.0; null or unparseable text gives 0.0.
            val balance = balanceStr?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            activity.walletBalance = balance
            withContext(Dispatchers.Main) {
                activity.tvWalletBalance.text = "₹${String.format("%.2f", activity.walletBalance)}"
                activity.refreshBids()
            }
        }
    } catch (e: Exception) {
        // ignore
    }
}
