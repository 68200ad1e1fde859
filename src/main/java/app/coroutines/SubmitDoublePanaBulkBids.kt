/*
 * Places one bid per selected pana of DoublePanaBulkActivity at the same betAmount, after checking
 * that the wallet holds at least requiredBalance. The balance check runs first. If it passes, two
 * or more panas go out as one BidBatchApi request, and a single pana goes through placeBid. Each
 * reply is judged by DoublePanaBulkActivity.parseSubmitResponse, whose Pair holds a success flag
 * and an optional message. Network calls run in the caller's context, and every ending switches to
 * Dispatchers.Main to re-enable btnSubmit and show a toast; full success also closes the activity.
 */
package app.coroutines

import com.evremex.xsi.network.BidBatchApi
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.network.WalletResponse
import com.evremex.xsi.ui.DoublePanaBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * requiredBalance is compared as given; this class does not compute it from betAmount or the
 * number of panas.
 */
class SubmitDoublePanaBulkBids(
    private val mobile: String,
    private val requiredBalance: Int,
    private val activity: DoublePanaBulkActivity,
    private val betAmount: Int
) {
    /**
     * Exceptions from the network calls or from parsing are caught and shown as "Error: " followed
     * by their message.
     */
    suspend fun submit() {
        val failedMessage = "Failed to place bid"
        // errorMessage stays null unless a reply is rejected, so null at the end means every bid
        // sent was accepted.
        var errorMessage: String? = null
        var successCount = 0

        try {
            // 1. Check Wallet Balance
            val walletResponse = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
            // Stays 0.0 whenever the wallet call or its body fails, so any positive
            // requiredBalance then stops the submission below.
            var currentBalance = 0.0
            
            if (walletResponse.isSuccessful) {
                val body: WalletResponse? = walletResponse.body()
                if (body != null && body.success) {
                    // Strips thousands separators before parsing, so "1,250.50" becomes 1250.5. A
                    // missing or unparseable balance becomes 0.0.
                    currentBalance = body.data?.balance?.replace(",", "")?.let {
                        it.toDoubleOrNull()
                    } ?: 0.0
                }
            }

            // Example: a balance of 49.5 against a requiredBalance of 50 stops here and shows
            // "Available: ₹49.50".
            if (currentBalance < requiredBalance) {
                // Every exit path re-enables the submit button on the main thread.
                withContext(Dispatchers.Main) {
                    activity.btnSubmit.isEnabled = true
                    activity.btnSubmit.text = "SUBMIT"
                    activity.showToast("Insufficient balance. Available: ₹${String.format("%.2f", currentBalance)}")
                }
                return
            }

            // 2. Place Bids: several panas go in one batch request, otherwise one request per pana
            if (activity.selectedPanas.size > 1) {
                // Batch entries leave out mobile and game_name because BidBatchApi.post takes them
                // separately.
                val bids = activity.selectedPanas.map { number ->
                    val bid = mutableMapOf<String, Any>(
                        "game_type" to activity.gtype.toString(),
                        "amount" to betAmount.toDouble(),
                        "session" to activity.selectedSession.lowercase()
                    )
                    // The match is case-sensitive. Any session name without "Open" sends the
                    // number as close_panna.
                    if (activity.selectedSession.contains("Open")) {
                        bid["open_panna"] = number
                    } else {
                        bid["close_panna"] = number
                    }
                    bid
                }
                // One request carries every entry, and parseSubmitResponse reads the whole reply
                // as a single result.
                val batchResponse = BidBatchApi.post(mobile, activity.gameName, bids)
                val result = DoublePanaBulkActivity.parseSubmitResponse(activity, batchResponse)
                if (!result.first) {
                    errorMessage = result.second ?: failedMessage
                } else {
                    // A batch succeeds or fails as one unit, so every selected pana counts as
                    // placed.
                    successCount = activity.selectedPanas.size
                }
            } else {
                // Runs for zero or one pana. With none selected, nothing is sent and the success
                // path reports 0 bids.
                for (number in activity.selectedPanas) {
                    // Each single request carries mobile and game_name itself, because placeBid
                    // takes no separate arguments.
                    val fields = mutableMapOf<String, Any>(
                        "mobile" to mobile,
                        "game_name" to activity.gameName,
                        "game_type" to activity.gtype.toString(),
                        "amount" to betAmount.toDouble(),
                        "session" to activity.selectedSession.lowercase()
                    )
                    if (activity.selectedSession.contains("Open")) {
                        fields["open_panna"] = number
                    } else {
                        fields["close_panna"] = number
                    }

                    // An exception here skips the result toast, so only the error message is
                    // shown, not the count.
                    val placeResponse = RetrofitClient.apiService.placeBid(fields)
                    val result = DoublePanaBulkActivity.parseSubmitResponse(activity, placeResponse)
                    if (!result.first) {
                        errorMessage = result.second ?: failedMessage
                        // Stops at the first failure. Bids placed earlier stay placed and are
                        // counted in successCount.
                        break
                    }
                    successCount++
                }
            }

            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                // Example: with one pana accepted, the toast reads "1 bids placed successfully!"
                // and the screen closes; if it is rejected, only the message shows.
                if (errorMessage == null) {
                    activity.showToast("$successCount bids placed successfully!")
                    activity.finish()
                } else {
                    if (successCount > 0) {
                        activity.showToast("$successCount bids placed. Error: $errorMessage")
                    } else {
                        // errorMessage is non-null in this branch.
                        activity.showToast(errorMessage!!)
                    }
                }
            }

        } catch (e: Exception) {
            // This path also runs when the exception comes after a bid was accepted, so the toast
            // does not say that any bids went through.
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                activity.showToast("Error: ${e.message}")
            }
        }
    }
}
