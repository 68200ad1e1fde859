/*
 * Checks whether a mobile number is registered and branches on the answer: a registered number
 * opens a prefilled reset-request chat, and an unregistered one turns the login form into its
 * sign-up stage. The check runs in the caller's context. All view work and messages happen on the
 * main thread, and loading is cleared on every outcome.
 */
package app.coroutines

import android.content.Intent
import android.net.Uri
import android.view.View
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder

suspend fun LoginActivity.requestPasswordReset(mobile: String) {
    try {
        val response = RetrofitClient.apiService.checkMobile(mapOf("mobile" to mobile))
        // Loading is cleared on the main thread before either outcome is shown.
        withContext(Dispatchers.Main) {
            setLoading(false)
            val checkData = if (response.isSuccessful) response.body() else null
            if (checkData != null) {
                // A missing exists flag counts as unregistered, and a missing name becomes empty.
                val exists = checkData.data?.exists ?: false
                val name = checkData.data?.name ?: ""

                // A registered number opens a WhatsApp chat to support, prefilled with the number
                // and name asking for a password reset.
                if (exists) {
                    try {
                        // Only digits are kept, e.g. "+91 98765-43210" becomes "919876543210".
                        val ph = whatsappNumber.replace("[^0-9]".toRegex(), "")
                        val msg = """
Number: $mobile
Name: $name
I forgot my password
            """.trimIndent()
                        // URLEncoder form-encodes the message for the query, so spaces become "+"
                        // and line breaks become "%0A".
                        val url = "https://wa.me/$ph?text=" + URLEncoder.encode(msg, "UTF-8")
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        // A failure to build or open the chat is shown as a message, and the form
                        // is left as it was.
                        showMessage("Could not open WhatsApp: ${e.message}")
                    }
                } else {
                    // Step 3 switches the form to sign-up for unregistered numbers.
                    STAGE = 3
                    passwordSection.visibility = View.GONE
                    signupSection.visibility = View.VISIBLE
                    btnAction.text = "SIGN UP"
                    etName.requestFocus()
                    showMessage("Number not registered. Please sign up.")
                }
            } else {
                // Reached on an HTTP error or an empty body.
                showMessage("Check failed: ${response.message()}")
            }
        }
    } catch (e: Exception) {
        // Exceptions from the check call end here, and they are also handled on the main thread.
        withContext(Dispatchers.Main) {
            setLoading(false)
            showMessage("Network error: ${e.message}")
        }
    }
}
