package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.WithdrawFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks whether withdrawals are available (getWithdrawStatus). A missing flag counts as available;
 * when they are not available, the server message (or a default one) is shown.
 */
suspend fun checkWithdrawStatus(activity: WithdrawFundsActivity) {
    try {
        val response = RetrofitClient.apiService.getWithdrawStatus(emptyMap())
        // The whole response is handled on the main thread because a toast may be shown.
        withContext(Dispatchers.Main) {
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.success == true) {
                    // The flag is written only when success is true, so other responses keep its
                    // previous value.
                    activity.withdrawalAvailable = body.data?.isAvailable ?: true
                    if (!activity.withdrawalAvailable) {
                        val message = body.message ?: "Withdrawals not available today"
                        activity.showToast(message)
                    }
                }
            }
        }
    } catch (_: Exception) {
        // Errors are ignored.
    }
}
