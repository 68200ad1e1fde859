package app.coroutines

import android.content.Context
import android.view.View
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.BasePageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the unread notification count and updates the badge on the main thread.
 */
suspend fun BasePageActivity.fetchNotificationCount() {
    // Any failure, network errors included, is swallowed and the badge keeps its current state.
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

        // The request runs on the caller's dispatcher. Only the badge update switches to Main,
        // because views must be touched on the main thread.
        withContext(Dispatchers.Main) {
            if (response.isSuccessful()) {
                val notifResponse = response.body()
                if (notifResponse?.success == true) {
                    val notifUnreadCount = response.body()?.data?.unreadCount ?: 0

                    if (notifUnreadCount > 0) {
                        tvNotificationBadge.visibility = View.VISIBLE
                        // Caps the label, e.g. 99 shows "99" and 150 shows "99+".
                        tvNotificationBadge.text = if (notifUnreadCount > 99) "99+" else "$notifUnreadCount"
                    } else {
                        tvNotificationBadge.visibility = View.GONE
                    }
                }
            }
        }
    } catch (ignored: Exception) {
    }
}
