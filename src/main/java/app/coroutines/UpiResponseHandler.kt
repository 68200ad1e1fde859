/*
 * Turns a UPI result code into a toast. On "success" it records a deposit through DepositCreator
 * on the IO dispatcher, using the stored mobile, the last entered amount and the current order id.
 * "pending" and any other code only report the status.
 */
package app.coroutines

import com.evremex.xsi.ui.AddFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun handleUpiResponse(activity: AddFundsActivity, responseCode: String, transactionId: String) {
    val message = if (responseCode == "success") {
        // A deposit is created only when there is a stored mobile, a selected method and a
        // non-blank amount. If any of these is missing, success is false and the user is told to
        // contact support.
        val success = activity.prefManager.mobile?.let { mobile ->
            activity.selectedMethod?.let { type ->
                val amount = activity.lastInput
                if (amount.isNotBlank()) {
                    withContext(Dispatchers.IO) {
                        DepositCreator(
                            mobile = mobile,
                            amount = amount,
                            utr = transactionId,
                            status = "success",
                            txnId = activity.currentOrderId
                        ).create()
                    }
                } else false
            }
        } ?: false

        if (success) "Payment successful! Balance updated." else "Payment successful but failed to update. Contact support."
    } else if (responseCode == "pending") {
        "Payment pending. Check your history before paying again."
    } else {
        "Payment cancelled"
    }
    activity.showToast(message)
}
