package com.evremex.xsi.ui

import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// HELPER METHODS

/**
 * مدیریت منطق تکرار درخواست با تأخیر (Retry with Delay)
 */
internal suspend fun HomeActivity.fetchWalletCoroutine(mobile: String, attempt: Int, maxAttempts: Int, callback: () -> Unit) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))

        if (response.isSuccessful) {
            val data = response.body()
            // An HTTP success whose success flag is not true is retried like a server error.
            if (data?.success == true) {
                // پیدا شد، آپدیت و پایان فرآیند
                withContext(Dispatchers.Main) {
                    updateWalletBalance(data, null)
                    callback()
                }
                return
            }

            // پیدا نشد، تلاش مجدد اگر تعداد کافی نرسیده بود
            if (attempt < maxAttempts) {
                delay(1500L) // تأخیر در کوروتین
                withContext(Dispatchers.Main) {
                    // Each retry runs on the main dispatcher and nests inside this call; starting
                    // at attempt 1 with maxAttempts 3 gives at most three requests and 3 seconds
                    // of delay.
                    fetchWalletCoroutine(mobile, attempt + 1, maxAttempts, callback)
                }
            } else {
                withContext(Dispatchers.Main) { callback() } // تلاش‌های مجدد تمام شده
            }
        } else {
            // مدیریت خطای سرور
            if (attempt < maxAttempts) {
                delay(1500L)
                withContext(Dispatchers.Main) {
                    fetchWalletCoroutine(mobile, attempt + 1, maxAttempts, callback)
                }
            } else {
                withContext(Dispatchers.Main) { callback() }
            }
        }
    } catch (e: Exception) {
        // مدیریت خطای شبکه
        if (attempt < maxAttempts) {
            delay(1500L)
            withContext(Dispatchers.Main) {
                fetchWalletCoroutine(mobile, attempt + 1, maxAttempts, callback)
            }
        } else {
            // When attempts run out, callback still runs on the main dispatcher, even without a
            // wallet.
            withContext(Dispatchers.Main) { callback() }
        }
    }
}
