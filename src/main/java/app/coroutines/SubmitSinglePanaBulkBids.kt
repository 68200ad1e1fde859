/*
 * Checks the wallet balance, then places bids for the activity's selected panas and reports the
 * outcome on the main thread. No bid is sent if the balance is short. Several panas go in one
 * batch call, while a single pana uses the placeBid endpoint. Any exception re-enables the submit
 * button and shows its message.
 */
package app.coroutines

import com.evremex.xsi.network.BidBatchApi
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.SinglePanaBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Coroutine body of SinglePanaBulkActivity.submitBids()

suspend fun submitSinglePanaBulkBids(mobile: String, requiredBalance: Int, activity: SinglePanaBulkActivity, amount: Int)  {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))

        var availableBalance = 0.0
        if (response.isSuccessful) {
            val walletResponse = response.body()
            if (walletResponse?.success == true) {
                // Commas are stripped before parsing, so "1,250.50" becomes 1250.5; an unparsable
                // or missing value counts as 0.0.
                availableBalance =
                    walletResponse.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            }
        }

        // A failed or unsuccessful response leaves the balance at 0.0, so any positive
        // requiredBalance is rejected here.
        if (availableBalance < requiredBalance) {
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                activity.showToast("Insufficient balance. Available: ₹${String.format("%.2f", availableBalance)}")
            }
            return
        }

        // Use only selectedPanas
        val panasUsed = activity.selectedPanas

        var successCount = 0
        var errorMessage: String? = null

        // With zero or one pana the else branch runs; an empty selection sends nothing, still
        // reports 0 bids placed and finishes.
        if (panasUsed.size > 1) {
            // Several panas go in one batch request
            val bids = panasUsed.map { pana ->
                mutableMapOf<String, Any>(
                    "game_type" to activity.gameTypeCode.toString(),
                    "amount" to amount.toDouble(),
                    "session" to activity.sessionName.lowercase()
                ).apply {
                    // A session name containing Open, in any case, puts the pana under open_panna;
                    // every other session uses close_panna.
                    if (activity.sessionName.contains("Open", ignoreCase = true)) {
                        this["open_panna"] = pana
                    } else {
                        this["close_panna"] = pana
                    }
                }
            }

            // Mobile and game name are passed once for the whole batch instead of inside each bid
            // map.
            val response = BidBatchApi.post(mobile, activity.gameName, bids)
            val parsed = activity.parseResponse(response)

            if (!parsed.first) {
                errorMessage = parsed.second ?: "Failed to place bid"
            } else {
                // The batch succeeds or fails as one, so the count is either all panas or zero.
                successCount = panasUsed.size
            }

        } else {
            // Single bids are placed one by one, stopping at the first failure
            for (pana in panasUsed) {
                val params = mutableMapOf<String, Any>(
                    "mobile" to mobile,
                    "game_name" to activity.gameName,
                    "game_type" to activity.gameTypeCode.toString(),
                    "amount" to amount.toDouble(),
                    "session" to activity.sessionName.lowercase()
                ).apply {
                    if (activity.sessionName.contains("Open", ignoreCase = true)) {
                        this["open_panna"] = pana
                    } else {
                        this["close_panna"] = pana
                    }
                }

                val result = RetrofitClient.apiService.placeBid(params)
                val parsed = activity.parseResponse(result)

                if (!parsed.first) {
                    errorMessage = parsed.second ?: "Failed to place bid"
                    break
                } else {
                    successCount++
                }
            }
        }

        // UI changes run on Dispatchers.Main, and the button is re-enabled in every outcome.
        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT"

            // No error means every attempted bid succeeded, so the activity closes after the
            // toast.
            if (errorMessage == null) {
                activity.showToast("$successCount bids placed successfully!")
                activity.finish()
            } else {
                if (successCount > 0)
                    activity.showToast("$successCount bids placed. Error: $errorMessage")
                else
                    activity.showToast("$errorMessage")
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
