/*
 * Fetches the unread notification count for the stored user and shows it on the main thread. A
 * failed response or any exception waits 1.5 seconds and hands the next attempt back to the
 * activity's loadNotificationCount, stopping silently once attempt reaches maxAttempts.
 */
package com.evremex.xsi.ui

import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class FetchNotificationCountTask(
    private val attempt: Int,
    private val maxAttempts: Int,
    private val activity: HomeActivity,
) {

    suspend fun run() {
        try {
            // A missing user_id or last seen id defaults to 0 and is still sent.
            val userId = activity.prefManager.prefs.getInt("user_id", 0)

            val lastSeenId = activity.prefManager.prefs.getInt("last_seen_notification_id", 0)

            val resp = RetrofitClient.apiService.getNotifications(
                mapOf(
                    "user_id" to userId.toString(),
                    "last_seen_id" to lastSeenId.toString()
                )
            )

            val body = resp.body()

            // A body with success false counts as a failure and is retried like an HTTP error.
            if (resp.isSuccessful && body != null && body.success) {
                // A null data block is shown as 0 unread.
                val unread = body.data?.unreadCount ?: 0
                withContext(Dispatchers.Main) {
                    activity.showNotificationCount(unread)
                }
                return
            }

            // With maxAttempts = 3, a call at attempt 3 ends here with no further retry.
            if (attempt >= maxAttempts) return

            delay(1500)
            withContext(Dispatchers.Main) {
                activity.loadNotificationCount(attempt + 1)
            }

        } catch (e: Exception) {
            if (attempt >= maxAttempts) return

            delay(1500)
            withContext(Dispatchers.Main) {
                activity.loadNotificationCount(attempt + 1)
            }
        }
    }
}
