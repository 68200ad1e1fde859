package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.BasePageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the app settings and stores the share link.
 */
suspend fun BasePageActivity.fetchSettings() {
    // Any exception is swallowed, and downloadLink keeps its previous value.
    try {
        val apiService = RetrofitClient.apiService
        val response = apiService.getSettings(emptyMap())

        withContext(Dispatchers.Main) {
            if (response.isSuccessful) {
                val settingsResponse = response.body()
                if (settingsResponse?.success == true) {
                    val data = response.body()?.data
                    if (data != null) {
                        // A null shareLink is stored as an empty string. A response without data
                        // leaves downloadLink unchanged.
                        downloadLink = data.shareLink ?: ""
                    }
                }
            }
        }
    } catch (ignored: Exception) {
    }
}
