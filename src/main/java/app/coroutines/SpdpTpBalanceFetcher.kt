/*
 * Fetches the wallet balance for a mobile number and shows it on the SPDPTP screen. The parsed
 * value is stored in the activity's balance field, and then the balance view and updateTotals run
 * on the main thread. A failed response, a false success flag or any exception leaves both balance
 * and the view unchanged, and the caller gets no sign of failure.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.SPDPTPActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SPDPTPActivity.fetchBalance(mobile: String) {
    try {
        val apiService = RetrofitClient.apiService
        val response = apiService.getWalletBalance(mapOf("mobile" to mobile))

        if (response.isSuccessful) {
            val walletResponse = response.body()
            if (walletResponse?.success == true) {
                val balStr = walletResponse.data?.balance
                // Thousands separators are stripped before parsing
                balance = if (balStr != null) {
                    // A missing or unparseable balance becomes 0.0, e.g. "1,234.5" gives 1234.5
                    // and "abc" gives 0.0.
                    balStr.replace(",", "").toDoubleOrNull() ?: 0.0
                } else {
                    0.0
                }

                // balance is set on the caller's dispatcher. Only the text view update switches to
                // Main.
                withContext(Dispatchers.Main) {
                    // Shows two decimals, e.g. 1234.5 becomes "₹1234.50".
                    tvWalletBalance.text = "₹${String.format("%.2f", balance)}"
                    // Runs after balance is set, so the totals are worked out from the value just
                    // fetched.
                    updateTotals()
                }
            }
        }
    } catch (ignored: Exception) {
    }
}
