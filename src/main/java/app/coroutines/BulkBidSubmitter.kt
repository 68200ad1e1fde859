/*
 * Places a list of digit bids after checking that the wallet holds at least the required balance,
 * then reports the outcome on the activity. A short balance returns early. A single bid goes
 * through placeBid, while two or more go in one batch post, and parseSubmitResult judges either
 * reply. Network calls run in the caller's context, and every UI step switches to the main
 * dispatcher, where the submit button is re-enabled on every path.
 */
package app.coroutines

import com.evremex.xsi.network.BidBatchApi
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.SingleDigitBulkActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun submitBulkBids(
    mobile: String,
    requiredBalance: Double,
    bids: List<DigitBid>,
    activity: SingleDigitBulkActivity
) {

    // Stays null on success, so the final block can choose between finishing the activity and
    // showing this message.
    var error: String? = null

    try {
        val api = RetrofitClient.apiService

        // WALLET BALANCE CHECK
        val balanceResponse = api.getWalletBalance(mapOf("mobile" to mobile))
        // A failed call, a false success flag, a missing balance or unparsable text all count as
        // 0.0. Commas are stripped first, so "1,250.50" becomes 1250.5.
        val availableBalance = if (balanceResponse.isSuccessful) {
            val walletData = balanceResponse.body()
            if (walletData?.success == true) {
                walletData.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            } else 0.0
        } else 0.0

        // An equal balance passes, so 100.0 available against 100.0 required proceeds.
        if (availableBalance < requiredBalance) {
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                activity.showToast("Insufficient balance. Available: ₹${"%.2f".format(Locale.getDefault(), availableBalance)}")
            }
            return
        }

        // SUBMIT BIDS (single bid → sequential; multi bid → batch)
        if (bids.size <= 1) {
            // An empty list skips this loop and leaves error null, so the activity still shows
            // success and finishes.
            for (bid in bids) {
                val isOpenSession = bid.type.equals("Open", ignoreCase = true)
                val params = mutableMapOf<String, Any>(
                    "mobile" to mobile,
                    "game_name" to activity.gameName,
                    "game_type" to activity.gameType.toString(),
                    "amount" to bid.points,
                    "session" to bid.session
                )
                // A type of "Open" in any case sends open_digit, and every other type sends
                // close_digit.
                if (isOpenSession) {
                    params["open_digit"] = bid.digit
                } else {
                    params["close_digit"] = bid.digit
                }
                val bidResponse = RetrofitClient.apiService.placeBid(params)
                val (ok, msg) = SingleDigitBulkActivity.parseSubmitResult(activity, bidResponse)
                if (!ok) {
                    error = msg ?: "Failed to place bid"
                    break
                }
            }
        } else {
            // Batch items leave out mobile and game name, which the batch post takes once.
            val items = bids.map { bid ->
                val isOpenSession = bid.type.equals("Open", ignoreCase = true)
                mutableMapOf<String, Any>(
                    "game_type" to activity.gameType.toString(),
                    "amount" to bid.points,
                    "session" to bid.session
                ).apply {
                    if (isOpenSession) this["open_digit"] = bid.digit
                    else this["close_digit"] = bid.digit
                }
            }
            val bidResponse = BidBatchApi.post(mobile, activity.gameName, items)
            val (ok, msg) = SingleDigitBulkActivity.parseSubmitResult(activity, bidResponse)
            if (!ok) error = msg ?: "Failed to place bid"
        }

        // MAIN (UI)
        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT"

            if (error == null) {
                activity.showToast("Bids placed successfully!")
                activity.finish()
            } else {
                activity.showToast(error)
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
