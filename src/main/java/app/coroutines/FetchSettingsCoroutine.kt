/*
 * Fetches withdrawal settings, then shows the stored minimum, maximum and withdrawal time in
 * rootView; nothing is written when rootView is null.
 */
package app.coroutines

import android.widget.TextView
import com.evremex.xsi.R
import com.evremex.xsi.ui.WithdrawFundsActivity

// Coroutine body of WithdrawFundsActivity.fetchSettings()

suspend fun WithdrawFundsActivity.fetchSettingsCoroutine() {
        settingsManager.fetchSettings()
        // A missing key falls back to 500, and %,d groups digits by the default locale, so 50000
        // shows as ₹50,000.
        rootView?.findViewById<TextView>(R.id.tvMinWithdraw)?.text = "₹${String.format("%,d", settingsManager.prefs.getInt("min_withdraw", 500))}"
        rootView?.findViewById<TextView>(R.id.tvMaxWithdraw)?.text = "₹${String.format("%,d", settingsManager.prefs.getInt("max_withdraw", 50000))}"
        rootView?.findViewById<TextView>(R.id.tvWithdrawTime)?.text = settingsManager.getWithdrawTime()
    }
