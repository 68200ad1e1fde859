/*
 * Asks the server whether a mobile number has an account and, on the main thread, moves the login
 * screen to its next stage. Stage 2 shows the password field for an existing active account, and
 * stage 3 shows the sign-up fields for an unknown number. Every path, including a thrown
 * exception, clears the activity's loading state before anything is shown.
 */
package app.coroutines

import android.view.View
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun checkMobileAndProceed(mobile: String, activity: LoginActivity) {
    try {
        val response = RetrofitClient.apiService.checkMobile(mapOf("mobile" to mobile))
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                // A missing data block counts as no account, and a missing status counts as
                // inactive, so an existing account without a status reaches the inactive message.
                val exists = body.data?.exists ?: false
                val status = body.data?.status ?: "Inactive"
                val isActive = status.equals("Active", ignoreCase = true)
                if (exists && isActive) {
                    activity.STAGE = 2
                    activity.passwordSection.visibility = View.VISIBLE
                    activity.signupSection.visibility = View.GONE
                    activity.btnAction.text = "LOGIN"
                    activity.etPassword.requestFocus()
                } else if (!exists) {
                    activity.STAGE = 3
                    activity.passwordSection.visibility = View.GONE
                    activity.signupSection.visibility = View.VISIBLE
                    activity.btnAction.text = "SIGN UP"
                    activity.etName.requestFocus()
                } else {
                    activity.showMessage("Account inactive. Contact support.")
                }
            } else {
                // A non-2xx reply, or a 2xx reply with no body, shows the HTTP reason phrase.
                activity.showMessage("Check failed: ${response.raw().message}")
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
            activity.showMessage("Network error: ${e.message}")
        }
    }
}
