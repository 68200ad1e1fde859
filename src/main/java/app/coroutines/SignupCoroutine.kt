/*
 * Sends the name, mobile and PIN to the signup endpoint. Then, on the main thread, it either saves
 * the returned user and moves to Home or shows the server's message. Loading is cleared on every
 * outcome before anything is shown.
 */
package app.coroutines

import android.content.Intent
import android.widget.Toast
import app.utils.PrefManager
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.HomeActivity
import com.evremex.xsi.ui.LoginActivity
import com.evremex.xsi.ui.SignupActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates the account (the PIN is its password), stores the user and opens Home. Started from the
 * sign-up stage of the login screen and from the sign-up screen.
 */
class SignupCoroutine(
    private val name: String,
    private val mobile: String,
    private val pin: String,
    private val activity: BaseLocalizedActivity,
) {
    suspend fun execute() {
        try {
            val response = RetrofitClient.apiService.signup(
                mapOf("name" to name, "mobile" to mobile, "password" to pin)
            )
            withContext(Dispatchers.Main) {
                setLoading(false)
                val body = response.body()
                val data = body?.data
                // Success needs a 2xx reply, a body with success set, and user data; otherwise the
                // body's message or a default is shown, and the screen stays.
                if (response.isSuccessful && body != null && body.success && data != null) {
                    PrefManager(activity).saveUser(data.userId, data.name, data.mobile, data.balance)
                    showToast(body.message ?: "Account created!")
                    activity.startActivity(Intent(activity, HomeActivity::class.java))
                    // Finishing after starting Home keeps the sign-up screen off the back stack.
                    activity.finish()
                } else {
                    showToast(body?.message ?: "Signup failed")
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                setLoading(false)
                showToast("Network error: ${e.message}")
            }
        }
    }

    private fun setLoading(loading: Boolean) {
        // Only the two screens listed have loading state; for any other activity this does
        // nothing.
        when (activity) {
            is LoginActivity -> activity.setLoading(loading)
            is SignupActivity -> activity.setLoading(loading)
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
