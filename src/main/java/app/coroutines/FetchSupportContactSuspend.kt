/*
 * Suspending LoginActivity extension that loads contact details from the API and stores the
 * whatsapp value in whatsappNumber.
 */
package app.coroutines

import android.util.Log
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.LoginActivity

suspend fun LoginActivity.fetchSupportContact() {
    try {
        val response = RetrofitClient.apiService.getContact(emptyMap())
        if (response.isSuccessful) {
            // A null body or data keeps the old number, while a null whatsapp field sets it to
            // empty.
            response.body()?.data?.let { whatsappNumber = it.whatsapp ?: "" }
        }
    } catch (e: Exception) {
        Log.e("Login", "Failed to fetch support contact: ${e.message}")
    }
}
