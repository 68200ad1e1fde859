/*
 * Checks the wallet balance for the mobile number, then places the given digit bids and reports
 * the outcome on the main thread. A failed balance request, or one the server does not mark as
 * successful, counts as a balance of 0.0. Several bids go out as one batch; a single bid goes
 * through placeBid. Every branch, including the exception path, re-enables btnSubmit and resets
 * its text before showing a toast. Only a run with no error message finishes the activity.
 */
package app.coroutines

import com.evremex.xsi.network.BidBatchApi
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.SingleDigitActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun submitBidsCoroutine(mobile: String, totalPoints: Double, bids: List<DigitBid>, activity: SingleDigitActivity) {
    try {
        var errorMsg: String? = null
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        val balance = if (response.isSuccessful) {
            val body = response.body()
            // Commas are stripped before parsing, so "1,250.50" becomes 1250.5; a null body, null
            // data or non-numeric text yields 0.0.
            if (body?.success == true) body.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0 else 0.0
        } else 0.0

        // An equal balance passes, e.g. balance 100.0 with totalPoints 100.0 proceeds to bidding.
        if (!(balance < totalPoints)) {
            // Several bids go out as one batch request; a single bid is placed directly
            if (bids.size > 1) {
                // Batch entries omit mobile and game_name, which BidBatchApi.post takes as
                // separate arguments.
                val bidArray = bids.map { bid ->
                    mutableMapOf<String, Any>(
                        "game_type" to activity.gameTypeId.toString(),
                        "amount" to bid.points,
                        "session" to bid.session
                    ).apply {
                        // Any type other than "Open", in any case, is sent as close_digit.
                        if (bid.type.equals("Open", ignoreCase = true)) this["open_digit"] = bid.digit
                        else this["close_digit"] = bid.digit
                    }
                }
                
                val bidResponse = BidBatchApi.post(mobile, activity.gameName, bidArray)
                // One parsed result covers the whole batch, so a failure reports a single message
                // for all bids.
                val (success, message) = SingleDigitActivity.parseResponse(activity, bidResponse)
                if (!success) {
                    errorMsg = message ?: "Failed to place bid"
                }
            } else {
                // This branch handles zero or one bid; an empty list sends nothing, leaves
                // errorMsg null and is treated as success.
                for (bid in bids) {
                    val params = mutableMapOf<String, Any>(
                        "mobile" to mobile,
                        "game_name" to activity.gameName,
                        "game_type" to activity.gameTypeId.toString(),
                        "amount" to bid.points,
                        "session" to bid.session
                    )
                    
                    if (bid.type.equals("Open", ignoreCase = true)) params["open_digit"] = bid.digit
                    else params["close_digit"] = bid.digit

                    val bidResponse = RetrofitClient.apiService.placeBid(params)
                    val (success, message) = SingleDigitActivity.parseResponse(activity, bidResponse)
                    if (!success) {
                        errorMsg = message ?: "Failed to place bid"
                        break
                    }
                }
            }

            // Button and toast updates are switched to Dispatchers.Main.
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                if (errorMsg == null) {
                    activity.showToast("Bids placed successfully!")
                    activity.finish()
                } else {
                    activity.showToast(errorMsg)
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                // The balance is shown with two decimals, formatted using the device's default
                // locale.
                activity.showToast("Insufficient balance. Available: ₹${String.format(Locale.getDefault(), "%.2f", balance)}")
            }
        }
    } catch (e: Exception) {
        // Exceptions from the balance call, the bid calls or response parsing reset the button the
        // same way.
        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT"
            activity.showToast("Error: ${e.message}")
        }
    }
}
