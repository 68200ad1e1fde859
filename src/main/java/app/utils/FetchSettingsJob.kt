/*
 * Requests settings from the API with an empty parameter map, passes the returned data to
 * SettingsManager.saveSettings and logs a few values read back through it. Returns true only when
 * the response is successful, the body's success flag is true and data is non-null; any other
 * outcome, including a thrown exception, returns false.
 */
package app.utils

import android.util.Log
import com.evremex.xsi.network.RetrofitClient

/**
 * Background job that fetches app settings from the API
 * and persists them to SharedPreferences.
 */
class FetchSettingsJob(private val settingsManager: SettingsManager) {

    suspend fun run(): Boolean {
        return try {
            Log.d("SettingsManager", "Fetching fresh settings from API...")
            val response = RetrofitClient.apiService.getSettings(emptyMap())
            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data
                if (data != null) {
                    settingsManager.saveSettings(data)
                    Log.d("SettingsManager", "Settings saved: minBid=${settingsManager.minBid()}, " +
                            "maxBid=${settingsManager.maxBid()}, minWithdraw=${settingsManager.prefs.getInt("min_withdraw", 500)}")
                    return true
                }
            } else {
                Log.e("SettingsManager", "API failed: ${response.code()}")
            }
            // Reached both for a successful response whose data is null and for a failed one.
            false
        } catch (e: Exception) {
            Log.e("SettingsManager", "Error fetching settings: ${e.message}")
            false
        }
    }
}
