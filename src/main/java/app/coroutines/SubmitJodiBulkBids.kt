/*
 * Runs a bulk jodi submission for JodiBulkActivity: it reads the wallet balance, stops if the
 * balance is below minBalance, then places the bids and reports on the main thread. invoke sends
 * the jodis through BidBatchApi when there are two or more and through placeBid otherwise.
 * JodiBulkActivity.parseSubmitResponse turns each reply into a success flag and an optional
 * message. Network work runs in the caller's context, and every ending restores btnSubmit before
 * any toast.
 */
package app.coroutines

import com.evremex.xsi.network.BidBatchApi
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.JodiBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Places every jodi of JodiBulkActivity at the same points, in the Open session: one jodi through
 * placeBid, more in one batch. The wallet must hold at least minBalance first.
 */
class SubmitJodiBulkBids(
    private val mobile: String,
    private val minBalance: Int,
    private val activity: JodiBulkActivity,
    private val amount: Int
) {
    /**
     * A null errorMessage at the end means success. The count is then either all jodis or the ones
     * placed before the first failure.
     */
    suspend operator fun invoke() {
        var errorMessage: String? = null
        var successCount = 0

        try {
            val res = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
            var balance = 0.0
            if (res.isSuccessful) {
                val body = res.body()
                if (body != null && body.success) {
                    // Thousands separators are stripped, so "2,000" reads as 2000.0. A missing or
                    // unparseable value gives 0.0, which fails any positive minBalance.
                    balance = body.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                }
            }

            if (balance < minBalance) {
                withContext(Dispatchers.Main) {
                    activity.btnSubmit.isEnabled = true
                    activity.btnSubmit.text = "SUBMIT"
                    activity.showToast("Insufficient balance. Available: ₹" + String.format("%.2f", balance))
                }
                return
            }

            val jodis = activity.jodis
            if (jodis.size > 1) {
                // amount is sent as an Int here, while the other submitters send it as a Double.
                val bids = jodis.map { jodi ->
                    mapOf(
                        "game_type" to activity.gameTypeCode.toString(),
                        "amount" to amount,
                        "session" to "open",
                        "open_digit" to jodi
                    )
                }
                val result = JodiBulkActivity.parseSubmitResponse(activity, BidBatchApi.post(mobile, activity.gameName, bids))
                if (!result.first) {
                    errorMessage = result.second ?: "Failed to place bid"
                }
                // The batch counts as all or nothing: every jodi on success, and 0 on rejection.
                successCount = if (errorMessage == null) jodis.size else 0
            } else {
                for (jodi in jodis) {
                    // Single requests also carry mobile and game_name, which the batch passes
                    // separately.
                    val bidRequest = mutableMapOf<String, Any>(
                        "mobile" to mobile,
                        "game_name" to activity.gameName,
                        "game_type" to activity.gameTypeCode.toString(),
                        "amount" to amount,
                        "session" to "open",
                        "open_digit" to jodi
                    )
                    val result = JodiBulkActivity.parseSubmitResponse(activity, RetrofitClient.apiService.placeBid(bidRequest))
                    if (!result.first) {
                        errorMessage = result.second ?: "Failed to place bid"
                        break
                    }
                    successCount++
                }
            }

            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                // Example: five jodis accepted show "5 bids placed successfully!" and close the
                // screen.
                if (errorMessage == null) {
                    activity.showToast("$successCount bids placed successfully!")
                    activity.finish()
                } else if (successCount > 0) {
                    activity.showToast("$successCount bids placed. Error: $errorMessage")
                } else {
                    activity.showToast(errorMessage!!)
                }
            }
        } catch (e: Exception) {
            // An exception after a placed bid still shows only its message, without the count.
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                activity.showToast("Error: ${e.message}")
            }
        }
    }
}
