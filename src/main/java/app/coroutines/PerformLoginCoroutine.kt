/*
 * Sends the mobile number, password and stored Firebase token to the login endpoint. On success it
 * saves the returned user through prefManager and opens HomeActivity. The request runs in the
 * caller's coroutine context, and every UI step switches to the main dispatcher. Loading is
 * cleared on every path. Failures are reported by toast in three ways: a rejected login, an HTTP
 * error code, or a thrown exception.
 */
package app.coroutines

import android.content.Intent
import com.evremex.xsi.network.LoginRequest
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.HomeActivity
import com.evremex.xsi.ui.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun performLogin(
    mobile: String,
    password: String,
    activity: LoginActivity
) {

    try {

        val api = RetrofitClient.apiService

        // This is null if no token was ever stored, and it is passed to the request as is.
        val firebaseToken = activity.prefManager.prefs
            .getString("firebase_token", null)

        val request = LoginRequest(
            mobile = mobile,
            password = password,
            firebaseToken = firebaseToken
        )

        val response = api.login(request)

        withContext(Dispatchers.Main) {

            activity.setLoading(false)

            val body = response.body()

            if (response.isSuccessful && body != null) {

                val data = body.data

                // An HTTP 2xx response can still reject the login, either through the success flag
                // or a missing data object.
                if (body.success && data != null) {

                    val userId = data.userId
                    val name = data.name
                    // This shadows the mobile parameter, so the saved value is the one the server
                    // returned.
                    val mobile = data.mobile
                    val balance = data.balance

                    activity.prefManager.saveUser(userId,name, mobile, balance)

                    val msg = body.message ?: "Login successful!"

                    activity.showToast(msg)

                    val intent = Intent(activity, HomeActivity::class.java)

                    activity.startActivity(intent)

                    // Finishing removes the login screen from the back stack, so going back from
                    // home does not return to it.
                    activity.finish()

                } else {

                    val msg = body.message ?: "Login failed"

                    activity.showToast(msg)
                }

            } else {

                // For example, a 500 response shows "Server error: 500".
                val err = response.code()

                activity.showToast("Server error: $err")
            }
        }

    } catch (e: Exception) {

        withContext(Dispatchers.Main) {

            activity.setLoading(false)

            // If the exception has no message, the template prints "null".
            activity.showToast("Network error: ${e.message}")
        }
    }
}
