/*
 * Loads the saved bank details for a mobile number and copies them into the activity's five input
 * fields. The request runs in the caller's coroutine context, and only the UI work moves to the
 * main dispatcher. Loading is switched off whether the call succeeds, fails or throws.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.BankDetailsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchBankDetails(
    mobile: String,
    activity: BankDetailsActivity
) {

    try {

        val body = mapOf("mobile" to mobile, "action" to "get")

        val response = RetrofitClient.apiService.getBankDetails(body)

        withContext(Dispatchers.Main) {

            activity.setLoading(false)

            val data = response.body()
            val isSuccessful = response.isSuccessful

            // All three checks must pass: an HTTP 2xx status, a body that parsed, and the server's
            // success flag.
            if (isSuccessful && data != null && data.success) {

                val details = data.data

                if (details != null) {

                    // A null field becomes an empty string, so the input is cleared rather than
                    // left with its old text.
                    val accountHolderText = details.accountHolder ?: ""
                    activity.accountHolderInput.setText(accountHolderText)

                    val accountNumberText = details.accountNumber ?: ""
                    activity.accountNumberInput.setText(accountNumberText)

                    val ifscText = details.ifsc ?: ""
                    activity.ifscInput.setText(ifscText)

                    val bankNameText = details.bankName ?: ""
                    activity.bankNameInput.setText(bankNameText)

                    val branchText = details.branch ?: ""
                    activity.branchInput.setText(branchText)
                }
            }
        }

    } catch (e: Exception) {

        // No message is shown on an exception; only the loading state is reset.
        withContext(Dispatchers.Main) {

            activity.setLoading(false)
        }
    }
}
