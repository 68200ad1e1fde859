/*
 * Checks the wallet balance and, only if it covers requiredBalance, places every selected panna
 * bid for the same amount, then reports the outcome through SPDPTPActivity. run() reads
 * selectedPanas, session and gameName from the activity and writes back to its submit button and
 * toasts. The network calls run on the caller's dispatcher, and only the UI updates switch to
 * Dispatchers.Main. On each shown exit path the button is re-enabled and relabelled "SUBMIT".
 */
package app.coroutines

import com.evremex.xsi.network.BidBatchApi
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.SPDPTPActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Submits all collected panna bids to the server after verifying wallet balance.
 *
 * For a single bid uses the individual placeBid endpoint.
 * For multiple bids uses the batch API (BidBatchApi).
 */
class SubmitBidsTask(
    private val mobile: String,
    private val requiredBalance: Int,
    private val activity: SPDPTPActivity,
    private val amount: Int
) {

    suspend fun run() {
        try {
            // 1. Check balance first
            val balanceResponse = RetrofitClient.apiService.getWalletBalance(
                mapOf("mobile" to mobile)
            )

            // A failed balance call or success != true leaves 0.0, so any positive requiredBalance
            // then stops submission as insufficient.
            var currentBalance = 0.0
            if (balanceResponse.isSuccessful && balanceResponse.body()?.success == true) {
                val balanceStr = balanceResponse.body()?.data?.balance
                // Commas are stripped so "1,250.50" parses as 1250.5, and text that cannot be
                // parsed becomes 0.0.
                currentBalance = balanceStr?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            }

            // The Int requirement is compared as a double, so a balance of 99.5 against 100 blocks
            // submission.
            if (currentBalance < requiredBalance) {
                withContext(Dispatchers.Main) {
                    activity.btnSubmit.isEnabled = true
                    activity.btnSubmit.text = "SUBMIT"
                    activity.showToast("Insufficient balance. Available: ₹${String.format("%.2f", currentBalance)}")
                }
                return
            }

            // 2. Place bids
            var errorMessage: String? = null
            var successCount = 0

            // Only two or more bids use the batch endpoint. With one bid, or none, the loop below
            // runs; with none, the success toast reports 0 bids and the activity finishes.
            if (activity.selectedPanas.size > 1) {
                // Multiple bids: send as batch
                val bidsData = activity.selectedPanas.map { bid ->
                    val bidMap = mutableMapOf<String, Any>(
                        "game_type" to bid.gameType.toString(),
                        "amount" to amount.toDouble(),
                        "session" to activity.session.lowercase()
                    )
                    // The match is case-sensitive, and any session without "Open" sends the pana
                    // as close_panna.
                    if (activity.session.contains("Open")) {
                        bidMap["open_panna"] = bid.pana
                    } else {
                        bidMap["close_panna"] = bid.pana
                    }
                    bidMap
                }

                val result = BidBatchApi.post(mobile, activity.gameName, bidsData)
                // The batch outcome is all-or-nothing: success counts every selected bid, and
                // failure leaves successCount at 0.
                val parsed = activity.parseResult(result)
                if (!parsed.first) {
                    errorMessage = parsed.second ?: "Failed to place bid"
                } else {
                    successCount = activity.selectedPanas.size
                }
            } else {
                // Single bid: send as individual request
                for (bid in activity.selectedPanas) {
                    // Here mobile and game_name go inside the request map, while the batch call
                    // takes them as separate arguments.
                    val bidMap = mutableMapOf<String, Any>(
                        "mobile" to mobile,
                        "game_name" to activity.gameName,
                        "game_type" to bid.gameType.toString(),
                        "amount" to amount.toDouble(),
                        "session" to activity.session.lowercase()
                    )
                    if (activity.session.contains("Open")) {
                        bidMap["open_panna"] = bid.pana
                    } else {
                        bidMap["close_panna"] = bid.pana
                    }

                    val result = RetrofitClient.apiService.placeBid(bidMap)
                    val parsed = activity.parseResult(result)
                    if (!parsed.first) {
                        errorMessage = parsed.second ?: "Failed to place bid"
                        // The loop stops at the first rejected bid, and bids already placed stay
                        // in successCount.
                        break
                    }
                    successCount++
                }
            }

            // 3. Show final result
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                if (errorMessage == null) {
                    activity.showToast("$successCount bids placed successfully!")
                    // The screen closes only when no error was recorded.
                    activity.finish()
                } else {
                    if (successCount > 0) {
                        activity.showToast("$successCount bids placed. Error: $errorMessage")
                    } else {
                        activity.showToast(errorMessage)
                    }
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                activity.showToast("Error: ${e.message}")
            }
        }
    }
}
