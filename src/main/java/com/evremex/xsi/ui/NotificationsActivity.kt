/*
 * Shows the signed-in user's notifications as a list inside the page frame supplied by
 * BasePageActivity. onCreate builds the views and starts the first load, and refreshData reloads
 * the same way. Each load hides the list and empty view, shows the progress bar, calls the
 * notifications API on the IO dispatcher, then switches to the main thread to show the list or the
 * empty view. The highest notification id the server reports is kept in preferences and sent back
 * as last_seen_id on the next load.
 */
package com.evremex.xsi.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.utils.PrefManager
import com.evremex.xsi.R
import com.evremex.xsi.network.NotificationItem
import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationsActivity : BasePageActivity() {

    override fun getDrawerNavId(): Int = R.id.nav_notification
    override fun getTitleText(): String = "Notifications"
    override fun getSubtitle(): String = "Stay updated"
    override fun getBottomNavId(): Int = R.id.bottom_home

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyView: View
    private lateinit var adapter: NotificationsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 🔹 Inflate into BasePageActivity's contentContainer
        contentContainer?.let { container ->
            container.removeAllViews()
            // attachToRoot is false so the inflated layout can be added once with addView, after
            // any earlier content has been cleared.
            val view = LayoutInflater.from(this).inflate(R.layout.activity_notifications, container, false)
            container.addView(view)
            
            recyclerView = view.findViewById(R.id.rvNotifications)
            progressBar = view.findViewById(R.id.progressBar)
            emptyView = view.findViewById(R.id.emptyView)

            adapter = NotificationsAdapter()
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter
        }

        fetchNotifications()
    }

    /**
     * Runs the parent refresh first, then reloads the list with the same visibility sequence as
     * the first load.
     */
    override fun refreshData() {
        super.refreshData()
        fetchNotifications()
    }

    private fun fetchNotifications() {
        // Before each request, only the progress bar is visible, so a failed or empty result never
        // leaves an old list showing.
        progressBar.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        emptyView.visibility = View.GONE

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val prefs = PrefManager(this@NotificationsActivity)
                // Defaults to 0 when nothing has been stored yet, and it is sent as "0".
                val lastSeenId = prefs.prefs.getInt("last_seen_notification_id", 0)
                
                // A missing user_id is sent as "0" as well; both values go as strings in the
                // request map.
                val response = RetrofitClient.apiService.getNotifications(
                    mapOf(
                        "user_id" to prefs.prefs.getInt("user_id", 0).toString(),
                        "last_seen_id" to lastSeenId.toString()
                    )
                )
                
                // View changes must happen on the main thread, so the result is handled back there
                // after the network call.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    
                    if (response.isSuccessful && response.body()?.success == true) {
                        val notifications = response.body()?.data?.notifications ?: emptyList()
                        
                        val maxId = response.body()?.data?.maxId ?: 0
                        // The stored id only moves forward: with 40 stored, a maxId of 55 saves
                        // 55, while 30 (or a missing value, read as 0) leaves 40.
                        if (maxId > lastSeenId) {
                            prefs.prefs.edit().putInt("last_seen_notification_id", maxId).apply()
                        }

                        // An empty list on a successful response shows the empty view rather than
                        // an empty RecyclerView.
                        if (notifications.isNotEmpty()) {
                            adapter.items = notifications
                            adapter.notifyDataSetChanged()
                            recyclerView.visibility = View.VISIBLE
                            emptyView.visibility = View.GONE
                        } else {
                            recyclerView.visibility = View.GONE
                            emptyView.visibility = View.VISIBLE
                        }
                    } else {
                        // A non-2xx response or success not equal to true ends with only the empty
                        // view visible, since the list was hidden at the start.
                        emptyView.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // Any exception from preferences or the request hides the spinner, shows the empty
                // view and a toast.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                    showToast("Failed to load notifications")
                }
            }
        }
    }

    inner class NotificationsAdapter : RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder>() {
        
        /**
         * Replaced as a whole on each successful load, then followed by a full
         * notifyDataSetChanged.
         */
        var items: List<NotificationItem> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
            return NotificationViewHolder(view)
        }

        override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
            val item = items[position]
            // A null title shows "Notification"; null message or time shows blank text.
            holder.titleView.text = item.title ?: "Notification"
            holder.messageView.text = item.message ?: ""
            holder.timeView.text = item.createdAt ?: ""
            
            // Only isRead == true hides the dot, so a null isRead counts as unread.
            holder.unreadIndicator.visibility = if (item.isRead == true) View.GONE else View.VISIBLE
        }

        override fun getItemCount(): Int = items.size

        inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(R.id.tvTitle)
            val messageView: TextView = itemView.findViewById(R.id.tvMessage)
            val timeView: TextView = itemView.findViewById(R.id.tvTime)
            val unreadIndicator: View = itemView.findViewById(R.id.unreadIndicator)
        }
    }
}
