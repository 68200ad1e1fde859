/*
 * Requests the user's saved bank details and, on a successful reply that has an account number,
 * stores a one-line summary in the activity's bankDetailsText; in every other case that field
 * keeps its previous value.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.WithdrawFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads saved bank details. getBankDetails(mobile, action "get").
 * Format: accountHolder | bankName | A/C: <accountNumber> | IFSC: <ifsc>. Fails silently.
 */
suspend fun fetchBankDetails(mobileNumber: String, activity: WithdrawFundsActivity) {
    try {
        val response = RetrofitClient.apiService.getBankDetails(
            mapOf("mobile" to mobileNumber, "action" to "get")
        )
        // The reply is handled on the main thread because it writes activity state.
        withContext(Dispatchers.Main) {
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.success == true) {
                    val bankDetails = body.data
                    val accountNumber = bankDetails?.accountNumber ?: ""
                    val ifsc = bankDetails?.ifsc ?: ""
                    val accountHolder = bankDetails?.accountHolder ?: ""
                    val bankName = bankDetails?.bankName ?: ""
                    // Only an empty account number blocks the update; other missing parts print as
                    // empty, so holder "" and bank "SBI" give " | SBI | A/C: 123 | IFSC: X".
                    if (accountNumber.isNotEmpty()) {
                        activity.bankDetailsText = buildString {
                            append("$accountHolder | $bankName | A/C: $accountNumber")
                            append(" | IFSC: ")
                            append(ifsc)
                        }
                    }
                }
            }
        }
    } catch (_: Exception) {
        // Errors are ignored.
    }
}
