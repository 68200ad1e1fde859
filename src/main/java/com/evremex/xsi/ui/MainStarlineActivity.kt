/*
 * Loads the slot list and the rate card in one main-thread coroutine, at start and on each
 * pull-to-refresh. fetchStarlineGames tries the market-type query and then the segment query, each
 * up to three times. fetchStarlineRateLabels starts from built-in labels and overwrites the ones
 * the rates endpoint matches. loadScreen pushes both results into the views and ends the spinner
 * that onCreate turns on before the first load. The adapter holds openGame as its listener, and
 * each Play button gets a StarlineGameBidClickListener built from the lock flag, the adapter and
 * the slot.
 */
package com.evremex.xsi.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.clicks.ViewClickHandler
import app.coroutines.BaseLocalizedActivity
import app.coroutines.ClickHandler
import app.coroutines.StarlineGameBidClickListener
import core.SlotStatus
import core.StringUtils
import com.evremex.xsi.R
import com.evremex.xsi.network.Game
import com.evremex.xsi.network.GameRateItem
import com.evremex.xsi.network.RetrofitClient
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Starline hub: the day's starline slots with their times, state and the starline rates. */
class MainStarlineActivity : BaseLocalizedActivity() {

    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var starlineScroll: NestedScrollView
    private lateinit var rv: RecyclerView
    private lateinit var tvEmpty: TextView
    /**
     * Created in onCreate with openGame as its listener. loadScreen later swaps its games list.
     */
    private lateinit var adapter: StarlineGameAdapter

    private lateinit var tvRateSingleDigit: TextView
    private lateinit var tvRateSinglePana: TextView
    private lateinit var tvRateDoublePana: TextView
    private lateinit var tvRateTriplePana: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_starline)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        tvRateSingleDigit = findViewById(R.id.tvRateSingleDigit)
        tvRateSinglePana = findViewById(R.id.tvRateSinglePana)
        tvRateDoublePana = findViewById(R.id.tvRateDoublePana)
        tvRateTriplePana = findViewById(R.id.tvRateTriplePana)

        swipeRefresh = findViewById(R.id.swipeRefreshStarline)
        starlineScroll = findViewById(R.id.starlineScroll)
        findViewById<View>(R.id.btnStarlineResultHistory).setOnClickListener(ViewClickHandler(11, this))
        findViewById<View>(R.id.btnStarlineBidHistory).setOnClickListener(ClickHandler(8, this))

        rv = findViewById(R.id.rvStarlineGames)
        tvEmpty = findViewById(R.id.tvStarlineEmpty)
        rv.layoutManager = LinearLayoutManager(this)
        // The lambda becomes an OnGameClickListener because that interface is a fun interface.
        adapter = StarlineGameAdapter { game -> openGame(game) }
        rv.adapter = adapter

        // Each pull launches loadScreen in a new main-thread coroutine scope. loadScreen clears
        // the spinner when it ends.
        swipeRefresh.setOnRefreshListener { CoroutineScope(Dispatchers.Main).launch { loadScreen() } }
        // The list sits inside a NestedScrollView, so a pull may start a refresh only when that
        // view is at its top. canScrollVertically(-1) is true while it can still scroll up, which
        // blocks the refresh.
        swipeRefresh.setOnChildScrollUpCallback { _, _ -> starlineScroll.canScrollVertically(-1) }

        // Setting isRefreshing in code does not fire the refresh listener, so the first load is
        // launched directly on the next line.
        swipeRefresh.isRefreshing = true
        CoroutineScope(Dispatchers.Main).launch { loadScreen() }
    }

    private fun openGame(game: Game) {
        // Sends the slot's id, name, both times and an is_starline flag as extras. The keys must
        // match the ones the receiving activity reads.
        val intent = Intent(this, GamePlayActivity::class.java)
        intent.putExtra("game_id", game.id)
        intent.putExtra("game_name", game.gameName)
        intent.putExtra("open_time", game.openTime)
        intent.putExtra("close_time", game.closeTime)
        intent.putExtra("is_starline", true)
        startActivity(intent)
    }

    private suspend fun loadScreen() {
        // Games are fetched before rates, one after the other. On total failure, the retry pauses
        // alone delay the rate card by about 3.2 s.
        val games = fetchStarlineGames()
        val rates = fetchStarlineRateLabels()
        // These lookups always find a value, because all four keys are in fetchStarlineRateLabels'
        // starting map.
        tvRateSingleDigit.text = rates["single_digit"]
        tvRateSinglePana.text = rates["single_pana"]
        tvRateDoublePana.text = rates["double_pana"]
        tvRateTriplePana.text = rates["triple_pana"]

        // Replaces the whole list and redraws every row; the adapter keeps the list it is given.
        adapter.games = games
        adapter.notifyDataSetChanged()
        // An empty result, including a total fetch failure, shows the empty message in place of
        // the list.
        tvEmpty.visibility = if (games.isEmpty()) View.VISIBLE else View.GONE
        rv.visibility = if (games.isEmpty()) View.GONE else View.VISIBLE
        // Both fetches catch network exceptions themselves, so a failed load still reaches this
        // line and stops the spinner.
        swipeRefresh.isRefreshing = false
    }

    /** Three tries for the starline market, then three for the starline segment (2). */
    suspend fun fetchStarlineGames(): List<Game> {
        // Attempts are numbered 0, 1 and 2, with an 800 ms pause after 0 and 1 only. A full
        // failure in one loop therefore waits 1.6 s in pauses.
        repeat(3) { attempt ->
            try {
                val response = RetrofitClient.apiService.getGames(mapOf("market_type" to "starline"))
                val body = response.body()
                // Needs both an HTTP 2xx and success == true. A successful reply with no games
                // returns an empty list at once, without trying the segment query.
                if (response.isSuccessful && body?.success == true) return body.data?.games ?: emptyList()
            } catch (e: Exception) {}
            if (attempt < 2) delay(800)
        }
        repeat(3) { attempt ->
            try {
                // Reached only after all three market queries failed or replied with success
                // false.
                val response = RetrofitClient.apiService.getGameNameBySegment(2)
                val body = response.body()
                if (response.isSuccessful && body?.success == true) return body.data?.games ?: emptyList()
            } catch (e: Exception) {}
            if (attempt < 2) delay(800)
        }
        // After both loops fail, the result is an empty list, which looks the same to loadScreen
        // as a day with no slots.
        return emptyList()
    }

    /** "bet-win" labels for the four starline bet types; any failure keeps the defaults. */
    suspend fun fetchStarlineRateLabels(): Map<String, String> {
        // The labels shown when the rates call fails or a bet type is missing from its reply.
        val labels = mutableMapOf(
            "single_digit" to "10-100",
            "single_pana" to "10-1600",
            "double_pana" to "10-3200",
            "triple_pana" to "10-10000"
        )
        try {
            val response = RetrofitClient.apiService.getGameRates(emptyMap())
            // A non-2xx reply, a null body, success false, or missing data or rates all return the
            // defaults unchanged.
            val rates = response.body()?.takeIf { response.isSuccessful && it.success }?.data?.rates ?: return labels
            // Matches by substring of the lowercased name, so "single pan" matches both "Single
            // Pana" and "Single Panna". When several rates match, the first in the reply wins.
            fun find(name: String): GameRateItem? =
                rates.firstOrNull { it.name.lowercase(Locale.getDefault()).contains(name) }
            for ((key, name) in listOf("single_digit" to "single digit", "single_pana" to "single pan",
                    "double_pana" to "double pan", "triple_pana" to "triple pan")) {
                // Commas are stripped from the win value only. For example, bet 10 and win "1,600"
                // give the label "10-1600".
                find(name)?.let { labels[key] = "${it.bet}-${it.win.replace(",", "")}" }
            }
        } catch (e: Exception) {}
        // If an exception occurs partway through the loop, the labels updated so far are kept and
        // the rest stay at their defaults.
        return labels
    }

    fun interface OnGameClickListener {
        fun onGameClick(game: Game)
    }

    class StarlineGameAdapter(
        @JvmField val listener: OnGameClickListener
    ) : RecyclerView.Adapter<StarlineGameAdapter.SlotViewHolder>() {

        /**
         * Replaced wholesale by loadScreen, which then calls notifyDataSetChanged.
         */
        var games: List<Game> = emptyList()

        override fun getItemCount(): Int = games.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotViewHolder =
            SlotViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_starline_slot, parent, false))

        override fun onBindViewHolder(holder: SlotViewHolder, position: Int) {
            val game = games[position]
            // A blank digit or "-" counts as no result, so only a real digit is passed on as a
            // declared result.
            val openDigit = game.result?.openDigit?.takeIf { it.isNotBlank() && it != "-" }
            // A slot whose result is out, or whose time has passed, takes no more bids.
            val locked = StringUtils.slotStatus(game, openDigit != null, false) == SlotStatus.Closed
            val context = holder.itemView.context
            holder.gameName.text = game.gameName
            holder.time.text = game.openTime.trim()
            // Closed and open slots get their own status string and a different fixed text colour.
            holder.status.text = context.getString(if (locked) R.string.gali_status_closed else R.string.gali_status_open)
            holder.status.setTextColor(Color.parseColor(if (locked) "#B91C1C" else "#16A34A"))
            // A locked slot's button is dimmed to 45% opacity and disabled. Its click listener
            // still receives the locked flag.
            holder.playButton.alpha = if (locked) 0.45f else 1f
            holder.playButton.isEnabled = !locked
            // Set again on every bind because holders are recycled across slots.
            holder.playButton.setOnClickListener(StarlineGameBidClickListener(locked, this, game))
        }

        /**
         * Looks up the row's views once per holder, so binding only sets their values.
         */
        class SlotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val gameName: TextView = view.findViewById(R.id.tvGameName)
            val time: TextView = view.findViewById(R.id.tvStarlineTime)
            val status: TextView = view.findViewById(R.id.tvSlotStatus)
            val playButton: View = view.findViewById(R.id.btnPlayGame)
        }
    }
}
