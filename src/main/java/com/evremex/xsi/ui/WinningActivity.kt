/*
 * My Bids screen built inside BasePageActivity's content area. A hub of six cards opens sections,
 * each showing one day's rows with status tabs. currentSection is 0 for the hub and 1 to 6 for the
 * sections: up to MODE_GALI_DISAWAR (3) are bid lists and 4 to 6 are win lists, and the value also
 * serves as a one-based index into SECTION_TITLES. loadSection reads the stored mobile and the
 * calendar day, then on the IO dispatcher fetches the gali names once and builds BidHistoryLoader
 * or WinHistoryLoader with the activity and mode. showBids and showWins filter bids and winRows by
 * the selected tab and sort them newest first.
 */
package com.evremex.xsi.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.coroutines.ActionClickHandler
import app.coroutines.WinningSectionClickListener
import app.coroutines.WinningStatusTabClickListener
import core.StringUtils
import com.evremex.xsi.R
import com.evremex.xsi.network.RetrofitClient
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * My Bids: a hub of six sections (bids and wins of the main, starline and gali disawar markets),
 * each listing one day's rows, filtered by status.
 */
class WinningActivity : BasePageActivity() {

    override fun getTitleText(): String = "My Bids"
    override fun getSubtitle(): String = "Your bids and results"
    override fun getBottomNavId(): Int = R.id.bottom_winning
    override fun getDrawerNavId(): Int = -1

    /**
     * A display-ready bid row: a winningAmount above zero shows the Won line, and timestamp orders
     * the list.
     */
    class BidView(
        val game: String,
        val gameType: String,
        val session: String,
        val digitsLabel: String,
        val amount: String,
        val winningAmount: Double,
        val statusText: String,
        val statusColor: Int,
        val statusBgRes: Int,
        val date: String,
        val time: String,
        val timestamp: Long
    )

    /**
     * A display-ready win row whose amounts are already text; sortKey orders the list newest
     * first.
     */
    class WinRow(
        val game: String,
        val gameType: String,
        val session: String,
        val amount: String,
        val winningAmount: String,
        val status: String,
        val dateLine: String,
        val sortKey: Long
    )

    companion object {
        const val NO_SECTION = 0
        const val MODE_MAIN_GAME = 1
        const val MODE_STARLINE_GAME = 2
        const val MODE_GALI_DISAWAR = 3
        const val MODE_WIN_MAIN_GAME = 4
        const val MODE_WIN_STARLINE_GAME = 5
        const val MODE_WIN_GALI_DISAWAR = 6

        /**
         * The order follows modes 1 to 6 and is read at section minus one, so MODE_WIN_MAIN_GAME
         * (4) picks index 3, winning_main_wins.
         */
        private val SECTION_TITLES = listOf(
            R.string.winning_main_bids, R.string.winning_starline_bids, R.string.winning_gali_bids,
            R.string.winning_main_wins, R.string.winning_starline_wins, R.string.winning_gali_wins
        )

        /**
         * A case-insensitive substring test, so "STARLINE Morning" also counts.
         */
        private fun isStarlineName(name: String) = name.contains("starline", ignoreCase = true)

        fun isStarlineBid(bid: BidView): Boolean = isStarlineName(bid.game)
        fun isStarlineWin(row: WinRow): Boolean = isStarlineName(row.game)
        /**
         * Delegates to the activity, because the fetched gali names live on the instance.
         */
        fun isGaliOrDisawarBid(activity: WinningActivity, bid: BidView): Boolean = activity.isGaliName(bid.game)
        fun isGaliOrDisawarWin(activity: WinningActivity, row: WinRow): Boolean = activity.isGaliName(row.game)

        /**
         * Only stops the pull-to-refresh spinner; loadSection uses it when no mobile is stored.
         */
        fun finishRefresh(activity: WinningActivity) {
            activity.swipeRefresh.isRefreshing = false
        }
    }

    var bids: List<BidView> = emptyList()
    var winRows: List<WinRow> = emptyList()

    /**
     * NO_SECTION means the hub is showing, and refreshData skips loading in that state.
     */
    @JvmField var currentSection = NO_SECTION
    @JvmField var sectionContainer: ViewGroup? = null
    /**
     * A single shared day, so switching sections keeps the day already chosen with the prev and
     * next buttons.
     */
    @JvmField val calendar: Calendar = Calendar.getInstance()

    lateinit var tabAll: TextView
    lateinit var tabWon: TextView
    lateinit var tabLost: TextView
    lateinit var tabPending: TextView
    private lateinit var hub: View
    private lateinit var tvDate: TextView
    private lateinit var rvSection: RecyclerView
    private lateinit var tvSectionEmpty: TextView

    /**
     * Compared as exact text with each row's status; "All" turns off filtering, and showSection
     * resets it to "All".
     */
    private var statusFilter = "All"

    /** Normalized names of the gali disawar games, fetched once before the first filtering. */
    @Volatile private var galiNames: Set<String>? = null

    /**
     * Updates the filter, selects only the pressed tab and redraws from the lists already loaded,
     * without a network call.
     */
    private val tabClick: (TextView, String) -> Unit = { tab, status ->
        statusFilter = status
        for (t in listOf(tabAll, tabWon, tabLost, tabPending)) t.isSelected = t == tab
        if (currentSection <= MODE_GALI_DISAWAR) showBids() else showWins()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base page's own list and empty state are hidden, since this page draws its own
        // content.
        rvTransactions.visibility = View.GONE
        emptyStateContainer.visibility = View.GONE
        // With attachToRoot true, the returned view is contentContainer itself, so the lookups
        // below search the whole container.
        val content = LayoutInflater.from(this).inflate(R.layout.activity_winning, contentContainer, true)

        hub = content.findViewById(R.id.winningHub)
        sectionContainer = content.findViewById(R.id.sectionContainer)
        content.findViewById<View>(R.id.cardMainBids).setOnClickListener { showSection(MODE_MAIN_GAME) }
        content.findViewById<View>(R.id.cardStarlineBids).setOnClickListener { showSection(MODE_STARLINE_GAME) }
        content.findViewById<View>(R.id.cardGaliBids).setOnClickListener(WinningSectionClickListener(this, 0))
        content.findViewById<View>(R.id.cardMainWins).setOnClickListener { showSection(MODE_WIN_MAIN_GAME) }
        content.findViewById<View>(R.id.cardStarlineWins).setOnClickListener { showSection(MODE_WIN_STARLINE_GAME) }
        content.findViewById<View>(R.id.cardGaliWins).setOnClickListener(WinningSectionClickListener(this, 1))

        // Only these four values open a section directly; a missing or other value shows the hub.
        when (intent.getStringExtra("extra_initial_section")) {
            "STARLINE_BID" -> showSection(MODE_STARLINE_GAME)
            "GALI_DISAWAR_BID" -> showSection(MODE_GALI_DISAWAR)
            "STARLINE_WIN" -> showSection(MODE_WIN_STARLINE_GAME)
            "GALI_DISAWAR_WIN" -> showSection(MODE_WIN_GALI_DISAWAR)
            else -> showHub()
        }
    }

    fun showHub() {
        hub.visibility = View.VISIBLE
        swipeRefresh.isRefreshing = false
    }

    fun showSection(section: Int) {
        // Without a container nothing changes, and currentSection keeps its old value.
        val container = sectionContainer ?: return
        currentSection = section
        // Each section opens on the All filter, matching tabAll being selected below.
        statusFilter = "All"
        hub.visibility = View.GONE
        container.removeAllViews()
        // Again attached to the container; removeAllViews above ensures only one section layout is
        // present.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_winning_section, container, true)

        // section must be 1 to 6 here, because 0 would index before the start of SECTION_TITLES.
        view.findViewById<TextView>(R.id.tvSectionTitle).setText(SECTION_TITLES[section - 1])
        view.findViewById<View>(R.id.btnSectionBack).setOnClickListener(WinningSectionClickListener(this, 2))
        // Steps the shared calendar back one day, then shows and loads that day through
        // refreshDateLabel.
        view.findViewById<View>(R.id.btnPrevDay).setOnClickListener {
            calendar.add(Calendar.DATE, -1)
            refreshDateLabel()
        }
        view.findViewById<View>(R.id.btnNextDay).setOnClickListener(WinningSectionClickListener(this, 3))
        tvDate = view.findViewById(R.id.tvSectionDate)

        tabAll = view.findViewById(R.id.tabAll)
        tabWon = view.findViewById(R.id.tabWon)
        tabLost = view.findViewById(R.id.tabLost)
        tabPending = view.findViewById(R.id.tabPending)
        tabAll.setOnClickListener(WinningStatusTabClickListener(tabClick, this, 0))
        tabWon.setOnClickListener { tabClick(tabWon, "Won") }
        tabLost.setOnClickListener(WinningStatusTabClickListener(tabClick, this, 1))
        tabPending.setOnClickListener(ActionClickHandler(tabClick, 4, this))
        tabAll.isSelected = true

        rvSection = view.findViewById(R.id.rvSection)
        rvSection.layoutManager = LinearLayoutManager(this)
        tvSectionEmpty = view.findViewById(R.id.tvSectionEmpty)

        // Shows the current day and starts loading its rows for the new section.
        refreshDateLabel()
    }

    /** Shows the chosen date and loads that day's rows of the current section. */
    fun refreshDateLabel() {
        tvDate.text = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(calendar.time)
        loadSection()
    }

    override fun refreshData() {
        super.refreshData()
        // Pull-to-refresh reloads only when a section is open.
        if (currentSection != NO_SECTION) loadSection()
    }

    private fun loadSection() {
        val mode = currentSection
        // The mobile comes from the "janta999_prefs" file; when it is missing, the spinner stops
        // and nothing loads.
        val mobile = getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE).getString("user_mobile", null)
        if (mobile == null) {
            finishRefresh(this)
            return
        }
        // Formatted with an English locale, so the request date is always four-digit year,
        // two-digit month and two-digit day.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.time)
        swipeRefresh.isRefreshing = true
        lifecycleScope.launch(Dispatchers.IO) {
            // mode was captured before the launch, so opening another section later does not
            // change what this load asks for.
            if (galiNames == null) galiNames = fetchGaliNames()
            // Modes 1 to 3 use the bid loader and modes 4 to 6 use the win loader.
            if (mode <= MODE_GALI_DISAWAR) {
                BidHistoryLoader(mobile, date, this@WinningActivity, mode)
            } else {
                WinHistoryLoader(mobile, date, this@WinningActivity, mode)
            }
        }
    }

    /**
     * Returns null on a failed or non-success reply or on any exception; otherwise it returns the
     * normalized names of the gali disawar games.
     */
    private suspend fun fetchGaliNames(): Set<String>? = try {
        val response = RetrofitClient.apiService.getGames(mapOf("market_type" to "galidesawar"))
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            body.data?.games.orEmpty().map { StringUtils.normalizeGameName(it.gameName) }.toSet()
        } else null
    } catch (e: Exception) { null }

    private fun isGaliName(name: String): Boolean {
        val key = StringUtils.normalizeGameName(name)
        // A name matches if its normalized key is in the fetched set or contains "gali" or
        // "disawar". The substring checks still work while the set is null.
        return galiNames?.contains(key) == true || key.contains("gali") || key.contains("disawar")
    }

    fun showBids() {
        // With the "Won" tab, only rows whose statusText is exactly "Won" remain, sorted by
        // timestamp with the newest first.
        val rows = bids.filter { statusFilter == "All" || it.statusText == statusFilter }
            .sortedByDescending { it.timestamp }
        // A new adapter is set on each redraw rather than updating the old one.
        rvSection.adapter = BidAdapter(rows)
        tvSectionEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    fun showWins() {
        val rows = winRows.filter { statusFilter == "All" || it.status == statusFilter }
            .sortedByDescending { it.sortKey }
        rvSection.adapter = WinAdapter(rows)
        tvSectionEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    private class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val game: TextView = view.findViewById(R.id.tvRowGame)
        val type: TextView = view.findViewById(R.id.tvRowType)
        val digits: TextView = view.findViewById(R.id.tvRowDigits)
        val amount: TextView = view.findViewById(R.id.tvRowAmount)
        val winning: TextView = view.findViewById(R.id.tvRowWinning)
        val status: TextView = view.findViewById(R.id.tvRowStatus)
        val date: TextView = view.findViewById(R.id.tvRowDate)
    }

    private class BidAdapter(private val rows: List<BidView>) : RecyclerView.Adapter<RowHolder>() {
        override fun getItemCount(): Int = rows.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_winning_row, parent, false))

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val bid = rows[position]
            holder.game.text = bid.game
            // Blank parts are dropped, so a type with an empty session shows just the type, with
            // no dangling bullet.
            holder.type.text = listOf(bid.gameType, bid.session).filter { it.isNotBlank() }.joinToString(" • ")
            holder.digits.text = bid.digitsLabel
            holder.amount.text = "Bid ₹${bid.amount}"
            holder.winning.visibility = if (bid.winningAmount > 0.0) View.VISIBLE else View.GONE
            // Locale.US grouping turns 1234.5 into "Won ₹1,234.50".
            holder.winning.text = String.format(Locale.US, "Won ₹%,.2f", bid.winningAmount)
            holder.status.text = bid.statusText
            holder.status.setTextColor(bid.statusColor)
            holder.status.setBackgroundResource(bid.statusBgRes)
            // Trimming removes the trailing space when the time is empty.
            holder.date.text = "${bid.date} ${bid.time}".trim()
        }
    }

    private class WinAdapter(private val rows: List<WinRow>) : RecyclerView.Adapter<RowHolder>() {
        override fun getItemCount(): Int = rows.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_winning_row, parent, false))

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val row = rows[position]
            holder.game.text = row.game
            holder.type.text = listOf(row.gameType, row.session).filter { it.isNotBlank() }.joinToString(" • ")
            // Win rows carry no digits, so that line is hidden.
            holder.digits.visibility = View.GONE
            holder.amount.text = "Bid ₹${row.amount}"
            // The winning line shows only for rows whose status is exactly "Won".
            holder.winning.visibility = if (row.status == "Won") View.VISIBLE else View.GONE
            holder.winning.text = "Won ₹${row.winningAmount}"
            holder.status.text = row.status
            // "Won" gets the green pill, "Lost" the red pill, and any other status the grey pill.
            holder.status.setBackgroundResource(when (row.status) {
                "Won" -> R.drawable.pill_green
                "Lost" -> R.drawable.pill_red
                else -> R.drawable.pill_grey
            })
            holder.date.text = row.dateLine
        }
    }
}
