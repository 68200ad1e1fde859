/*
 * Checks a bid amount against the app's limits and places that amount on every selected pana of
 * GroupPanaActivity. The suspend part only refreshes settings, checks the limit and disables the
 * button. The balance check and the bids run in a new IO coroutine, so the function returns before
 * any bid is sent. That coroutine sends one pana through placeBid, or two or more through
 * BidBatchApi, judges replies with GroupPanaActivity.parseResult, and then switches to the main
 * thread to restore btnSubmit and report. The session key comes from sessionState, where exactly
 * "open" selects open_panna.
 */
package app.coroutines

import com.evremex.xsi.network.BidBatchApi
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.GroupPanaActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Has to be called on the main thread, since it changes btnSubmit directly before launching.
 * fetchSettings runs before checkLimit so that the limit check uses fresh values.
 */
internal suspend fun GroupPanaActivity.submitBids(bidAmount: Int, mobile: String) {
    settingsManager.fetchSettings()
    val limitCheck = settingsManager.checkLimit(bidAmount)
    // A failed limit check returns before the button is disabled, so no UI state needs restoring.
    if (!limitCheck.isValid) {
        showToast(limitCheck.message)
        return
    }
    // Every selected pana is charged the same amount, e.g. 3 panas at 10 need a balance of 30.
    val totalBidAmount = selectedPanas.size * bidAmount
    // Stays disabled until a result comes back; every exit path below re-enables it on the main
    // thread.
    btnSubmit.isEnabled = false
    btnSubmit.text = "Submitting..."
    // This scope is created here and not kept, so the caller cannot wait for the submission or
    // cancel it.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val apiService = RetrofitClient.apiService
            val walletResponse = apiService.getWalletBalance(mapOf("mobile" to mobile))
            var currentBalance = 0.0
            if (walletResponse.isSuccessful) {
                walletResponse.body()?.let {
                    if (it.success) {
                        // Commas are stripped before parsing, so "1,250.50" reads as 1250.5. A
                        // failed call, a false success flag or an unparseable value leaves 0.0,
                        // which then reports as insufficient balance.
                        currentBalance = it.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                    }
                }
            }
            // Example: 4 panas at 25 need 100, so a balance of 99.99 stops here.
            if (currentBalance < totalBidAmount) {
                withContext(Dispatchers.Main) {
                    btnSubmit.isEnabled = true
                    btnSubmit.text = "SUBMIT"
                    showToast("Insufficient balance. Available: ₹${String.format("%.2f", currentBalance)}")
                }
                return@launch
            }
            var successCount = 0
            var errorMessage: String? = null
            // A single pana is placed on its own; several go out in one batch request.
            if (selectedPanas.size <= 1) {
                for (panna in selectedPanas) {
                    val params = mutableMapOf<String, Any>(
                        "mobile" to mobile, "game_name" to gameName, "game_type" to gameType.toString(),
                        "amount" to bidAmount.toDouble(), "session" to sessionState
                    )
                    // Any sessionState other than exactly "open" sends the number as close_panna.
                    if (sessionState == "open") { params["open_panna"] = panna } else { params["close_panna"] = panna }
                    // this@submitBids passes the activity, not the coroutine scope, to
                    // parseResult.
                    val (success, message) = GroupPanaActivity.parseResult(this@submitBids, RetrofitClient.apiService.placeBid(params))
                    // Stops at the first failure, so successCount holds only the bids placed
                    // before it.
                    if (success) { successCount++ } else { errorMessage = message ?: "Failed to place bid"; break }
                }
            } else {
                // Batch entries leave out mobile and game_name; those are passed once to
                // BidBatchApi.post.
                val bids = ArrayList<Map<String, Any>>(selectedPanas.size)
                for (panna in selectedPanas) {
                    val params = mutableMapOf<String, Any>(
                        "game_type" to gameType.toString(), "amount" to bidAmount.toDouble(), "session" to sessionState
                    )
                    if (sessionState == "open") {
                        params["open_panna"] = panna
                    } else {
                        params["close_panna"] = panna
                    }
                    bids.add(params)
                }
                val (success, message) = GroupPanaActivity.parseResult(this@submitBids, BidBatchApi.post(mobile, gameName, bids))
                // The batch is all or nothing: success counts every selected pana, and failure
                // counts none.
                if (success) { successCount = selectedPanas.size } else { errorMessage = message ?: "Failed to place bid" }
            }
            // Example: three panas accepted in a batch show "3 bids placed successfully!" and
            // close the screen.
            withContext(Dispatchers.Main) {
                btnSubmit.isEnabled = true
                btnSubmit.text = "SUBMIT"
                if (errorMessage == null) {
                    showToast("$successCount bids placed successfully!")
                    // The screen closes only when no error occurred.
                    finish()
                } else {
                    if (successCount > 0) {
                        showToast("$successCount bids placed. Error: $errorMessage")
                    } else {
                        showToast(errorMessage)
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions from the wallet call, a bid call or parsing all end here, and only their
            // message is shown.
            withContext(Dispatchers.Main) {
                btnSubmit.isEnabled = true
                btnSubmit.text = "SUBMIT"
                showToast("Error: ${e.message}")
            }
        }
    }
}
