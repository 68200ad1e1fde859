/*
 * Places the jodi bids listed in JodiActivity.bids in the open session, each with its own points,
 * after checking that the wallet holds at least total. Two or more bids go in one BidBatchApi
 * request and a single bid goes through placeBid, with JodiActivity.parseResult turning each reply
 * into a success flag and a message. Network calls run in the caller's context. Every ending
 * switches to the main thread to re-enable btnSubmit, and only full success closes the screen.
 * Unlike the count-based submitters, the success toast names no bid count.
 */
package app.coroutines

import com.evremex.xsi.network.BidBatchApi
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.JodiActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * total comes from the caller and is compared as given; it is not summed from bids here.
 */
suspend fun JodiActivity.submitBids(mobile: String, total: Double) {
    try {
        val walletResponse =
            RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        var balance = 0.0

        if (walletResponse.isSuccessful) {
            val body = walletResponse.body()
            if (body?.success == true)
                // Commas are stripped so a value like "1,250.50" parses as 1250.50. A missing or
                // unparseable balance becomes 0.0.
                balance = body.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
        }

        // A failed wallet call leaves the balance at 0.0, so any positive total is refused here
        // before any bid is sent.
        if (balance < total) {
            // View changes must run on the main thread. Every exit path re-enables the button.
            withContext(Dispatchers.Main) {
                btnSubmit.isEnabled = true
                btnSubmit.text = "SUBMIT"
                // Locale.getDefault() formats the amount with the device's decimal separator.
                showToast("Insufficient balance. Available: ₹${String.format(Locale.getDefault(), "%.2f", balance)}")
            }
            return
        }

        var errorMsg: String? = null
        val session = "open"

        // An empty list takes the per-bid path, places nothing and still reports success.
        if (bids.size > 1) {
            // ── Several bids: send all at once in one batch request ──────
            val jsonBids = bids.map { bid ->
                mapOf(
                    "game_type"  to gameType.toString(),
                    "amount"     to bid.points,
                    "session"    to session,
                    "open_digit" to bid.jodi
                )
            }
            val bidApiResponse = BidBatchApi.post(mobile, gameName, jsonBids)
            val (success, msg) = JodiActivity.parseResult(this, bidApiResponse)
            if (!success) errorMsg = msg ?: "Failed to place bid"

        } else {
            // ── Single bid: place each bid on its own ────────────────────
            for (bid in bids) {
                val bidData = mapOf(
                    "mobile"     to mobile,
                    "game_name"  to gameName,
                    "game_type"  to gameType.toString(),
                    "amount"     to bid.points,
                    "session"    to session,
                    "open_digit" to bid.jodi
                )
                // Each single request carries mobile and game_name itself, while the batch call
                // takes them as separate arguments.
                val bidResponse = RetrofitClient.apiService.placeBid(bidData)
                val (success, msg) = JodiActivity.parseResult(this, bidResponse)
                // Stops at the first failed bid. Bids placed before it are not undone.
                if (!success) { errorMsg = msg ?: "Failed to place bid"; break }
            }
        }

        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text = "SUBMIT"
            if (errorMsg == null) {
                showToast("Bids placed successfully!")
                finish()
            } else {
                // errorMsg is set on every path that reaches this branch.
                showToast(errorMsg!!)
            }
        }

    } catch (e: Exception) {
        // Shows only the exception message, even if some bids were already placed.
        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text = "SUBMIT"
            showToast("Error: ${e.message}")
        }
    }
}
