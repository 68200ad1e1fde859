/*
 * Requests contact details with an empty parameter map and passes the response to
 * ContactInfoApplier on the main thread, where the activity's WhatsApp number may be set.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.AddFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContactInfoFetcher(private val activity: AddFundsActivity) {

    suspend fun fetch() {
        // Any exception from the request or the applier is swallowed, so a failure leaves the
        // activity as it was.
        try {
            val response = RetrofitClient.apiService.getContact(emptyMap())
            withContext(Dispatchers.Main) {
                ContactInfoApplier(response, activity).applyContact()
            }
        } catch (e: Exception) {}
    }
}
