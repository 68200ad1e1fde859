/*
 * Fetches deposit settings, logs the stored deposit bounds, then has the activity update its
 * limits.
 */
package app.coroutines

import android.util.Log
import com.evremex.xsi.ui.AddFundsActivity

suspend fun loadAddFundsSettings(activity: AddFundsActivity) {
    activity.settingsManager.fetchSettings()

    // Log the loaded values
    val min = activity.settingsManager.prefs.getInt("min_deposit", 100)
    // Missing keys fall back to 100 and 50000.
    val max = activity.settingsManager.prefs.getInt("max_deposit", 50000)
    Log.d("AddFundsActivity", "Fetched settings: minDeposit=$min, maxDeposit=$max")

    activity.updateDepositLimits()
}
