/*
 * Shows a list of game payout rates inside the base page's content area. onCreate inflates the
 * layout, hides the header, stats row, section label and info card, schedules their entrance
 * animations, then starts a rates request. fetchGameRates calls the API on the IO dispatcher and
 * switches to Main to render either the returned list or, after an unsuccessful response or any
 * exception, a fixed fallback list. showRates rebuilds the cards from scratch, fills the summary
 * stats and staggers each card's fade-in; refreshData repeats the request, so showRates runs again
 * on an already populated container.
 */
package com.evremex.xsi.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.card.MaterialCardView
import com.evremex.xsi.R
import com.evremex.xsi.network.GameRateItem
import com.evremex.xsi.network.RetrofitClient
import app.coroutines.GameRatesRevealRunnable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GameRatesActivity : BasePageActivity() {

    override fun getTitleText() = "Game Rates"
    override fun getSubtitle() = "View winning multipliers"
    override fun getDrawerNavId() = R.id.nav_game_rate
    override fun getBottomNavId() = R.id.bottom_home

    /**
     * Keys are lowercased game names, so showRates matches regardless of the server's casing;
     * spelling variants such as panna and pana map to the same icon, and unknown names fall back
     * to the single digit icon.
     */
    private val iconByName: Map<String, Int> = mapOf(
        "single digit"  to R.drawable.ic_singledigit,
        "jodi digit"    to R.drawable.ic_jodiplay,
        "jodi"          to R.drawable.ic_jodiplay,
        "single panna"  to R.drawable.ic_singlepana,
        "single pana"   to R.drawable.ic_singlepana,
        "double panna"  to R.drawable.ic_doublepana,
        "double pana"   to R.drawable.ic_doublepana,
        "triple panna"  to R.drawable.ic_triplepana,
        "triple pana"   to R.drawable.ic_triplepana,
        "half sangam"   to R.drawable.ic_fullhalfsangam,
        "full sangam"   to R.drawable.ic_fullhalfsangam,
        "sp dp tp"      to R.drawable.ic_spdptp,
        "sp motor"      to R.drawable.ic_spmotor
    )

    /**
     * Uses the same keys as iconByName; names not listed here get a generic description in
     * showRates.
     */
    private val descriptionByName: Map<String, String> = mapOf(
        "single digit"  to "Pick a single number (0-9)",
        "jodi digit"    to "Pick a two-digit number pair",
        "jodi"          to "Pick a two-digit number pair",
        "single panna"  to "Pick a three-digit panna",
        "single pana"   to "Pick a three-digit panna",
        "double panna"  to "Pick a double panna",
        "double pana"   to "Pick a double panna",
        "triple panna"  to "Pick a triple panna (e.g. 111)",
        "triple pana"   to "Pick a triple panna (e.g. 111)",
        "half sangam"   to "Digit + Panna combination",
        "full sangam"   to "Panna + Panna combination",
        "sp dp tp"      to "SP, DP, TP combined play",
        "sp motor"      to "SP motor play"
    )

    /**
     * Picked by card index modulo the list size of 8, so backgrounds cycle: the ninth card reuses
     * the first background.
     */
    private val iconBackgrounds = listOf(
        R.drawable.rate_icon_bg_1, R.drawable.rate_icon_bg_2,
        R.drawable.rate_icon_bg_3, R.drawable.rate_icon_bg_4,
        R.drawable.rate_icon_bg_5, R.drawable.rate_icon_bg_6,
        R.drawable.rate_icon_bg_7, R.drawable.rate_icon_bg_8
    )

    private lateinit var ratesContainer: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var cardHeader: MaterialCardView
    lateinit var cardInfo: MaterialCardView
    private lateinit var statsRow: LinearLayout
    private lateinit var tvTotalGames: TextView
    private lateinit var tvMaxWin: TextView
    private lateinit var tvBestReturn: TextView
    lateinit var tvSectionLabel: TextView

    /**
     * Holds the cards added by the latest showRates call so their staggered animations can be
     * scheduled; it is cleared at the start of each render.
     */
    private val rateViews = mutableListOf<View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view setup below, including every lateinit view field, only runs when the base class
        // provides a content container.
        val container = contentContainer
        if (container != null) {
            container.removeAllViews()
            val view = LayoutInflater.from(this).inflate(R.layout.activity_game_rates, container, false)
            container.addView(view)

            ratesContainer = view.findViewById(R.id.ratesContainer)
            progressBar = view.findViewById(R.id.progressBar)
            cardHeader = view.findViewById(R.id.cardHeader)
            cardInfo = view.findViewById(R.id.cardInfo)
            statsRow = view.findViewById(R.id.statsRow)
            tvTotalGames = view.findViewById(R.id.tvTotalGames)
            tvMaxWin = view.findViewById(R.id.tvMaxWin)
            tvBestReturn = view.findViewById(R.id.tvBestReturn)
            tvSectionLabel = view.findViewById(R.id.tvSectionLabel)

            // Start states for the entrance animations: each element is invisible and offset, so
            // animate() can slide it back to its laid-out position.
            cardHeader.run { alpha = 0f; translationY = -50f; scaleX = 0.9f; scaleY = 0.9f }
            statsRow.run { alpha = 0f; translationY = 50f }
            tvSectionLabel.run { alpha = 0f; translationX = -40f }
            cardInfo.run { alpha = 0f; translationY = 40f }

            // Delays of 100, 400 and 700 ms stagger the header, the stats row and the later
            // reveals.
            Handler(Looper.getMainLooper()).postDelayed({
                cardHeader.animate().alpha(1f).translationY(0f).scaleX(1f).scaleY(1f)
                    .setDuration(600).setInterpolator(OvershootInterpolator(1.2f)).start()
            }, 100)

            Handler(Looper.getMainLooper()).postDelayed({
                statsRow.animate().alpha(1f).translationY(0f).setDuration(500)
                    .setInterpolator(DecelerateInterpolator()).start()
                GameRatesRevealRunnable(this, 1).run()
            }, 400)

            Handler(Looper.getMainLooper()).postDelayed({
                GameRatesRevealRunnable(this, 0).run()
            }, 700)
        }

        fetchGameRates()
    }

    override fun refreshData() {
        super.refreshData()
        fetchGameRates()
    }

    private fun fetchGameRates() {
        progressBar.visibility = View.VISIBLE

        // The request runs on IO, and every view change happens after switching to Main, because
        // Android views may only be touched on the main thread.
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getGameRates(emptyMap())
                withContext(kotlinx.coroutines.Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    // Success needs both an HTTP success status and the body's own success flag; a
                    // missing data or rates list renders as an empty list rather than the
                    // fallback.
                    if (response.isSuccessful && response.body()?.success == true) {
                        val rates = response.body()?.data?.rates ?: emptyList()
                        showRates(rates)
                    } else {
                        showToast("Failed to load game rates")
                        showDefaultRates()
                    }
                }
            } catch (e: Exception) {
                // Any exception, not only a network failure, ends here and shows the fallback
                // list.
                withContext(kotlinx.coroutines.Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    showToast("Network error")
                    showDefaultRates()
                }
            }
        }
    }

    private fun showRates(rates: List<GameRateItem>) {
        // Clearing first keeps repeated calls from refreshData from stacking duplicate cards.
        ratesContainer.removeAllViews()
        rateViews.clear()

        tvTotalGames.text = rates.size.toString()

        // Commas are stripped so a value like "1,000" parses; an unparsable win counts as 0 and an
        // unparsable bet as 1, so that row cannot raise the maximum or the best ratio.
        var maxWinVal = 0L
        var bestRatio = 0.0
        for (rate in rates) {
            val winVal = rate.win.replace(",", "").toLongOrNull() ?: 0L
            val betVal = rate.bet.replace(",", "").toLongOrNull() ?: 1L
            if (winVal > maxWinVal) maxWinVal = winVal
            val ratio = winVal.toDouble() / betVal.toDouble()
            if (ratio > bestRatio) bestRatio = ratio
        }
        // Integer division truncates: 150000 shows as ₹1L and 9500 as ₹9K.
        tvMaxWin.text = when {
            maxWinVal >= 100000 -> "₹${maxWinVal / 100000}L"
            maxWinVal >= 1000   -> "₹${maxWinVal / 1000}K"
            else                -> "₹$maxWinVal"
        }
        // With the fallback list, the best ratio is 100000 / 10 = 10000.0, shown as "1:10000".
        tvBestReturn.text = "1:${formatRatio(bestRatio)}"

        rates.forEachIndexed { index, rate ->
            val cardView = LayoutInflater.from(this).inflate(R.layout.item_game_rate_card, ratesContainer, false)

            val ivGameIcon = cardView.findViewById<ImageView>(R.id.ivGameIcon)
            val iconContainer = cardView.findViewById<FrameLayout>(R.id.iconContainer)

            // Lowercasing aligns the server name with the map keys, e.g. "Single Digit" becomes
            // "single digit".
            val key = rate.name.lowercase()
            ivGameIcon.setImageResource(iconByName[key] ?: R.drawable.ic_singledigit)
            iconContainer.setBackgroundResource(iconBackgrounds[index % iconBackgrounds.size])

            cardView.findViewById<TextView>(R.id.tvGameName).text = rate.name
            cardView.findViewById<TextView>(R.id.tvGameDesc).text = descriptionByName[key] ?: "Play and win big"
            cardView.findViewById<TextView>(R.id.tvBetAmount).text = "₹${rate.bet}"
            cardView.findViewById<TextView>(R.id.tvWinAmount).text = "₹${rate.win}"

            // Parsed again as doubles for the per-card multiplier: a win of 95 on a bet of 10
            // gives 9.5, shown as "9.5x", while 950 / 10 gives "95x".
            val betVal = rate.bet.replace(",", "").toDoubleOrNull() ?: 1.0
            val winVal = rate.win.replace(",", "").toDoubleOrNull() ?: 0.0
            val mult = winVal / betVal
            cardView.findViewById<TextView>(R.id.tvMultiplier).text = "${formatRatio(mult)}x"

            cardView.alpha = 0f
            // Even-indexed cards start 40px to the left and odd ones 40px to the right, so the
            // list slides in from alternating sides.
            cardView.translationX = if (index % 2 == 0) -40f else 40f
            cardView.translationY = 20f
            ratesContainer.addView(cardView)
            rateViews.add(cardView)
        }

        // Card i starts fading in at 600 + 70·i ms; for example, the fourth card (i = 3) starts at
        // 810 ms.
        rateViews.forEachIndexed { i, view ->
            Handler(Looper.getMainLooper()).postDelayed({
                view.animate().alpha(1f).translationX(0f).translationY(0f)
                    .setDuration(450).setInterpolator(DecelerateInterpolator()).start()
            }, 600L + i * 70L)
        }

        // Runs after every card has started: with seven rates it fires at 800 + 490 = 1290 ms,
        // while the last card starts at 1020 ms.
        Handler(Looper.getMainLooper()).postDelayed({
            cardHeader.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(400).start()
        }, 800L + rates.size * 70L)
    }

    // Fallback shown when the rates request fails
    private fun showDefaultRates() {
        // Goes through the same showRates path as server data, so the stats and animations behave
        // the same.
        val defaultRates = listOf(
            GameRateItem("Single Digit", "10", "95", ""),
            GameRateItem("Jodi Digit", "10", "950", ""),
            GameRateItem("Single Panna", "10", "1400", ""),
            GameRateItem("Double Panna", "10", "2800", ""),
            GameRateItem("Triple Panna", "10", "7000", ""),
            GameRateItem("Half Sangam", "10", "10000", ""),
            GameRateItem("Full Sangam", "10", "100000", "")
        )
        showRates(defaultRates)
    }

    companion object {
        /**
         * Whole numbers print without decimals (10000.0 becomes "10000"); other values get one
         * decimal in the default locale's format, e.g. 33.333 becomes "33.3".
         */
        private fun formatRatio(value: Double): String {
            return if (value == value.toLong().toDouble()) {
                value.toLong().toString()
            } else {
                "%.1f".format(value)
            }
        }
    }
}
