package com.evremex.xsi.ui

import android.view.View
import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class HomeActivity : BaseLocalizedActivity() {

    /**
     * Each failed try waits 1.5 s and goes again through loadBanners with attempt + 1. Retries
     * stop once attempt reaches maxRetries.
     */
    private suspend fun fetchContactInfo(
        attempt: Int,
        maxRetries: Int
    ) {
        try {
            val response = RetrofitClient
                .getApiService()
                .getContact(emptyMap())

            if (response.isSuccessful &&
                response.body()?.success == true) {
                // The fields are written on the main thread. Null contact values become empty
                // strings.
                withContext(Dispatchers.Main) {
                    response.body()?.data?.let { data ->

                        whatsappNumber = data.whatsapp ?: ""

                        telegramUrl = data.telegram ?: ""

                    }
                }
                return
            }

            // Retry after a short pause while attempts remain
            if (attempt < maxRetries) {
                delay(1500)
                withContext(Dispatchers.Main) { loadBanners(attempt + 1) }
            }
        } catch (e: Exception) {
            // Any exception, such as a network failure, is retried the same way as an unsuccessful
            // response.
            if (attempt < maxRetries) {
                delay(1500)
                withContext(Dispatchers.Main) { loadBanners(attempt + 1) }
            }
        }
    }

    private suspend fun fetchGamesFromApi(
        attempt: Int,
        maxRetries: Int
    ) {
        try {
            val response = RetrofitClient
                .getApiService()
                .getGames(mapOf("market_type" to marketType))

            if (response.isSuccessful) {

                val body = response.body()

                // Needs both the success flag and a non-null data; the null check lets body.data
                // be used without a null assertion.
                if (body?.success == true && body.data != null) {
                    withContext(Dispatchers.Main) {
                        gamesAdapter.setGames(body.data.games)
                    }
                    return
                } else {
                    if (attempt < maxRetries) {
                        delay(1500)
                        withContext(Dispatchers.Main) { loadResults(attempt + 1) }
                    }
                    // This return keeps a 2xx reply with a false success flag or no data from also
                    // reaching the retry below, which would schedule two retries.
                    return
                }
            }

            // Retry after a short pause while attempts remain
            if (attempt < maxRetries) {
                delay(1500)
                withContext(Dispatchers.Main) { loadResults(attempt + 1) }
            }
        } catch (e: Exception) {
            if (attempt < maxRetries) {
                delay(1500)
                withContext(Dispatchers.Main) { loadResults(attempt + 1) }
            }
        }
    }

    private fun showNotificationCount(count: Int) {
        // Zero or negative counts hide the badge. Counts above 99 show "99+", so 150 appears as
        // "99+".
        if (count > 0) {
            tvNotificationBadge.visibility = View.VISIBLE

            tvNotificationBadge.text = when {
                count > 99 -> "99+"
                else -> count.toString()
            }
        } else {
            tvNotificationBadge.visibility = View.GONE
        }
    }

    private suspend fun retryNotificationBadge(
        attempt: Int
    ) {
        withContext(Dispatchers.Main) {
            loadBalance(attempt + 1)
        }
    }
}
