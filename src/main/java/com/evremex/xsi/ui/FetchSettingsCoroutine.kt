package com.evremex.xsi.ui

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Retries only while attempt < maxAttempts. Both a failed response and a thrown exception wait
 * 1500 ms, then hand the next try to loadSettings on the main thread.
 */
internal suspend fun HomeActivity.fetchSettings(attempt: Int, maxAttempts: Int) {
    try {
        val response = RetrofitClient.apiService.getSettings(emptyMap())
        val body = response.body()

        // A successful HTTP status alone is not enough; body.success must be true. A null data
        // field saves nothing and skips ApplyShareLinkTask.
        if (response.isSuccessful && body?.success == true) {
            body.data?.let { data ->
                getSharedPreferences("app_settings_prefs", Context.MODE_PRIVATE).edit {
                    // A missing or non-numeric value such as "10.5" falls back to the default
                    // shown, here 100.
                    putInt("min_deposit", data.minDeposit?.toIntOrNull() ?: 100)
                    putInt("max_deposit", data.maxDeposit?.toIntOrNull() ?: 50000)
                    putInt("min_withdraw", data.minWithdraw?.toIntOrNull() ?: 500)
                    putInt("max_withdraw", data.maxWithdraw?.toIntOrNull() ?: 50000)
                    putInt("min_transfer", data.minTransfer?.toIntOrNull() ?: 100)
                    putInt("max_transfer", data.maxTransfer?.toIntOrNull() ?: 10000)
                    putInt("min_bid", data.minBid?.toIntOrNull() ?: 10)
                    putInt("max_bid", data.maxBid?.toIntOrNull() ?: 10000)
                    putInt("welcome_bonus", data.welcomeBonus?.toIntOrNull() ?: 0)
                    putString("withdraw_open_time", data.withdrawOpenTime ?: "09:00")
                    putString("withdraw_close_time", data.withdrawCloseTime ?: "18:00")
                    putString("share_link", data.shareLink ?: "")
                    putString("website", data.website ?: "")
                    putLong("last_fetch_time", System.currentTimeMillis())
                }
                Log.d("HomeActivity", "Settings saved: minBid=${data.minBid}, maxBid=${data.maxBid}, minWithdraw=${data.minWithdraw}")

                // ApplyShareLinkTask must touch views on the main thread, so it runs there after the
                // edit is applied.
                withContext(Dispatchers.Main) {
                    ApplyShareLinkTask(this@fetchSettings, data).run()
                }
            }
        } else if (attempt < maxAttempts) {
            delay(1500L)
            withContext(Dispatchers.Main) {
                SettingsRetryOnFailedResponse(this@fetchSettings, attempt).run()
            }
        }
    } catch (e: Exception) {
        Log.e("HomeActivity", "Error fetching settings: ${e.message}")
        if (attempt < maxAttempts) {
            delay(1500L)
            withContext(Dispatchers.Main) {
                SettingsRetryOnException(this@fetchSettings, attempt).run()
            }
        }
    }
}
