/*
 * Inflates the withdraw form into the base page's content container and wires a bank/UPI radio
 * group, a payment-details field and a submit button to ActionClickListener. onCreate then starts
 * four independent coroutines for settings, withdraw status, bank details and names. They report
 * back through withdrawalsOpen, bankDetailsText and names with updateNameList. bankDetailsText's
 * setter and the radio listener both write the payment field. Whichever runs last decides its
 * text, and in bank mode both end with the saved account. showResult is where a request's outcome
 * is shown.
 */
package com.evremex.xsi.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.coroutines.ActionClickListener
import app.coroutines.fetchBankDetails
import app.coroutines.DialogActionListener
import app.coroutines.checkWithdrawStatus
import app.coroutines.fetchRandomNames
import app.coroutines.fetchSettingsCoroutine
import app.utils.PrefManager
import app.utils.SettingsManager
import com.evremex.xsi.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * Withdraw page: balance, the saved bank account, the withdraw limits and time window from the
 * settings, the payout method (bank or UPI) and the request itself. The submit checks are in
 * ActionClickListener's default case, the request in SubmitWithdrawCoroutine.
 */
class WithdrawFundsActivity : BasePageActivity() {

    override fun getTitleText(): String = getString(R.string.withdraw_page_title)
    override fun getSubtitle(): String = ""
    override fun getDrawerNavId(): Int = R.id.nav_funds
    override fun getBottomNavId(): Int = R.id.bottom_wallet

    lateinit var prefManager: PrefManager
    lateinit var settingsManager: SettingsManager
    lateinit var etPaymentDetails: EditText
    var rootView: View? = null

    // "bank" sends to the saved bank account, "upi" to the UPI id or phone typed in.
    @JvmField var selectedMode: String = "bank"
    val paymentMethod: String get() = selectedMode

    // Set false by checkWithdrawStatus when the server says withdrawals are closed today.
    @JvmField var withdrawalsOpen: Boolean = true
    /**
     * A second name for withdrawalsOpen, so reading or writing either touches the same flag.
     */
    var withdrawalAvailable: Boolean
        get() = withdrawalsOpen
        set(value) { withdrawalsOpen = value }

    // "Holder | Bank | A/C: n | IFSC: x", filled by fetchBankDetails.
    var bankDetailsText: String = ""
        set(value) {
            field = value
            rootView?.findViewById<TextView>(R.id.tvBankDetails)?.text = value
            // Only bank mode copies the account into the field, so a UPI id already typed is not
            // overwritten when the fetch finishes late.
            if (selectedMode == "bank") etPaymentDetails.setText(value)
        }

    /**
     * Read by updateNameList; while it is empty the recent-withdrawals text is set to an empty
     * string.
     */
    val names = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(this)
        settingsManager = SettingsManager(this)

        // When the base page has no content container, no form is inflated and the submit button
        // gets no listener.
        val container = contentContainer
        if (container != null) {
            // Clearing first leaves only this page's layout in the shared container.
            container.removeAllViews()
            // attachToRoot is false so the view can be added on the next line with the container's
            // layout params.
            val view = LayoutInflater.from(this).inflate(R.layout.activity_withdraw_funds, container, false)
            container.addView(view)
            rootView = view

            val etAmount = view.findViewById<EditText>(R.id.etWithdrawAmount)
            etPaymentDetails = view.findViewById(R.id.etPaymentDetails)
            view.findViewById<RadioGroup>(R.id.rgWithdrawMethod).setOnCheckedChangeListener { _, checkedId ->
                selectedMode = if (checkedId == R.id.rbMethodUpi) "upi" else "bank"
                // Bank mode sends the saved account; UPI mode takes what the user types.
                etPaymentDetails.setText(if (selectedMode == "bank") bankDetailsText else "")
                etPaymentDetails.isEnabled = selectedMode == "upi"
            }
            // Starts disabled to match the default bank mode before any radio change has fired.
            etPaymentDetails.isEnabled = false
            // The listener gets the amount field and this activity, so it reads the form at tap
            // time rather than now.
            view.findViewById<Button>(R.id.btnSubmitWithdraw).setOnClickListener(ActionClickListener(etAmount, 7, this))
        }
        // The base layout's list and empty state do not apply to this page.
        emptyStateContainer.visibility = View.GONE
        transactionsRecycler.visibility = View.GONE

        // Settings run on the main dispatcher and the other three on IO, so their results arrive
        // in no fixed order.
        lifecycleScope.launch { fetchSettingsCoroutine() }
        lifecycleScope.launch(Dispatchers.IO) { checkWithdrawStatus(this@WithdrawFundsActivity) }
        // Without a saved mobile the bank details are never fetched and bankDetailsText stays
        // empty.
        prefManager.getMobile()?.let { mobile ->
            lifecycleScope.launch(Dispatchers.IO) { fetchBankDetails(mobile, this@WithdrawFundsActivity) }
        }
        lifecycleScope.launch(Dispatchers.IO) { fetchRandomNames(this@WithdrawFundsActivity) }
    }

    /** Shows a few recent payouts from the name list. */
    fun updateNameList() {
        // Up to five names in random order, each with Random.nextInt(5, 200) times 100, so 500 to
        // 19,900 in steps of 100; a draw of 37 shows 3,700 with the default locale's grouping.
        val lines = names.shuffled().take(5).map { name ->
            "$name withdrew \u20B9${String.format("%,d", Random.nextInt(5, 200) * 100)}"
        }
        rootView?.findViewById<TextView>(R.id.tvRecentWithdrawals)?.text = lines.joinToString("\n")
    }

    /** The result dialog; its button closes the page as well when the request went through. */
    fun showResult(title: String, message: String, amountText: String, success: Boolean) {
        // A dialog cannot be shown on a finishing or destroyed activity, so a result that arrives
        // late is dropped.
        if (isFinishing || isDestroyed) return
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_withdraw_result)
        // Back and outside taps cannot dismiss it, leaving the OK button's DialogActionListener as
        // the only way out.
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tvResultTitle).text = title
        dialog.findViewById<TextView>(R.id.tvResultMessage).text = message
        // The rupee sign is added here, so callers pass the bare amount.
        dialog.findViewById<TextView>(R.id.tvResultAmount).text = "\u20B9$amountText"
        dialog.findViewById<Button>(R.id.btnResultOk).setOnClickListener(DialogActionListener(dialog, success, this))
        dialog.show()
        // The balance reloads only on success, while the dialog is still up.
        if (success) refreshBalance()
    }

    /**
     * Same as showResult under another name.
     */
    fun showDialog(title: String, message: String, amountText: String, success: Boolean) =
        showResult(title, message, amountText, success)
}
