/*
 * Sends bank account details for a mobile number to the API and reports the outcome on the bank
 * details screen. execute builds a request map with fixed keys, awaits saveBankDetails in the
 * caller's context, and then does all UI work on the main dispatcher. The response path and the
 * exception path both turn off loading and re-enable the save button before showing a toast.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.BankDetailsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveBankDetailsTask(
    private val mobile: String,
    private val accountHolder: String,
    private val accountNumber: String,
    private val ifsc: String,
    private val bankName: String,
    private val branch: String,
    private val activity: BankDetailsActivity,
) {
    suspend fun execute() {
        try {
            // The three wallet keys are always sent as empty strings, whatever the user entered.
            val request = mapOf(
                "mobile" to mobile,
                "account_holder" to accountHolder,
                "account_number" to accountNumber,
                "ifsc" to ifsc,
                "bank_name" to bankName,
                "branch" to branch,
                "phonepe" to "",
                "gpay" to "",
                "paytm" to ""
            )
            val response = RetrofitClient.apiService.saveBankDetails(request)
            withContext(Dispatchers.Main) {
                activity.setLoading(false)
                activity.saveButton.setEnabled(true)
                if (response.isSuccessful() && response.body()?.success == true) {
                    activity.showToast("Bank details saved successfully")
                    // Finishing closes the screen, and only a successful save does it.
                    activity.finish()
                } else {
                    // The server's message is preferred; if the body or its message is null, for
                    // example after an HTTP error, the fixed text is shown.
                    val message = response.body()?.message ?: "Failed to save bank details"
                    activity.showToast(message)
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                activity.setLoading(false)
                activity.saveButton.setEnabled(true)
                // The raw exception message is shown, which reads "null" when the exception has
                // none.
                activity.showToast("Network error: ${e.message}")
            }
        }
    }
}
