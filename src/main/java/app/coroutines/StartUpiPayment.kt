/*
 * Builds a UPI payment link for a deposit and opens it in the user's chosen UPI app, or in the
 * system chooser if that app is missing. The deposit limits are refreshed and checked first, then
 * login and receiver setup; any failed check shows a toast and returns without launching. Before
 * launching, it records the order id in currentOrderId and the raw input in lastInput, and both
 * launch paths use request code 1001. The link carries the payee, display name, note, amount, INR
 * currency and the order id as tr.
 */
package app.coroutines

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.evremex.xsi.ui.AddFundsActivity
import kotlin.random.Random

suspend fun AddFundsActivity.startUpiPayment(amount: Int, amountStr: String) {
            // Reload the deposit limits before validating the amount
            settingsManager.fetchSettings()
            val check = settingsManager.checkDepositAmount(amount)
            if (!check.isValid) {
                showToast(check.message)
                return
            }

            // Throws if no UPI app was selected before this call.
            val selectedPackage = selectedUpiPackage!!
            val mobile = prefManager.getMobile()
            if (mobile == null) {
                showToast("User not logged in")
                return
            }
            if (upiId.isBlank()) {
                showToast("UPI receiver not configured yet.")
                return
            }
            // "DM" plus 13-digit milliseconds plus a six-digit random number is 21 characters, so
            // the 30-character cap rarely trims.
            val orderId = ("DM" + System.currentTimeMillis() + Random.nextInt(100000, 1000000).toString()).take(30)

            // Stored before launching, so it stays set even when no UPI app opens.
            currentOrderId = orderId
            lastInput = amountStr

            // Shadows the Int parameter, so the URI sends amountStr as typed rather than the
            // validated number.
            val amount = amountStr

            val txnNote = "Deposit $orderId"

            // Only the payee name and the note are URL-encoded; upiId, the amount text and orderId
            // go into the link as they are.
            val uri = Uri.parse(
                "upi://pay?pa=$upiId" +
                "&pn=${Uri.encode(defaultUsername)}" +
                "&tn=${Uri.encode(txnNote)}" +
                "&am=$amount" +
                "&cu=INR" +
                "&tr=$orderId"
            )
            val browserIntent = Intent(Intent.ACTION_VIEW).apply { data = uri }
            var launched = false

            try {
                // findInstalledUpiPackage gets the view intent and the chosen package. A null or
                // blank result sends control to the chooser fallback.
                val targetPackage = findInstalledUpiPackage(browserIntent, selectedPackage)
                if (!targetPackage.isNullOrBlank()) {
                    val upiIntent = Intent(Intent.ACTION_VIEW).apply {
                        data = uri
                        setPackage(targetPackage)
                    }
                    // The direct launch and the chooser share request code 1001, so the result
                    // cannot tell them apart.
                    startActivityForResult(upiIntent, 1001)
                    launched = true
                } else {
                    // Selected app is missing: fall back to the system chooser
                    val matches = packageManager.queryIntentActivities(browserIntent, 0)
                    if (matches.isNotEmpty()) {
                        showToast("Selected UPI app not found. Showing available apps.")
                        // The chooser wraps the intent with no package set, so any app that
                        // handles upi links can be picked.
                        startActivityForResult(Intent.createChooser(browserIntent, "Pay with UPI"), 1001)
                        launched = true
                    } else {
                        showToast("No UPI app found")
                    }
                }
            } catch (e: ActivityNotFoundException) {
                // Thrown when neither the pinned launch nor the chooser finds an activity to
                // handle the link; launched stays false.
                showToast("No UPI app found")
            }

            // Every failure path above also reaches this, so a second toast follows the earlier
            // one.
            if (!launched) {
                showToast("Could not launch UPI app")
            }
}
