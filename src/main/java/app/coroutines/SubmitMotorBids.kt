/*
 * Checks the wallet against a total given by the caller, then places every bid in
 * MotorActivity.bids and reports on the main thread. Each bid becomes one entry map, keyed by its
 * own session and pana. The number of entries then decides between one BidBatchApi request and a
 * single placeBid call. MotorActivity.parseResponse reads each reply, and every ending re-enables
 * btnSubmit; only full success closes the screen.
 */
package app.coroutines

import com.evremex.xsi.network.BidBatchApi
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.MotorActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Places MotorActivity's bids, each pana in its own session: one bid through placeBid, more in one
 * batch. The wallet must hold at least the total first.
 */
suspend fun submitMotorBids(mobile: String, total: Double, activity: MotorActivity) {
    try {
        var errorMsg: String? = null
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        val body = response.body()
        // The body is read before isSuccessful is checked, but it is used only when the response
        // succeeded and reports success; otherwise the balance is 0.0.
        val balance = if (response.isSuccessful && body?.success == true) body.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0 else 0.0

        if (balance < total) {
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT"
                activity.showToast("Insufficient balance. Available: ₹${String.format(Locale.getDefault(), "%.2f", balance)}")
            }
            return
        }

        // The entries leave out mobile and game_name, so they fit the batch call as they are.
        val entries = activity.bids.map { bid ->
            mutableMapOf<String, Any>(
                "game_type" to activity.gameMode.toString(),
                "amount" to bid.points,
                "session" to bid.session.lowercase(Locale.ROOT)
            ).apply {
                // Sessions match ignoring case, so "OPEN" or "open" uses open_panna and anything
                // else uses close_panna.
                if (bid.session.equals("Open", ignoreCase = true)) this["open_panna"] = bid.pana
                else this["close_panna"] = bid.pana
            }
        }
        if (entries.size > 1) {
            val (success, message) = MotorActivity.parseResponse(activity, BidBatchApi.post(mobile, activity.gameName, entries))
            if (!success) errorMsg = message ?: "Failed to place bid"
        } else {
            for (entry in entries) {
                // The single path adds mobile and game_name to the entry itself, since placeBid
                // takes only the map.
                entry["mobile"] = mobile
                entry["game_name"] = activity.gameName
                val (success, message) = MotorActivity.parseResponse(activity, RetrofitClient.apiService.placeBid(entry))
                if (!success) {
                    errorMsg = message ?: "Failed to place bid"
                    break
                }
            }
        }

        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT"
            if (errorMsg == null) {
                activity.showToast("Bids placed successfully!")
                activity.finish()
            } else {
                activity.showToast(errorMsg!!)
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
