/*
 * Sends the stored user id with the current and new passwords to the change-password endpoint,
 * then hides the progress bar and re-enables the button on the main thread whatever the outcome.
 * Success clears all three inputs and closes the screen after a delay. Failure shows the server's
 * message or a fallback, and an exception shows a network error.
 */
package app.coroutines

import android.content.Context
import android.view.View
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.ChangePasswordActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ===========================================================
// PASSWORD CHANGE COROUTINE
// ===========================================================
suspend fun changePassword(activity: ChangePasswordActivity, currentPassword: String, newPassword: String) {
    try {
        val prefs = activity.getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE)
        // The id is stored as an Int, defaults to 0 when absent, and is sent as a string.
        val userId = prefs.getInt("user_id", 0).toString()
        val payload = mapOf(
            "user_id" to userId,
            "current_password" to currentPassword,
            "new_password" to newPassword
        )
        val response = RetrofitClient.apiService.changePassword(payload)
        withContext(Dispatchers.Main) {
            activity.progressBar.visibility = View.GONE
            activity.changeButton.isEnabled = true
            val body = response.body()
            if (response.isSuccessful && body != null && body.success) {
                activity.showToast("Password changed successfully!")
                activity.currentPasswordInput.text.clear()
                activity.newPasswordInput.text.clear()
                activity.confirmPasswordInput.text.clear()
                // The screen closes 1500 ms later, posted through the button rather than finished
                // immediately.
                activity.changeButton.postDelayed({
                    activity.finish()
                }, 1500)
            } else {
                activity.showToast(body?.message ?: "Failed to change password")
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.progressBar.visibility = View.GONE
            activity.changeButton.isEnabled = true
            activity.showToast("Network error. Please try again.")
        }
    }
}
