/*
 * Places one open-session bid per selected jodi of GroupJodiActivity at a shared amount, once the
 * wallet is seen to hold at least minBalance. invoke runs the balance check, then sends two or
 * more jodis in one BidBatchApi request or a single jodi through placeBid, and judges each reply
 * with GroupJodiActivity.parseResponse. The outcome goes to one of three nested notifiers, each
 * built and shown on the main thread: one for insufficient balance, one for the bid result and one
 * for an exception. All three re-enable btnSubmit, so the button is usable again whatever
 * happened.
 */
package app.coroutines

import com.evremex.xsi.network.BidBatchApi
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.GroupJodiActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds only the inputs. errorMessage and successCount are locals, so each invocation of the same
 * instance starts fresh.
 */
class SubmitGroupJodiBids(
    private val mobile: String,
    private val minBalance: Int,
    private val activity: GroupJodiActivity,
    private val amount: Int
) {
    /**
     * Network calls run in the caller's context. UI is touched only inside
     * withContext(Dispatchers.Main).
     */
    suspend operator fun invoke() {
        var errorMessage: String? = null
        var successCount = 0

        try {
            val request = mapOf("mobile" to mobile)
            // The wallet request is keyed only by mobile, and an exception here goes straight to
            // ErrorNotifier.
            val res = RetrofitClient.apiService.getWalletBalance(request)

            var balance = 0.0
            if (res.isSuccessful) {
                val body = res.body()
                if (body != null && body.success) {
                    val balanceStr = body.data?.balance
                    // This strips thousands separators, so "1,250.50" becomes 1250.5. A missing or
                    // unparseable balance becomes 0.0.
                    balance = balanceStr?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                }
            }

            // A failed or unsuccessful balance lookup leaves balance at 0.0, so it lands here
            // whenever minBalance is above zero.
            if (balance < minBalance) {
                withContext(Dispatchers.Main) {
                    InsufficientBalanceNotifier(activity, balance).show()
                }
                return
            }

            val selectedJodis = activity.selectedJodis
            // Only two or more jodis use the batch call. One jodi, or none, takes the loop. An
            // empty selection places nothing and still reports success.
            if (selectedJodis.size > 1) {
                // Use batch API
                val bids = selectedJodis.map { jodi ->
                    mapOf(
                        "game_type" to activity.gameTypeId.toString(),
                        "amount" to amount.toDouble(),
                        "session" to "open",
                        "open_digit" to jodi
                    )
                }

                // mobile and game_name are passed once here, so each per-jodi map carries only the
                // game type, amount, session and digit.
                val response = BidBatchApi.post(
                    mobile,
                    activity.gameName,
                    bids
                )

                // parseResponse returns a Pair: first is the success flag, and second is an
                // optional message that falls back to a fixed text.
                val result = GroupJodiActivity.parseResponse(activity, response)
                if (!result.first) {
                    errorMessage = result.second ?: "Failed to place bid"
                }
                // The batch is all-or-nothing here: success counts every selected jodi, and any
                // failure counts 0.
                successCount = if (errorMessage == null) selectedJodis.size else 0
            } else {
                // Fallback for single bid
                for (jodi in selectedJodis) {
                    // Unlike the batch entries, each single request repeats mobile and game_name.
                    val bidRequest = mutableMapOf(
                        "mobile" to mobile,
                        "game_name" to activity.gameName,
                        "game_type" to activity.gameTypeId.toString(),
                        "amount" to amount.toDouble(),
                        "session" to "open",
                        "open_digit" to jodi
                    )
                    val response = RetrofitClient.apiService.placeBid(bidRequest)
                    val result = GroupJodiActivity.parseResponse(activity, response)

                    if (!result.first) {
                        errorMessage = result.second ?: "Failed to place bid"
                        // This stops at the first rejected bid. Earlier bids in this loop are
                        // already placed, so successCount reports them as a partial result.
                        break
                    }
                    successCount++
                }
            }

            withContext(Dispatchers.Main) {
                // Example: two jodis accepted in a batch show "2 bids placed successfully!" and
                // close the screen.
                BidResultNotifier(activity, errorMessage, successCount).show()
            }

        } catch (e: Exception) {
            // Any exception, even after some bids succeeded, shows only its message and no count.
            withContext(Dispatchers.Main) {
                ErrorNotifier(activity, e).show()
            }
        }
    }

    // --- UI / Result Classes ---

    class InsufficientBalanceNotifier(
        private val activity: GroupJodiActivity,
        private val balance: Double
    ) {
        /**
         * Reports a balance below minBalance with two decimals, e.g. 12.5 shows as "₹12.50", and
         * leaves the screen open.
         */
        fun show() {
            // Every exit path re-enables the submit button through one of these notifiers.
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT"
            activity.showToast("Insufficient balance. Available: ₹" + String.format("%.2f", balance))
        }
    }

    /**
     * Chooses the toast from error and successCount, and serves both the batch and the single-bid
     * paths.
     */
    class BidResultNotifier(
        private val activity: GroupJodiActivity,
        private val error: String?,
        private val successCount: Int
    ) {
        fun show() {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT"

            // A null error means no reply was rejected. This includes an empty selection, where
            // the count is 0.
            if (error == null) {
                activity.showToast("$successCount bids placed successfully!")
                // The screen closes only when no error was recorded.
                activity.finish()
            } else if (successCount > 0) {
                activity.showToast("$successCount bids placed. Error: $error")
            } else {
                activity.showToast(error)
            }
        }
    }

    /**
     * Used only from invoke's catch block. It shows the exception's message after "Error: " and
     * leaves the screen open.
     */
    class ErrorNotifier(
        private val activity: GroupJodiActivity,
        private val exception: Exception
    ) {
        fun show() {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT"
            activity.showToast("Error: ${exception.message}")
        }
    }
}
