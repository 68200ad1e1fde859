package app.coroutines

import android.content.Context
import android.view.View
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.GamePlayActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the unread notification count and updates the badge on the main thread.
 */
suspend fun GamePlayActivity.fetchNotificationCount() {
    // Errors are swallowed, so a failed fetch leaves the badge as it was.
    try {
        val prefs = getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE)
        // A missing stored value is sent as 0.
        val userId = prefs.getInt("user_id", 0)
        val lastSeenId = prefs.getInt("last_seen_notification_id", 0)

        val apiService = RetrofitClient.apiService
        val params = mapOf(
            "user_id" to "$userId",
            "last_seen_id" to "$lastSeenId"
        )

        val response = apiService.getNotifications(params)

        // Views may only be changed on the main thread. The request itself ran on the caller's
        // dispatcher.
        withContext(Dispatchers.Main) {
            if (response.isSuccessful) {
                val notifResponse = response.body()
                if (notifResponse?.success == true) {
                    val unreadCount = response.body()?.data?.unreadCount ?: 0

                    if (unreadCount > 0) {
                        tvNotificationBadge.visibility = View.VISIBLE
                        // Counts above 99 show "99+", e.g. 120 shows "99+".
                        tvNotificationBadge.text = if (unreadCount > 99) "99+" else "$unreadCount"
                    } else {
                        tvNotificationBadge.visibility = View.GONE
                    }
                }
            }
        }
    } catch (ignored: Exception) {
    }
}
