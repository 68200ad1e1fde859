/*
 * Shows a funds screen inside the shared page shell. It replaces the shell's content with six
 * action cards, staggers their entrance animation and maps each card tap to its own wallet action
 * object. The wallet balance is requested on a background coroutine when the activity is created
 * and again each time it resumes. The result goes back on the main thread to either showBalance or
 * a toast. The shell's empty-state view and transaction list are hidden here.
 */
package com.evremex.xsi.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.coroutines.WalletAddFundsHistoryAction
import app.coroutines.WalletAddFundsAction
import app.coroutines.WalletBankChangeHistoryAction
import app.coroutines.WalletBankDetailsAction
import app.coroutines.WalletWithdrawFundsAction
import app.coroutines.WalletWithdrawHistoryAction
import app.utils.PrefManager
import com.google.android.material.card.MaterialCardView
import com.evremex.xsi.R
import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WalletActivity : BasePageActivity() {

    override fun getTitleText() = "FUNDS"
    override fun getSubtitle() = ""

    override fun getDrawerNavId() = R.id.nav_funds
    override fun getBottomNavId() = R.id.bottom_wallet

    private lateinit var prefManager: PrefManager

    private lateinit var cardAddFunds: MaterialCardView
    private lateinit var cardWithdrawFunds: MaterialCardView
    private lateinit var cardAddHistory: MaterialCardView
    private lateinit var cardWithdrawHistory: MaterialCardView
    private lateinit var cardBankDetails: MaterialCardView
    private lateinit var cardBankChangeHistory: MaterialCardView

    /**
     * Holds the six cards in display order; a card's index in this list sets its animation delay.
     */
    private val cardViews = mutableListOf<MaterialCardView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefManager = PrefManager(this)

        val tvTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        tvTitle.paint.shader = null
        tvTitle.text = getString(R.string.funds_toolbar_title)
        tvTitle.setTextColor(0xFF000000.toInt())
        tvTitle.textSize = 17f
        tvTitle.setTypeface(null, android.graphics.Typeface.BOLD)

        // Turning off the drawer indicator lets the toolbar show a back arrow that closes the
        // activity instead of opening the drawer.
        drawerToggle.isDrawerIndicatorEnabled = false
        toolbar.setNavigationIcon(R.drawable.ic_nav_back_dark)
        toolbar.setNavigationOnClickListener { finish() }

        val container = contentContainer
        // If the shell has no content container, no cards are inflated, the lateinit card fields
        // stay unset and only the balance fetch and view hiding run.
        if (container != null) {
            container.removeAllViews()
            // Inflating with attachToRoot false and then calling addView gives the inflated root
            // layout params from the container.
            val cardsView = LayoutInflater.from(this)
                .inflate(R.layout.view_wallet_actions, container, false)
            container.addView(cardsView)

            cardAddFunds = cardsView.findViewById(R.id.cardAddFunds)
            cardWithdrawFunds = cardsView.findViewById(R.id.cardWithdrawFunds)
            cardAddHistory = cardsView.findViewById(R.id.cardAddHistory)
            cardWithdrawHistory = cardsView.findViewById(R.id.cardWithdrawHistory)
            cardBankDetails = cardsView.findViewById(R.id.cardBankDetails)
            cardBankChangeHistory = cardsView.findViewById(R.id.cardBankChangeHistory)

            // Clearing first keeps the list at six entries even if this block runs again on the
            // same instance.
            cardViews.clear()
            cardViews.addAll(
                listOf(cardAddFunds, cardWithdrawFunds, cardAddHistory, cardWithdrawHistory, cardBankDetails, cardBankChangeHistory)
            )

            // Cards start hidden and shifted down, then animate in
            cardViews.forEach {
                it.alpha = 0f
                it.translationY = 60f
            }

            val handler = Handler(Looper.getMainLooper())
            // After an outer 100 ms delay, each card waits a further index × 100 ms. Card 0 starts
            // about 100 ms after posting and card 5 about 600 ms after. Each card fades in and
            // slides up 60 px over 400 ms.
            handler.postDelayed({
                cardViews.forEachIndexed { index, card ->
                    handler.postDelayed({
                        card.animate().alpha(1f).translationY(0f).setDuration(400).setInterpolator(android.view.animation.DecelerateInterpolator()).start()
                    }, index * 100L)
                }
            }, 100)

            // Each tap builds a fresh action object bound to this activity and invokes it at once.
            fun setCardClick(view: MaterialCardView, action: () -> Unit) {
                view.setOnClickListener {
                    action()
                }
            }

            setCardClick(cardAddFunds) {
                WalletAddFundsAction(this@WalletActivity).invoke()
            }
            setCardClick(cardWithdrawFunds) {
                WalletWithdrawFundsAction(this@WalletActivity).invoke()
            }
            setCardClick(cardAddHistory) {
                WalletAddFundsHistoryAction(this@WalletActivity).invoke()
            }
            setCardClick(cardWithdrawHistory) {
                WalletWithdrawHistoryAction(this@WalletActivity).invoke()
            }
            setCardClick(cardBankDetails) {
                WalletBankDetailsAction(this@WalletActivity).invoke()
            }
            setCardClick(cardBankChangeHistory) {
                WalletBankChangeHistoryAction(this@WalletActivity).invoke()
            }
        }

        // A balance request also runs in onResume, so both methods call fetchBalance.
        fetchBalance()

        emptyStateContainer.visibility = View.GONE
        transactionsRecycler.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        fetchBalance()
    }

    private fun fetchBalance() {
        // Without a stored mobile number, no request is made and the balance display is left as it
        // is.
        val mobile = prefManager.getMobile() ?: return

        // Because the coroutine runs in lifecycleScope, it is cancelled when the activity is
        // destroyed. The network call runs on IO, and UI updates switch to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(
                    mapOf("mobile" to mobile)
                )

                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        // A 2xx response still counts as a failure if the body is missing or its
                        // success flag is false. A null data object passes null to showBalance.
                        if (body != null && body.success) {
                            showBalance(body.data?.balance)
                        } else {
                            showToast(body?.message ?: "Could not fetch wallet")
                        }
                    } else {
                        // For a non-2xx response, the toast shows the HTTP status message taken
                        // from the raw response.
                        showToast("Wallet fetch failed: ${response.raw().message}")
                    }
                }

            } catch (e: Exception) {
                // Any exception from the request or its parsing ends in this single generic toast.
                withContext(Dispatchers.Main) {
                    showToast("Network error while fetching wallet balance")
                }
            }
        }
    }
}
