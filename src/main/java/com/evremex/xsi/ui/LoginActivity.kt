/*
 * Runs the stages through fields that are public or @JvmField, and onCreate gives the click
 * handlers the activity itself, so its state and helpers are open to them. onCreate looks up all
 * views once and stores them in lateinit fields, so no helper may run before those lookups. On
 * entry, the support contact is fetched on the IO dispatcher, and Back opens an exit-confirm
 * dialog instead of leaving at once. Signup and language selection each open their own activity.
 */
package com.evremex.xsi.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.clicks.ViewClickHandler
import app.coroutines.ActionClickListener
import app.coroutines.BaseLocalizedActivity
import app.coroutines.ClickHandler
import app.coroutines.fetchSupportContact
import app.utils.PrefManager
import com.evremex.xsi.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One screen in stages: 1 asks the mobile, 2 the password of a known number, 3 name and PIN to sign
 * a new number up. The action button (ViewClickHandler 9) acts on the current stage.
 */
class LoginActivity : BaseLocalizedActivity() {
    lateinit var etMobile: EditText
    lateinit var etPassword: EditText
    lateinit var etName: EditText
    lateinit var etPin: EditText
    lateinit var passwordSection: View
    lateinit var signupSection: View
    lateinit var btnAction: Button
    lateinit var progressBar: ProgressBar
    lateinit var prefManager: PrefManager

    @JvmField
    var STAGE = 1

    // Support WhatsApp number, used by forgot password.
    @JvmField
    var whatsappNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        prefManager = PrefManager(this)

        etMobile = findViewById(R.id.etMobile)
        etPassword = findViewById(R.id.etPassword)
        etName = findViewById(R.id.etName)
        etPin = findViewById(R.id.etPin)
        passwordSection = findViewById(R.id.passwordSection)
        signupSection = findViewById(R.id.signupSection)
        btnAction = findViewById(R.id.btnAction)
        progressBar = findViewById(R.id.progressBar)

        btnAction.setOnClickListener(ViewClickHandler(9, this))
        findViewById<View>(R.id.tvForgotPassword).setOnClickListener(ClickHandler(6, this))
        findViewById<View>(R.id.tvSignup).setOnClickListener {
            startActivity(Intent(this, SignupActivity::class.java))
            // finish() takes login off the back stack when moving to signup, while language
            // selection (below) keeps it underneath, so returning lands here again.
            finish()
        }
        findViewById<View>(R.id.tvLanguage).setOnClickListener {
            startActivity(Intent(this, LanguageSelectActivity::class.java))
        }

        // Runs in lifecycleScope, so the fetch is cancelled if the activity is destroyed first.
        lifecycleScope.launch(Dispatchers.IO) { fetchSupportContact() }
    }

    fun isValidMobile(mobile: String): Boolean {
        // Accepts exactly ten digit characters: "0123456789" passes, while "12345" or
        // "+910123456789" fail, the second because of the plus sign and its length.
        if (mobile.length == 10 && mobile.all { it.isDigit() }) return true
        // Empty input gets its own message. In both failure cases, focus returns to the mobile
        // field so the user can correct it.
        showToast(if (mobile.isEmpty()) "Please enter your mobile number" else "Please enter a valid 10-digit mobile number")
        etMobile.requestFocus()
        return false
    }

    /**
     * Disabling the action button while loading blocks a second request until setLoading(false)
     * runs.
     */
    fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        btnAction.isEnabled = !loading
    }

    /**
     * Same as showToast but with the long duration, for messages that need more reading time.
     */
    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * super is not called, so Back never closes the screen directly; only the dialog's buttons
     * act. The Stay handler gets just the dialog, and the Leave handler gets the dialog and this
     * activity.
     */
    override fun onBackPressed() {
        val dialog = Dialog(this)
        // The no-title feature must be requested before the dialog gets its content view, which is
        // why it comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Inflated with no parent because the dialog supplies its own window once setContentView
        // is called.
        val view = layoutInflater.inflate(R.layout.dialog_exit_confirm, null)
        view.findViewById<TextView>(R.id.tvExitTitle).setText(R.string.exit_dialog_title_login)
        view.findViewById<TextView>(R.id.tvExitMessage).setText(R.string.exit_dialog_message_login)
        view.findViewById<TextView>(R.id.btnExitStay).setOnClickListener(ClickHandler(5, dialog))
        view.findViewById<TextView>(R.id.btnExitLeave).setOnClickListener(ActionClickListener(dialog, 5, this))
        dialog.setContentView(view)
        dialog.show()
    }
}
