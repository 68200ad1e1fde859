/*
 * Loads the wallet history for one mobile number and hands the activity only the credits it should
 * list: successful deposits and successful admin transfers marked received. All activity calls run
 * on the main thread. A failed response, or one whose success flag is not true, shows the server's
 * message as a toast. A thrown exception shows a network error toast instead.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.AddFundsHistoryActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchHistoryCoroutine(
    private val mobile: String,
    private val activity: AddFundsHistoryActivity
) {

    suspend fun fetchHistory() {
        try {
            val response = RetrofitClient.apiService.getWalletHistory(mapOf("mobile" to mobile))

            withContext(Dispatchers.Main) {
                if (response.isSuccessful && response.body()?.success == true) {
                    val allTransactions = response.body()?.data?.items.orEmpty()
                    val filtered = allTransactions.filter {
                        // A null mode, type or status becomes an empty string, so an item with no
                        // status is always dropped. For example, mode ADMIN, type Received and
                        // status SUCCESS passes the filter.
                        val mode = it.mode?.lowercase(Locale.getDefault()) ?: ""
                        val type = it.type?.lowercase(Locale.getDefault()) ?: ""
                        val status = it.status?.lowercase(Locale.getDefault()) ?: ""
                        status == "success" &&
                        (mode == "deposit" || (mode == "admin" && type == "received"))
                    }
                    activity.showTransactions(filtered)
                } else {
                    activity.showToast(response.body()?.message ?: "Unable to load history")
                }
            }

        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                activity.showToast("Network error while loading history")
            }
        }
    }
}
