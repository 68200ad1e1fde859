/*
 * Fetches the profile for a mobile number from the API and fills the profile screen's views with
 * it on the main thread. execute is a suspend function: the network call runs in the caller's
 * context, then every view write moves to the main dispatcher. Missing fields fall back to
 * defaults. A failed HTTP response or a body without success true leaves every view unchanged.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.ProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class FetchProfileTask(
    private val mobile: String,
    private val activity: ProfileActivity,
) {
    suspend fun execute() {
        try {
            val response = RetrofitClient.apiService.getProfile(mapOf("mobile" to mobile))
            withContext(Dispatchers.Main) {
                if (response.isSuccessful() && response.body()?.success == true) {
                    val data = response.body()?.data
                    if (data != null) {
                        // The name falls back first to the name held by the activity's prefManager
                        // and then to "User", so it is never null.
                        val name = data.name ?: activity.prefManager.getName() ?: "User"
                        val email = data.email ?: ""
                        val joinedDate = data.joinedDate ?: "--"
                        val status = data.status ?: "Active"
                        // For example "alice" shows "A"; an empty name has no first character and
                        // shows "U".
                        activity.tvProfileInitial.setText(
                            name.firstOrNull()?.toString()?.uppercase(Locale.ROOT) ?: "U"
                        )
                        activity.tvProfileName.setText(name)
                        activity.etProfileName.setText(name)
                        activity.etProfileEmail.setText(email)
                        activity.tvJoinedDate.setText(joinedDate)
                        activity.tvAccountStatus.setText(status)
                        // The status is compared in lower case, so "Blocked" and "INACTIVE" get
                        // the second color and the default "Active" gets the first; any other
                        // status gets the third.
                        val colorRes: Int = when (status.lowercase(Locale.ROOT)) {
                            "active" -> -12877066
                            "blocked", "inactive" -> -1096636
                            else -> -9735552
                        }
                        activity.tvAccountStatus.setTextColor(colorRes)
                    }
                }
            }
        } catch (ignored: Exception) {
            // On failure the profile screen keeps its current content
        }
    }
}
