/*
 * Shows the Gali Disawar market screen: a list of games with today's and yesterday's results, the
 * current bet-to-win rate labels, and links to result and bid history. On start and on each
 * pull-to-refresh, loadScreen runs a fixed sequence of suspend calls: games, then rates, then both
 * days' results. Only after all three does it hand the games to GaliAdapter. The adapter reads the
 * activity's two result maps directly, so they must be filled before the rows are bound. Until
 * then the adapter shows pulsing placeholder rows, and the activity cancels their animators when
 * it is destroyed.
 */
package com.evremex.xsi.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.clicks.ViewClickHandler
import app.coroutines.BaseLocalizedActivity
import app.coroutines.ClickHandler
import app.coroutines.DialogActionListener
import core.SlotStatus
import core.StringUtils
import com.evremex.xsi.R
import com.evremex.xsi.network.Game
import com.evremex.xsi.network.GameRateItem
import com.evremex.xsi.network.ResultItem
import com.evremex.xsi.network.RetrofitClient
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Owns the views, the shared result maps and the load sequence; GaliAdapter renders what this
 * class has fetched.
 */
class MainGaliDisawarActivity : BaseLocalizedActivity() {

    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var galiScroll: NestedScrollView
    private lateinit var rv: RecyclerView
    private lateinit var tvEmpty: TextView
    private lateinit var adapter: GaliAdapter

    // Bet-type rate labels
    private lateinit var tvRateSingleDigit: TextView
    private lateinit var tvRateJodi: TextView
    private lateinit var tvRateJodiBulk: TextView

    // Results maps keyed by normalized game name.
    private val resultsToday = linkedMapOf<String, ResultItem>()
    /**
     * Both maps are handed to GaliAdapter as the same objects, so clearing and refilling them here
     * changes what the adapter sees on its next bind.
     */
    private val resultsYesterday = linkedMapOf<String, ResultItem>()

    /**
     * Dates are taken in this zone, so "today" and "yesterday" follow that calendar whatever the
     * device's own time zone is.
     */
    private val zone: ZoneId = ZoneId.of("Asia/Kolkata")
    private val dateFormatter = DateTimeFormatter.ISO_LOCAL_DATE

    companion object {
        /**
         * The attempt number passed to the first call of fetchGaliDisawarResults; each retry adds
         * one.
         */
        const val START_INDEX = 0
    }

    /**
     * Wires the views and sets the adapter in its placeholder state, then starts the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_gali_disawar)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        // Bet-type labels
        tvRateSingleDigit = findViewById(R.id.tvRateSingleDigit)
        tvRateJodi        = findViewById(R.id.tvRateJodi)
        tvRateJodiBulk    = findViewById(R.id.tvRateJodiBulk)

        swipeRefresh = findViewById(R.id.swipeRefreshGali)
        galiScroll   = findViewById(R.id.galiScroll)

        // Result history and bid history buttons
        findViewById<View>(R.id.btnGaliResultHistory).setOnClickListener {
            openResultHistory(it)
        }
        findViewById<View>(R.id.btnGaliBidHistory).setOnClickListener {
            openBidHistory(it)
        }

        rv       = findViewById(R.id.rvGaliGames)
        tvEmpty  = findViewById(R.id.tvGaliEmpty)
        rv.layoutManager = LinearLayoutManager(this)

        swipeRefresh.setOnRefreshListener { reloadAll() }
        // Returning true while the scroll view can still move up keeps pull-to-refresh from
        // starting until the list is scrolled to the top.
        swipeRefresh.setOnChildScrollUpCallback { _, _ ->
            galiScroll.canScrollVertically(-1)
        }

        tvEmpty.visibility = View.GONE
        rv.visibility = View.VISIBLE

        // The adapter starts with no games and showShimmer true, so six skeleton rows appear until
        // loadScreen replaces them.
        adapter = GaliAdapter(
            resultsToday,
            resultsYesterday
        ) { game, closed -> onGameClick(game, closed) }
        rv.adapter = adapter

        // Runs on the main dispatcher so the label updates in loadScreen happen on the UI thread;
        // the network calls suspend rather than block, and the load ends with the screen.
        lifecycleScope.launch { loadScreen() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The skeleton pulses repeat forever, so they stop with the screen.
        adapter.animators.forEach { it.cancel() }
    }

    private fun openResultHistory(anchor: View) {
        ViewClickHandler(10, this).onClick(anchor)
    }

    private fun openBidHistory(anchor: View) {
        ClickHandler(7, this).onClick(anchor)
    }

    /**
     * Each pull starts a new run of the full load sequence; loadScreen is what turns the refresh
     * spinner off.
     */
    private fun reloadAll() {
        lifecycleScope.launch { loadScreen() }
    }

    /**
     * Passes the game's id, name, open and close times, plus a flag marking it as Gali Disawar, to
     * GamePlayActivity.
     */
    private fun onGameClick(game: Game, closed: Boolean) {
        val intent = Intent(this, GamePlayActivity::class.java)
        intent.putExtra("game_id", game.id)
        intent.putExtra("game_name", game.gameName)
        intent.putExtra("open_time", game.openTime)
        intent.putExtra("close_time", game.closeTime)
        intent.putExtra("is_gali_disawar", true)
        startActivity(intent)
    }

    /**
     * The steps run one after another, and the list is bound only after all network work has
     * settled. A failure in any step still reaches the binding, because each fetch catches its own
     * exceptions and falls back to empty results or defaults.
     */
    private suspend fun loadScreen() {
        val games = fetchGames()

        // Fetch rates (always, regardless of whether games loaded)
        val rates = fetchRates()
        // Each label falls back to its default if its key is missing, although fetchRates already
        // fills all three keys.
        tvRateSingleDigit.text = rates["single_digit"] ?: "10-100"
        tvRateJodi.text        = rates["jodi"]         ?: "10-900"
        tvRateJodiBulk.text    = rates["jodi_bulk"]    ?: "10-900"

        // Load today's and yesterday's results.
        fetchGaliDisawarResults(START_INDEX)

        // The rows are bound only now, so each one finds its results in the maps filled above.
        adapter.games = games
        adapter.showShimmer = false
        adapter.notifyDataSetChanged()
        tvEmpty.visibility = if (games.isEmpty()) View.VISIBLE else View.GONE
        rv.visibility = if (games.isEmpty()) View.GONE else View.VISIBLE
        swipeRefresh.isRefreshing = false
    }

    /**
     * Tries the market-type endpoint up to three times, then the segment endpoint up to three
     * times. It returns the first non-null games list, even an empty one. A failed HTTP status,
     * success != true or a null list counts as a failed attempt, just like an exception.
     */
    suspend fun fetchGames(): List<Game> {
        repeat(3) { attempt ->
            try {
                val response = RetrofitClient.apiService.getGames(
                    mapOf("market_type" to "galidesawar")
                )
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.success == true) {
                        val list = body.data?.games
                        // A non-null but empty list returns here immediately and does not trigger
                        // the fallback source.
                        if (list != null) return list
                    }
                }
            } catch (e: Exception) {}
            // The wait comes only between attempts (after attempts 0 and 1), so one source costs
            // at most two 800 ms waits.
            if (attempt < 2) delay(800)
        }

        // Fallback: gali games by segment 3.
        repeat(3) { attempt ->
            try {
                // Reached only after all three primary attempts fail, so a full failure waits
                // about 3.2 s in total before returning empty.
                val response = RetrofitClient.apiService.getGameNameBySegment(3)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.success == true) {
                        val list = body.data?.games
                        if (list != null) return list
                    }
                }
            } catch (e: Exception) {}
            if (attempt < 2) delay(800)
        }

        // With no games from either source, loadScreen shows the empty text instead of the list.
        return emptyList()
    }

    /**
     * Returns a Map with keys: "single_digit", "jodi", "jodi_bulk"
     * Values are formatted like "10-100" (bet - win, commas removed).
     */
    suspend fun fetchRates(): Map<String, String> {
        // Used as a whole when the call fails, and key by key when a matching rate entry is
        // missing.
        val fallback = mapOf(
            "single_digit" to "10-100",
            "jodi"         to "10-900",
            "jodi_bulk"    to "10-900"
        )
        return try {
            val response = RetrofitClient.apiService.getGameRates(emptyMap())
            val body = response.body()
            // A non-2xx response or success != true returns the defaults rather than throwing.
            if (!response.isSuccessful || body?.success != true) return fallback
            val rates = body.data?.rates ?: return fallback

            // Tries each name in turn against the lowercased rate names. It returns the first rate
            // containing the earliest name that matches anything, so "single digit" is preferred
            // over "singledigit".
            fun find(vararg names: String): GameRateItem? {
                for (name in names) {
                    val found = rates.firstOrNull { r ->
                        r.name.lowercase(Locale.getDefault()).contains(name)
                    }
                    if (found != null) return found
                }
                return null
            }

            // For bet "10" and win "1,000" this yields "10-1000". A missing rate yields "", which
            // the callers then replace with a fallback.
            fun fmt(r: GameRateItem?): String {
                if (r == null) return ""
                val winClean = r.win.replace(",", "")
                return "${r.bet}-$winClean"
            }

            // The !! cannot fail, because the key is in the literal fallback map above.
            val single = fmt(find("single digit", "singledigit")).ifEmpty { fallback["single_digit"]!! }
            // If neither exact jodi name matches, any rate whose name contains "jodi" but not
            // "bulk" is used, so the bulk rate is never taken as the plain jodi rate.
            val jodiItem = find("jodi digit", "jodidigit")
                ?: rates.firstOrNull { r ->
                    val name = r.name.lowercase(Locale.getDefault())
                    name.contains("jodi") && !name.contains("bulk")
                }
            val jodi   = fmt(jodiItem).ifEmpty { fallback["jodi"]!! }
            // With no bulk entry, the bulk label copies the jodi value just resolved, not the
            // fixed default.
            val bulk   = fmt(find("jodi bulk",   "jodibulk"   )).ifEmpty { jodi }
            mapOf("single_digit" to single, "jodi" to jodi, "jodi_bulk" to bulk)
        } catch (e: Exception) { fallback }
    }

    /**
     * Fills both result maps for today and yesterday. Any exception clears both and restarts the
     * whole fetch after 1.2 s. Starting from START_INDEX, this allows up to four tries in all.
     * After the last failure, the maps may be left empty or with only today's results.
     */
    private suspend fun fetchGaliDisawarResults(attempt: Int) {
        val maxRetries = 3
        try {
            // Both dates are recomputed on each try, so a retry that crosses midnight in the zone
            // queries the new pair of days.
            val today        = LocalDate.now(zone)
            val todayStr     = today.format(dateFormatter)
            val yesterdayStr = today.minusDays(1).format(dateFormatter)
            val todayParams     = mapOf("limit" to "200", "date" to todayStr)
            val yesterdayParams = mapOf("limit" to "200", "date" to yesterdayStr)

            // Clearing first keeps entries from an earlier refresh or a failed try from surviving
            // into this one.
            resultsToday.clear()
            resultsYesterday.clear()

            // Today
            val todayResponse = RetrofitClient.apiService.getResults(todayParams)
            if (todayResponse.isSuccessful) {
                val body = todayResponse.body()
                if (body?.success == true) {
                    indexResults(body.data?.results, resultsToday)
                }
            }

            // Yesterday
            val yesterdayResponse = RetrofitClient.apiService.getResults(yesterdayParams)
            if (yesterdayResponse.isSuccessful) {
                val body = yesterdayResponse.body()
                if (body?.success == true) {
                    indexResults(body.data?.results, resultsYesterday)
                }
            }
        } catch (e: Exception) {
            // Silent retry on failure, at most 3 times
            if (attempt < maxRetries) {
                delay(1_200)
                // The retry is a recursive suspend call. Its depth is bounded by maxRetries, and
                // the caller resumes only after the last try ends.
                fetchGaliDisawarResults(attempt + 1)
            }
        }
    }

    /**
     * Indexes results by normalized game name, so rows can find them under the same key they
     * compute when binding.
     */
    private fun indexResults(list: List<ResultItem>?, target: LinkedHashMap<String, ResultItem>) {
        for (item in list ?: emptyList()) {
            val base = StringUtils.normalizeGameName(item.gameName)
            // The first item for a name wins and later duplicates are ignored. Items whose
            // normalized name is empty are skipped.
            if (base.isNotEmpty() && !target.containsKey(base)) target[base] = item
        }
    }

    /**
     * Shows either a fixed set of skeleton rows or one row per game, never a mix. The mode is
     * switched by showShimmer followed by a full notifyDataSetChanged from the activity.
     */
    class GaliAdapter(
        private val resultsToday: Map<String, ResultItem>,
        private val resultsYesterday: Map<String, ResultItem>,
        @JvmField val onGameClick: (Game, Boolean) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var games: List<Game> = emptyList()
        // Skeleton rows are shown by default.
        var showShimmer = true

        /**
         * The number of placeholder rows shown while loading, whatever the eventual game count.
         */
        private val SHIMMER_COUNT = 6
        /**
         * Holds every skeleton animator currently running. Bind and recycle keep it limited to
         * live animators, and the activity cancels them all in onDestroy.
         */
        val animators = mutableListOf<ObjectAnimator>()
        private val VIEW_SHIMMER = 0
        private val VIEW_GAME    = 1

        override fun getItemCount(): Int = if (showShimmer) SHIMMER_COUNT else games.size

        /**
         * Every position gets the same type, because the whole list is either in skeleton mode or
         * in game mode.
         */
        override fun getItemViewType(position: Int): Int =
            if (showShimmer) VIEW_SHIMMER else VIEW_GAME

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == VIEW_SHIMMER) {
                val v = inflater.inflate(R.layout.item_hub_slot_shimmer, parent, false)
                ShimmerViewHolder(v)
            } else {
                val v = inflater.inflate(R.layout.item_gali_disawar_slot, parent, false)
                SlotViewHolder(v)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ShimmerViewHolder -> {
                    // A reused holder may still carry a running pulse, so it is stopped and
                    // dropped before a new one starts; otherwise two animators would fight over
                    // the same alpha.
                    holder.shimmerAnimator?.cancel()
                    holder.shimmerAnimator?.let { animators.remove(it) }
                    holder.shimmerAnimator = null
                    holder.shimmerRoot.alpha = 1f
                    // Pulse animation, staggered per row
                    val anim = ObjectAnimator.ofFloat(
                        holder.shimmerRoot, View.ALPHA, 1f, 0.38f, 1f
                    ).apply {
                        duration = 1_200L
                        repeatCount = ObjectAnimator.INFINITE
                        interpolator = AccelerateDecelerateInterpolator()
                        // Staggers the pulses by row: position 0 starts at once and position 5
                        // after 500 ms, so the rows pulse in a wave.
                        startDelay = (position * 100L)
                    }
                    anim.start()
                    holder.shimmerAnimator = anim
                    animators.add(anim)
                }

                is SlotViewHolder -> {
                    val game = games[position]
                    val normalizedName = StringUtils.normalizeGameName(game.gameName)
                    val today      = game.result
                    // Today's digits come from the game's own result first, then from the indexed
                    // results. Blank values and "-" count as missing at both levels.
                    val openToday  = today?.openDigit?.takeIf { it.isNotBlank() && it != "-" }
                        ?: resultsToday[normalizedName]?.openDigit?.takeIf { it.isNotBlank() && it != "-" }
                    val closeToday = today?.closeDigit?.takeIf { it.isNotBlank() && it != "-" }
                        ?: resultsToday[normalizedName]?.closeDigit?.takeIf { it.isNotBlank() && it != "-" }
                    // Yesterday's result comes only from the indexed map, keyed by the same
                    // normalized name.
                    val yesterday  = resultsYesterday[normalizedName]
                    val openYday   = yesterday?.openDigit?.takeIf { it.isNotBlank() && it != "-" }
                    val closeYday  = yesterday?.closeDigit?.takeIf { it.isNotBlank() && it != "-" }

                    // Open "4" with close "7" gives "47". With only one side present, that side is
                    // kept only if it is two characters long: close "35" alone gives "35", while
                    // open "3" alone gives null and shows as pending.
                    fun combine(open: String?, close: String?): String? = when {
                        open.isNullOrBlank() -> if (!close.isNullOrBlank() && close.length == 2) close else null
                        close.isNullOrBlank() -> if (open.length == 2) open else null
                        else -> open + close
                    }

                    val resultTodayStr     = combine(openToday, closeToday)
                    val resultYesterdayStr = combine(openYday, closeYday)
                    val openTimeStr        = game.openTime.trim()
                    // Whether today's result exists is passed into the status check. Only Closed
                    // shows the closed text and colour; every other status shows as open.
                    val status = StringUtils.slotStatus(game, !resultTodayStr.isNullOrBlank(), false)
                    val (statusText, statusColor) = when (status) {
                        SlotStatus.Closed -> holder.context.getString(R.string.gali_status_closed) to Color.parseColor("#B91C1C")
                        else -> holder.context.getString(R.string.gali_status_open) to Color.parseColor("#16A34A")
                    }
                    val isClosed       = status == SlotStatus.Closed

                    holder.gameName.text    = game.gameName
                    holder.openTime.text    = holder.context.getString(R.string.gali_opens_at, openTimeStr)
                    holder.status.text      = statusText
                    holder.status.setTextColor(statusColor)
                    holder.resultToday.text     = resultTodayStr ?: holder.context.getString(R.string.gali_result_pending)
                    holder.resultYesterday.text = resultYesterdayStr ?: holder.context.getString(R.string.gali_result_pending)

                    // Closed rows are dimmed and disabled; the listener passes only open games on
                    // to onGameClick.
                    holder.playButton.alpha   = if (isClosed) 0.45f else 1f
                    holder.playButton.isEnabled = !isClosed
                    holder.playButton.setOnClickListener(DialogActionListener(isClosed, this, game))
                }
            }
        }

        /**
         * Repeats the bind-time cleanup when a skeleton row leaves the screen, so off-screen rows
         * stop animating and their animators leave the shared list.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            if (holder is ShimmerViewHolder) {
                holder.shimmerAnimator?.cancel()
                holder.shimmerAnimator?.let { animators.remove(it) }
                holder.shimmerAnimator = null
                holder.shimmerRoot.alpha = 1f
            }
        }

        // ─── ViewHolders ─────────────────────────────────────────────────────

        // Holds the shimmer root and its running animator
        inner class ShimmerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val shimmerRoot: View    = view.findViewById(R.id.hubSlotShimmerRoot)
            /**
             * Set on each bind and cleared on recycle, so at most one animator is tied to a holder
             * at a time.
             */
            var shimmerAnimator: ObjectAnimator? = null
        }

        /**
         * Looks up the row's views once per holder; the context is kept for string lookups during
         * binding.
         */
        inner class SlotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val context: Context = view.context
            val gameName: TextView     = view.findViewById(R.id.tvGameName)
            val openTime: TextView     = view.findViewById(R.id.tvGaliOpenTime)
            val status: TextView       = view.findViewById(R.id.tvSlotStatus)
            val resultToday: TextView     = view.findViewById(R.id.tvSlotResultToday)
            val resultYesterday: TextView = view.findViewById(R.id.tvSlotResultYesterday)
            val playButton: View       = view.findViewById(R.id.btnPlayGame)
        }
    }
}
