package app.coroutines

import android.util.Log
import com.evremex.xsi.network.ContactResponse
import com.evremex.xsi.ui.AddFundsActivity
import retrofit2.Response

fun storeUpiId(activity: AddFundsActivity, response: Response<ContactResponse>) {
    // When any of these checks fails, receiverUpiId keeps its previous value.
    if (response.isSuccessful &&
        (response.body()?.success ?: false) &&
        response.body()?.data != null
    ) {

        val upiId = response.body()?.data?.upiId
        val manualUpi = response.body()?.data?.manualUpi

        // Prefer the UPI ID, fall back to the manual one when it is missing or blank
        activity.receiverUpiId =
            if (!upiId.isNullOrBlank()) upiId
            else if (!manualUpi.isNullOrBlank()) manualUpi
            else ""

        // Logs an empty string when both IDs are missing or blank.
        Log.d("AddFunds", "UPI ID loaded: ${activity.receiverUpiId}")
    }
}
