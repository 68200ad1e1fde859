/*
 * Shows a list of games fetched from the API and opens a chart screen for the game the user taps.
 * onCreate binds the views and wires up the adapter. fetchGames then runs loadGames on the IO
 * dispatcher and switches to Main to replace the adapter's list and update the progress, refresh
 * and empty views. A tap goes through GameAdapter's click lambda, which either shows a toast when
 * the game has no chart URL or starts ChartActivity with the game name and the trimmed URL as
 * extras.
 */
package com.evremex.xsi.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evremex.xsi.R
import com.evremex.xsi.network.Game
import com.evremex.xsi.network.RetrofitClient
import app.coroutines.BaseLocalizedActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChartsListActivity : BaseLocalizedActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var rvCharts: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyView: LinearLayout

    /**
     * The adapter is created when the activity is constructed, before onCreate, but its lambda
     * only runs on taps. A null or whitespace-only chartUrl becomes "" (for example "  " becomes
     * ""), which leads to the toast path.
     */
    private val adapter = GameAdapter { game ->

        val chartUrl: String =
            game.chartUrl
                ?.trim()
                .orEmpty()

        if (chartUrl.isEmpty()) {
            // ✅ Хэрэв chart_url ирээгүй бол шууд диаграм байхгүй гэж үзнэ
            Toast.makeText(
                this@ChartsListActivity,
                R.string.chart_not_available,
                Toast.LENGTH_SHORT
            ).show()
            // Returns from the lambda only, so no intent is built for a game without a chart.
            return@GameAdapter
        }

        val intent = Intent(this@ChartsListActivity, ChartActivity::class.java)
        // The URL passed along is the trimmed one, not the raw field.
        intent.putExtra("game_name", game.gameName)
        intent.putExtra("chart_url", chartUrl)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charts_list)

        btnBack = findViewById(R.id.btnBack)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        rvCharts = findViewById(R.id.rvCharts)
        progressBar = findViewById(R.id.progressBar)
        emptyView = findViewById(R.id.emptyView)

        btnBack.setOnClickListener { finish() }

        rvCharts.layoutManager = LinearLayoutManager(this)
        rvCharts.adapter = adapter

        swipeRefresh.setOnRefreshListener {
            fetchGames(refreshing = true)
        }

        // The first load passes false so the progress bar appears. Swipe refreshes pass true
        // because the SwipeRefreshLayout already shows its own spinner.
        fetchGames(refreshing = false)
    }

    // Up to three attempts, waiting 1.5 s after each failed one
    private suspend fun loadGames(): List<Game> {
        repeat(3) {
            try {
                val response = RetrofitClient.apiService.getGames(
                    mapOf("market_type" to "Market")
                )
                // Both an HTTP success and a body success flag of true are required. A 200
                // response whose flag is false or null counts as a failed attempt.
                if (response.isSuccessful && response.body()?.success == true) {
                    // If data is null, this attempt falls through to the delay and is retried.
                    response.body()?.data?.let { return it.games }
                }
            } catch (_: Exception) {
            }
            delay(1500)
        }
        // The caller cannot tell this result from a genuinely empty list. Both cases show
        // emptyView.
        return emptyList()
    }

    private fun fetchGames(refreshing: Boolean) {
        if (!refreshing) {
            progressBar.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }

        lifecycleScope.launch(Dispatchers.IO) {
            val games = loadGames()
            // View changes have to run on the main thread, hence the switch from IO.
            withContext(Dispatchers.Main) {
                progressBar.visibility = View.GONE
                // This is cleared on both paths, which does nothing when no swipe was in progress.
                swipeRefresh.isRefreshing = false

                // The contents are replaced as a whole, so a refresh never appends duplicates.
                // notifyDataSetChanged then redraws every row.
                adapter.games.clear()
                adapter.games.addAll(games)
                adapter.notifyDataSetChanged()

                emptyView.visibility = if (games.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    class GameAdapter(
        private val onGameClick: (Game) -> Unit
    ) : RecyclerView.Adapter<GameAdapter.GameViewHolder>() {

        /**
         * The activity changes this list directly, so every change must be followed by a notify
         * call.
         */
        val games = mutableListOf<Game>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_chart_game_card, parent, false)
            return GameViewHolder(view, onGameClick)
        }

        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            val game = games[position]
            holder.nameView.text = game.gameName.trim()
            // The listener is set again on each bind so that a recycled holder reports the game it
            // currently shows.
            holder.itemView.setOnClickListener { holder.onClick(game) }
        }

        override fun getItemCount(): Int = games.size

        class GameViewHolder(
            itemView: View,
            val onClick: (Game) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {

            val nameView: TextView = itemView.findViewById(R.id.tvGameName)
        }
    }

}
