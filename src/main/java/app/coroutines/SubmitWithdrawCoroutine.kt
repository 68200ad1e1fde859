/*
 * Checks a withdrawal locally against stored settings, then submits it to the server and reports
 * every outcome through the activity's showResult. Settings are refreshed first. The current time
 * must then fall within the open window and the amount within the minimum and maximum before any
 * network call is made. An exception during the call, or while reading the response, shows a
 * network error.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.WithdrawFundsActivity
import app.utils.SettingsManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubmitWithdrawCoroutine(
    private val activity: WithdrawFundsActivity,
    private val amount: Int,
    private val amountText: String,
    private val mobile: String,
    private val remark: String
) {

    suspend fun submitWithdraw() {

        val settings = activity.settingsManager

        // ⭐ STEP 1: LOAD SETTINGS
        settings.fetchSettings()
        val prefs = settings.prefs

        // ⭐ STEP 2: CHECK WITHDRAW TIME
        val isOpen = try {
            val currentTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Calendar.getInstance().time)
            val openTime = prefs.getString("withdraw_open_time", "09:00") ?: "09:00"
            // Times are compared as zero-padded "HH:mm" strings, which sort in clock order. With
            // the defaults, 17:59 is open but 18:00 is closed. If the close time is earlier than
            // the open time, no time counts as open.
            currentTime >= openTime && currentTime < (prefs.getString("withdraw_close_time", "18:00") ?: "18:00")
        } catch (e: Exception) {
            // A failure while formatting or reading the times treats withdrawals as open.
            true
        }

        // Checks apply in order: closed first, then minimum, then maximum. With the defaults, 400
        // fails the minimum and 60000 fails the maximum.
        val check = when {
            !isOpen -> SettingsManager.WithdrawCheck(settings.closedMessage(), false)
            amount < prefs.getInt("min_withdraw", 500) ->
                SettingsManager.WithdrawCheck("Minimum withdrawal is ₹${prefs.getInt("min_withdraw",500)}", false)
            amount > prefs.getInt("max_withdraw", 50000) ->
                SettingsManager.WithdrawCheck("Maximum withdrawal is ₹${prefs.getInt("max_withdraw",50000)}", false)
            else ->
                SettingsManager.WithdrawCheck("Valid withdrawal amount", true)
        }

        if (!check.allowed) {
            activity.showResult("Withdrawal Not Allowed", check.message, amountText, false)
            return
        }

        // ⭐ STEP 3: SEND TO SERVER
        val response = try {

            val body = mapOf(
                "mobile" to mobile,
                "amount" to amountText,
                "method" to activity.paymentMethod,
                "remark" to remark
            )

            // The request carries amountText, not the validated Int amount.
            withContext(Dispatchers.IO) { RetrofitClient.apiService.submitWithdraw(body) }

        } catch (e: Exception) {

            activity.showResult(
                "Network Error",
                "Unable to connect to server. Please check your internet and try again.",
                amountText,
                false
            )
            return
        }

        try {

            // ⭐ STEP 4: CHECK SERVER RESULT
            if (response.isSuccessful && response.body()?.success == true) {

                val msg = response.body()?.message ?: "Withdraw request sent successfully."

                activity.showResult("Request Submitted!", msg, amountText, true)

            } else {

                val msg = response.body()?.message ?: "Withdraw request failed"
                // Drop a trailing bracketed tag from the server message
                val cleanMsg = msg.replace(Regex("\\s*\\[.*?]\\s*$"), "").trim()

                // For example, "Limit reached [X1]" is shown as "Limit reached".
                activity.showResult("Withdrawal Not Allowed", cleanMsg, amountText, false)
            }

        } catch (e: Exception) {

            activity.showResult(
                "Network Error",
                "Unable to connect to server. Please check your internet and try again.",
                amountText,
                false
            )
        }
    }
}
