/*
 * Requests up to 100 withdrawal history entries for a mobile number and hands them to the
 * activity's list. Any failure is reported with a toast instead.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.WithdrawHistoryActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchHistory(mobile: String, activity: WithdrawHistoryActivity) {

    try {

        val api = RetrofitClient.apiService

        val body = mapOf(
            "mobile" to mobile,
            "limit" to 100
        )

        val response = api.getWithdrawalHistory(body)

        withContext(Dispatchers.Main) {

            val data = response.body()

            if (response.isSuccessful && data != null && data.success) {

                // A missing data object or item list becomes an empty list, so the activity still
                // gets a list to show.
                val items = data.data?.items ?: emptyList()

                activity.showTransactions(items)

            } else {

                // The server's own message is used when the body parsed; otherwise a generic text
                // is shown.
                activity.showToast(data?.message ?: "Unable to load history")
            }
        }

    } catch (e: Exception) {

        withContext(Dispatchers.Main) {

            // The exception's own message is not shown here.
            activity.showToast("Network error while loading history")
        }
    }
}
