/*
 * Suspending submit for the half sangam screen. It reads the wallet balance and refuses when it is
 * below the sum of activity.bids points; otherwise it maps each bid to game type code, amount,
 * lowercased session and a digit and panna whose keys depend on that session. A single bid goes to
 * placeBid with mobile and game_name added, while several go in one BidBatchApi call, and
 * activity.parseSubmitResponse judges the reply. Every exit, including exceptions, re-enables the
 * submit button and toasts on Dispatchers.Main, and success also closes the activity.
 */
package com.evremex.xsi.ui

import android.widget.Toast
import com.evremex.xsi.network.BidBatchApi
import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Places the half sangam bids after checking the wallet: one bid through placeBid, several in one
 * batch. An Open bid carries its open digit and close panna, a Close bid its open panna and close
 * digit.
 */
class SubmitHalfSangamBidsAction(
    private val activity: HalfSangamActivity,
    private val mobile: String
) {

    suspend fun run() {
        try {
            val balanceResponse = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
            var currentBalance = 0.0
            // Starting at 0.0 means a failed balance reply counts as an empty wallet, and
            // "1,250.50" parses as 1250.5 once its comma is removed.
            if (balanceResponse.isSuccessful && balanceResponse.body()?.success == true) {
                currentBalance = balanceResponse.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            }
            val total = activity.bids.sumOf { it.points }
            // A balance equal to the total still passes; only a smaller balance is refused.
            if (currentBalance < total) {
                withContext(Dispatchers.Main) {
                    restoreButton()
                    showToast("Insufficient balance. Available: ₹${String.format("%.2f", currentBalance)}")
                }
                return
            }

            val bids = activity.bids.map { bid ->
                val entry = mutableMapOf<String, Any>(
                    "game_type" to activity.gameTypeCode.toString(),
                    "amount" to bid.points.toDouble(),
                    "session" to bid.session.lowercase()
                )
                // Exact text match: only "Open" takes this branch, and any other value, such as
                // "Close", sends open_panna and close_digit.
                if (bid.session == "Open") {
                    entry["open_digit"] = bid.digit
                    entry["close_panna"] = bid.panna
                } else {
                    entry["open_panna"] = bid.panna
                    entry["close_digit"] = bid.digit
                }
                entry
            }
            val response = if (bids.size == 1) {
                // The single bid gets mobile and game_name merged into a new map, while the batch
                // call carries them as separate arguments.
                RetrofitClient.apiService.placeBid(bids[0] + mapOf("mobile" to mobile, "game_name" to activity.gameName))
            } else {
                BidBatchApi.post(mobile, activity.gameName, bids)
            }
            // The activity's own parser decides success and the message shown on failure.
            val (success, message) = activity.parseSubmitResponse(response)
            withContext(Dispatchers.Main) {
                restoreButton()
                if (success) {
                    showToast("${bids.size} bids placed successfully!")
                    activity.finish()
                } else {
                    showToast(message ?: "Failed to place bid")
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                restoreButton()
                showToast("Error: ${e.message}")
            }
        }
    }

    private fun restoreButton() {
        activity.btnSubmit.isEnabled = true
        activity.btnSubmit.text = "SUBMIT"
    }

    private fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
