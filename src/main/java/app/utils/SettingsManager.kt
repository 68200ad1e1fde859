package app.utils

import android.content.Context
import android.content.SharedPreferences
import com.evremex.xsi.network.SettingsData

/** The server's app settings (limits, withdraw window, links), kept in app_settings_prefs. */
class SettingsManager(context: Context) {

    val prefs: SharedPreferences = context.getSharedPreferences("app_settings_prefs", Context.MODE_PRIVATE)

    /** Loads fresh settings from the server; false when they could not be fetched. */
    suspend fun fetchSettings(): Boolean = FetchSettingsJob(this).run()

    fun saveSettings(data: SettingsData) {
        prefs.edit()
            .putInt("min_deposit", data.minDeposit?.toIntOrNull() ?: 100)
            .putInt("max_deposit", data.maxDeposit?.toIntOrNull() ?: 50000)
            .putInt("min_withdraw", data.minWithdraw?.toIntOrNull() ?: 500)
            .putInt("max_withdraw", data.maxWithdraw?.toIntOrNull() ?: 50000)
            .putInt("min_transfer", data.minTransfer?.toIntOrNull() ?: 100)
            .putInt("max_transfer", data.maxTransfer?.toIntOrNull() ?: 10000)
            .putInt("min_bid", data.minBid?.toIntOrNull() ?: 10)
            .putInt("max_bid", data.maxBid?.toIntOrNull() ?: 10000)
            .putInt("welcome_bonus", data.welcomeBonus?.toIntOrNull() ?: 0)
            .putString("withdraw_open_time", data.withdrawOpenTime ?: "09:00")
            .putString("withdraw_close_time", data.withdrawCloseTime ?: "18:00")
            .putString("share_link", data.shareLink ?: "")
            .putString("website", data.website ?: "")
            .putLong("last_fetch_time", System.currentTimeMillis())
            .apply()
    }

    fun minBid(): Int = prefs.getInt("min_bid", 10)

    fun maxBid(): Int = prefs.getInt("max_bid", 10000)

    fun checkDepositAmount(amount: Int): AmountCheck {
        val min = prefs.getInt("min_deposit", 100)
        val max = prefs.getInt("max_deposit", 50000)
        return when {
            amount < min -> AmountCheck(false, "Minimum deposit is ₹$min")
            amount > max -> AmountCheck(false, "Maximum deposit is ₹$max")
            else -> AmountCheck(true, "Valid deposit amount")
        }
    }

    /** Checks one bid's points against the bid limits. */
    fun checkLimit(amount: Int): AmountCheck = when {
        amount < minBid() -> AmountCheck(false, "Minimum bid is ₹${minBid()}")
        amount > maxBid() -> AmountCheck(false, "Maximum bid is ₹${maxBid()}")
        else -> AmountCheck(true, "Valid bid amount")
    }

    /** The withdraw window, e.g. "09:00 - 18:00". */
    fun getWithdrawTime(): String =
        "${prefs.getString("withdraw_open_time", "09:00")} - ${prefs.getString("withdraw_close_time", "18:00")}"

    fun closedMessage(): String = "Withdrawals are open only between ${getWithdrawTime()}"

    class AmountCheck(val isValid: Boolean, val message: String)

    class WithdrawCheck(val message: String, val allowed: Boolean)
}
