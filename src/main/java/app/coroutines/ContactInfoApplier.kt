package app.coroutines

import com.evremex.xsi.network.ContactResponse
import com.evremex.xsi.ui.AddFundsActivity
import retrofit2.Response

class ContactInfoApplier(private val response: Response<ContactResponse>, private val activity: AddFundsActivity) {

    fun applyContact() {
        if (response.isSuccessful() && response.body()?.success == true) {
            // A failed response or null data leaves depositWhatsappNumber untouched. A null whatsapp sets it
            // to empty.
            response.body()?.data?.let {
                activity.depositWhatsappNumber = it.whatsapp ?: ""
            }
        }
    }
}
