/*
 * Fetches contact data through the shared Retrofit service, then passes the response to storeUpiId
 * on the main dispatcher; any exception is only logged.
 */
package app.coroutines

import android.util.Log
import com.evremex.xsi.network.ApiService
import com.evremex.xsi.network.ContactResponse
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.AddFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

suspend fun fetchUpiId(activity: AddFundsActivity) {
    try {
        val apiService: ApiService = RetrofitClient.apiService
        val response: Response<ContactResponse> = apiService.getContact(emptyMap())

        // storeUpiId writes to the activity, so it is switched to Main, while the request above
        // runs on the caller's dispatcher.
        withContext(Dispatchers.Main) {
            storeUpiId(activity, response)
        }
    } catch (e: Exception) {
        // When the call fails, receiverUpiId is left unchanged.
        Log.e("AddFunds", "Failed to fetch UPI: ${e.message}")
    }
}
