/*
 * Updates a user's name, and optionally their email, through the API and then refreshes the
 * profile screen. The request goes out in the caller's context. Afterwards the main dispatcher
 * restores the save button's enabled state and label on success, on failure and on exception
 * alike. On success the new name is also stored in the activity's preferences.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.ProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class SaveProfileTask(
    private val mobile: String,
    private val name: String,
    private val email: String,
    private val activity: ProfileActivity,
) {
    suspend fun execute() {
        try {
            val request = mutableMapOf(
                "mobile" to mobile,
                "name" to name,
            )
            // An empty email is left out of the request rather than sent blank, so the server then
            // receives only mobile and name.
            if (email.isNotEmpty()) {
                request["email"] = email
            }
            val response = RetrofitClient.apiService.updateProfile(request)
            withContext(Dispatchers.Main) {
                activity.btnSaveProfile.setEnabled(true)
                activity.btnSaveProfile.setText("Save Changes")
                if (response.isSuccessful() && response.body()?.success == true) {
                    activity.showToast("Profile updated successfully")
                    // The name is saved under "user_name" with apply, which writes asynchronously.
                    activity.prefManager.prefs.edit().putString("user_name", name).apply()
                    activity.tvProfileInitial.setText(
                        name.firstOrNull()?.toString()?.uppercase(Locale.ROOT) ?: "U"
                    )
                    activity.tvProfileName.setText(name)
                    // Returning from the withContext block skips the failure toast below.
                    return@withContext
                }
                // This is reached for HTTP errors and for bodies without success true; the
                // server's message is used when present.
                val message = response.body()?.message ?: "Failed to update profile"
                activity.showToast(message)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                activity.btnSaveProfile.setEnabled(true)
                activity.btnSaveProfile.setText("Save Changes")
                // Only a fixed message is shown; the exception's own text is not.
                activity.showToast("Network error. Please try again.")
            }
        }
    }
}
