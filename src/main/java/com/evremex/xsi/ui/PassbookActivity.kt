/*
 * Shows a wallet passbook one day at a time: a header with previous and next arrows and a tappable
 * date label is inserted above the inherited transaction list, and `calendar` holds the selected
 * day. Each load first asks the wallet-balance endpoint for the stored mobile number and shows the
 * balance. It then launches `FundHistoryCoroutine` with that mobile number, the selected ISO date,
 * this activity and the parsed passbook balance. Rows passed to `showRows` fill the `items` list
 * that `PassbookAdapter` shares by reference. Changing the day or refreshing clears that list
 * before the next fetch.
 */
package com.evremex.xsi.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evremex.xsi.R
import com.evremex.xsi.network.RetrofitClient
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.utils.PrefManager
import app.clicks.ViewClickHandler
import app.coroutines.FundHistoryCoroutine

class PassbookActivity : BasePageActivity() {

    companion object {
        /**
         * Takes the word after a case-insensitive "Game " prefix. It cuts at " (" first, then at
         * the first space, else uses the whole rest trimmed. "Game Lucky (Open)" gives "Lucky",
         * "Game Lucky Night" gives "Lucky", and "Game Lucky" gives "Lucky". A bare "Game " yields
         * null, as does any remark without the prefix.
         */
        fun extractGameName(remark: String): String? {
            if (remark.isBlank()) {
                return null
            }
            return if (remark.startsWith("Game ", ignoreCase = true)) {
                val name = remark.substring(5)
                var cut = name.indexOf(" (")
                // A cut of 0 means the rest starts with the separator, so it is treated like no
                // match. For example, "Game  X" falls through to the trimmed "X".
                if (cut <= 0) {
                    cut = name.indexOf(" ")
                    if (cut <= 0) {
                        val trimmed = name.trim()
                        return if (trimmed.isBlank()) null else trimmed
                    }
                }
                name.substring(0, cut).trim()
            } else {
                null
            }
        }

        /**
         * Gives two decimals and no grouping, using the default locale, so 1234.5 becomes
         * "1234.50".
         */
        fun formatAmount(amount: Double): String =
            String.format("%.2f", amount)
    }

    /**
     * These overrides return the fixed page values declared further down in this class.
     */
    override fun getTitleText(): String = pageTitle
    override fun getSubtitle(): String = pageSubtitle
    override fun getDrawerNavId(): Int = navItemId
    override fun getBottomNavId(): Int = bottomNavItemId
    override fun getEmptySubtitleRes(): Int = R.string.empty_state_passbook_subtitle

    private class PassbookViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val strip: View = itemView.findViewById(R.id.viewStrip)
        val iconBg: View = itemView.findViewById(R.id.viewIconBg)
        val icon: android.widget.TextView = itemView.findViewById(R.id.tvIcon)
        val titleView: android.widget.TextView = itemView.findViewById(R.id.tvTitle)
        val timeView: android.widget.TextView = itemView.findViewById(R.id.tvTime)
        val typeView: android.widget.TextView = itemView.findViewById(R.id.tvType)
        val prevBalanceView: android.widget.TextView = itemView.findViewById(R.id.tvPrevBalance)
        val txnAmountView: android.widget.TextView = itemView.findViewById(R.id.tvTxnAmount)
        val currBalanceView: android.widget.TextView = itemView.findViewById(R.id.tvCurrentBalance)
    }

    /**
     * Holds the activity's own `items` list, not a copy, so callers change that list and then call
     * `notifyDataSetChanged`.
     */
    private inner class PassbookAdapter(private val items: List<PassbookRow>) :
        RecyclerView.Adapter<PassbookViewHolder>() {
        /**
         * Highest position already animated. Rebinding a row at or below it, for example when
         * scrolling back, skips the entrance animation. The adapter is kept across `showRows`
         * calls, so this value carries over to later days.
         */
        private var lastAnimatedPosition = -1
        /**
         * Animation delays repeat every 25 positions, so deep rows do not wait ever longer.
         * Position 30 waits (30 % 25) × 55 = 275 ms.
         */
        private val animationCycleLength = 25

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PassbookViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_passbook_entry, parent, false)
            return PassbookViewHolder(view)
        }

        override fun onBindViewHolder(holder: PassbookViewHolder, position: Int) {
            val item = items[position]
            val statusValue = item.status
            // The status is compared case-insensitively, so "SUCCESS" also counts. Any other
            // status is shown in the title, for example "Bid (Pending)", and hides the amount.
            val isSuccess = statusValue.lowercase() == "success"
            val primaryColor = if (item.isCredit) 0xFF16A34A.toInt() else 0xFFDC2626.toInt()
            
            if (item.isCredit) {
                holder.strip.setBackgroundColor(primaryColor)
                holder.iconBg.setBackgroundResource(R.drawable.theme_passbook_icon_ring_credit)
                holder.icon.text = "+"
                holder.icon.setTextColor(primaryColor)
            } else {
                holder.strip.setBackgroundColor(primaryColor)
                holder.iconBg.setBackgroundResource(R.drawable.theme_passbook_icon_ring_debit)
                // The icon uses the Unicode minus sign, while the amount text further down uses an
                // ASCII hyphen.
                holder.icon.text = "\u2212" 
                holder.icon.setTextColor(primaryColor)
            }

            holder.titleView.text = if (!isSuccess) "${item.title} ($statusValue)" else item.title
            holder.timeView.text = "${item.date} \u2022 ${item.time}"
            holder.typeView.text = item.type
            holder.prevBalanceView.text = "\u20B9${formatAmount(item.prevBalance)}"
            holder.currBalanceView.text = "\u20B9${formatAmount(item.currBalance)}"

            val txnAmountStr: String
            val txnAmountColor: Int

            if (isSuccess) {
                val sign = if (item.isCredit) "+" else "-"
                txnAmountStr = "${sign}\u20B9${formatAmount(item.amount)}"
                // Both branches end up with the debit color for debits, and credits use
                // `primaryColor`.
                txnAmountColor = if (item.isCredit) primaryColor else 0xFFDC2626.toInt()
            } else {
                txnAmountStr = ""
                txnAmountColor = 0xFFDC2626.toInt()
            }

            holder.txnAmountView.text = txnAmountStr
            holder.txnAmountView.setTextColor(txnAmountColor)

            if (position > lastAnimatedPosition) {
                lastAnimatedPosition = position
                val itemView = holder.itemView
                itemView.alpha = 0f

                // Even positions slide in from 50 px to the left and odd ones from 50 px to the
                // right. The current offset is then used as the animator's start value.
                itemView.translationX = if (position % 2 == 0) -50f else 50f
                
                // Initial scale
                itemView.scaleX = 0.9f
                itemView.scaleY = 0.9f

                val itemPosition = position % animationCycleLength
                val delay = itemPosition * 55L
                
                val alpha = ObjectAnimator.ofFloat(itemView, "alpha", 0f, 1f)
                val translationX = ObjectAnimator.ofFloat(itemView, "translationX", itemView.translationX, 0f)
                val scaleX = ObjectAnimator.ofFloat(itemView, "scaleX", 0.9f, 1f)
                val scaleY = ObjectAnimator.ofFloat(itemView, "scaleY", 0.9f, 1f)

                val set = AnimatorSet()
                set.playTogether(alpha, translationX, scaleX, scaleY)
                set.duration = 450
                set.startDelay = delay
                // The overshoot tension of 1.1 lets the row briefly pass its final place before
                // settling.
                set.interpolator = OvershootInterpolator(1.1f)
                set.start()
            }
        }
    }

    private val navItemId: Int
        get() = R.id.nav_passbook
    private val bottomNavItemId: Int
        get() = R.id.bottom_passbook
    private val pageTitle: String = "Passbook"
    private val pageSubtitle: String = "All credits, debits and bids."

    /**
     * `amount` is shown without a sign, and the sign comes from `isCredit`. `status` decides
     * whether the amount is shown at all.
     */
    data class PassbookRow(
        val title: String,
        val amount: Double,
        val isCredit: Boolean,
        val type: String,
        val date: String,
        val time: String,
        val prevBalance: Double,
        val currBalance: Double,
        val status: String
    )

    private lateinit var prefManager: PrefManager
    private var rows: List<PassbookRow> = emptyList()
    /**
     * This list is handed to the adapter, so it must only be changed on the main thread and
     * followed by a notify call.
     */
    private val items = ArrayList<PassbookRow>()
    private var adapter: PassbookAdapter? = null

    /**
     * The selected day, kept as a plain field. The arrow handlers change it by one day and then
     * call `resetToDate`, which reads it for the label and the request date.
     */
    @JvmField val calendar: Calendar = Calendar.getInstance()
    /**
     * `SimpleDateFormat` is not thread-safe. These formatters are only used on the main thread,
     * including inside the `withContext(Main)` block of `fetchBalance`.
     */
    private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val displayDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
    private lateinit var tvDateLabel: TextView
    /**
     * Keeps the date header from being inserted twice into the same parent.
     */
    private var headerAdded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(this)

        // Add date navigation header above the RecyclerView
        if (!headerAdded) {
            // The header can only be placed if the list sits in a `ViewGroup`. It goes in at the
            // list's own index, which pushes the list one slot down so the header sits right
            // before it.
            val parent = transactionsRecycler.parent as? ViewGroup
            if (parent != null) {
                val idx = parent.indexOfChild(transactionsRecycler)
                // Padding values are in dp and are converted to px. At density 2.0, 16 dp becomes
                // 32 px.
                val dp = resources.displayMetrics.density
                val header = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding((16 * dp).toInt(), (10 * dp).toInt(), (16 * dp).toInt(), (6 * dp).toInt())
                }
                val prev = TextView(this).apply {
                    text = "\u25C0"
                    textSize = 18f
                    setPadding((12 * dp).toInt(), (8 * dp).toInt(), (12 * dp).toInt(), (8 * dp).toInt())
                    setTextColor(0xFF0D9488.toInt())
                    setOnClickListener {
                        calendar.add(Calendar.DAY_OF_MONTH, -1)
                        resetToDate()
                    }
                }
                header.addView(prev)
                tvDateLabel = TextView(this).apply {
                    text = "Today, " + displayDateFormat.format(calendar.time)
                    textSize = 15f
                    setTextColor(getColor(R.color.theme_text_primary))
                    setTypeface(null, Typeface.BOLD)
                    gravity = Gravity.CENTER
                    // A zero width with weight 1 makes the label take all the space left between
                    // the two arrows.
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    // Tapping the label opens a date picker; the picked day is then loaded.
                    setOnClickListener(ViewClickHandler(13, this@PassbookActivity))
                }
                header.addView(tvDateLabel)
                val next = TextView(this).apply {
                    text = "\u25B6"
                    textSize = 18f
                    setPadding((12 * dp).toInt(), (8 * dp).toInt(), (12 * dp).toInt(), (8 * dp).toInt())
                    setTextColor(0xFF0D9488.toInt())
                    setOnClickListener {
                        calendar.add(Calendar.DAY_OF_MONTH, 1)
                        resetToDate()
                    }
                }
                header.addView(next)
                parent.addView(header, idx)
                headerAdded = true
            }
        }

        fetchBalance()
    }

    /**
     * Empties the list at once so that stale rows from the previous load are not shown while the
     * new request runs.
     */
    override fun refreshData() {
        items.clear()
        adapter?.notifyDataSetChanged()
        rows = emptyList()
        fetchBalance()
    }

    private fun fetchBalance() {
        // Without a stored mobile number, no request is made and a pull-to-refresh ends at once.
        val mobile = prefManager.getMobile() ?: run { swipeRefresh.isRefreshing = false; return }
        // The balance request runs on IO, and all view and formatter work happens after switching
        // to Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null && body.success) {
                            showBalance(body.data?.balance)
                            // Grouping commas are removed before parsing, so "1,250.50" becomes
                            // 1250.5. A missing or unparsable value falls back to 0.0.
                            val passbookBal = body.data?.passbookBalance
                                ?.replace(",", "")
                                ?.toDoubleOrNull() ?: 0.0
                            val selectedDate = isoDateFormat.format(calendar.time)
                            // The history request is a separate launch and is not awaited, so the
                            // refresh indicator stops when the balance arrives rather than when
                            // the rows arrive.
                            CoroutineScope(Dispatchers.IO).launch(
                                block = FundHistoryCoroutine(mobile, selectedDate, this@PassbookActivity, passbookBal)
                            )
                        }
                    }
                    // The indicator stops whether or not the response was successful. A failed
                    // response or body shows no balance and loads no rows.
                    swipeRefresh.isRefreshing = false
                }
            } catch (_: Exception) {
                withContext(Dispatchers.Main) {
                    swipeRefresh.isRefreshing = false
                }
            }
        }
    }

    /**
     * "Today, " is added only when the selected day matches the current day at yyyy-MM-dd
     * precision, so the time of day is ignored.
     */
    fun resetToDate() {
        val today = Calendar.getInstance()
        val isToday = isoDateFormat.format(calendar.time) == isoDateFormat.format(today.time)
        tvDateLabel.text = if (isToday) "Today, " + displayDateFormat.format(calendar.time) else displayDateFormat.format(calendar.time)
        items.clear()
        rows = emptyList()
        adapter?.notifyDataSetChanged()
        fetchBalance()
    }

    /** Shows the selected day's rows (FundHistoryCoroutine), or the empty state when there are none. */
    fun showRows(newRows: List<PassbookRow>) {
        items.clear()
        items.addAll(newRows)
        rows = newRows
        // The adapter is created on the first delivery of rows, and later deliveries only notify
        // it of the change.
        if (adapter == null) {
            adapter = PassbookAdapter(items)
            transactionsRecycler.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
        // The empty-state container is hidden again whenever a later day has rows.
        emptyStateContainer.visibility = if (newRows.isEmpty()) View.VISIBLE else View.GONE
        if (newRows.isEmpty()) showEmptyState()
    }
}
