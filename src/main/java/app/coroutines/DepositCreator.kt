/*
 * Posts a deposit built from mobile, amount, UTR and status. It returns true only when the
 * response is successful and its body's success flag is true, and false on any exception.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient

class DepositCreator(private val mobile: String, private val amount: String, private val utr: String, private val status: String, private val txnId: String) {

    suspend fun create(): Boolean {
        return try {
            val postData = mutableMapOf(
                "mobile" to mobile,
                "amount" to amount,
                "utr" to utr,
                "status" to status
            )
            // txn_id is sent only when non-blank, so empty or whitespace-only ids are left out of
            // the request.
            if (!txnId.isBlank()) postData["txn_id"] = txnId

            val response = RetrofitClient.apiService.createDeposit(postData)
            response.isSuccessful() && response.body()?.success == true
        } catch (e: Exception) {
            false
        }
    }
}
