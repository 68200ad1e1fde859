package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.JodiActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the wallet balance for the given mobile number from the API and
 * updates JodiActivity's stored balance and wallet balance text.
 */
class FetchBalanceTask(
    private val mobile: String,
    private val activity: JodiActivity
) {

    suspend fun run() {
        try {
            val response = RetrofitClient.apiService.getWalletBalance(
                mapOf("mobile" to mobile)
            )

            // On an unsuccessful response or success != true nothing is touched, so walletBalance and
            // the label keep their previous values.
            if (response.isSuccessful && response.body()?.success == true) {
                val balanceStr = response.body()?.data?.balance
                // Commas are stripped so "1,250.50" parses as 1250.5; a missing or unparsable
                // balance becomes 0.0.
                val balance = balanceStr?.replace(",", "")?.toDoubleOrNull() ?: 0.0

                activity.walletBalance = balance

                withContext(Dispatchers.Main) {
                    activity.tvWalletBalance.text = "₹" + String.format(Locale.getDefault(), "%.2f", activity.walletBalance)
                    activity.refreshBids()
                }
            }
        } catch (e: Exception) {
            // Silently catch; UI stays as-is
        }
    }
}
