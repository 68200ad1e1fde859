/*
 * Launcher screen that fills the version label and posts SplashAnimationRunner at step 0 to
 * animate the dots. It then asks AppUpdateManager for an update check, passing the check's two
 * callbacks on to SplashProceedAction and SplashReadyAction. proceed opens HomeActivity when the
 * stored is_logged_in flag is true and LoginActivity otherwise, then finishes. It does nothing
 * until ready is true or once the activity is finishing, so at most one next screen is opened.
 */
package com.evremex.xsi.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.coroutines.BaseLocalizedActivity
import app.coroutines.SplashAnimationRunner
import app.coroutines.SplashProceedAction
import app.coroutines.SplashReadyAction
import app.utils.AppUpdateManager
import app.utils.PrefManager
import com.evremex.xsi.R

/**
 * Launcher screen: shows the version and the pulsing dots, checks for an update, then opens Home
 * for a stored user and Login otherwise.
 */
class SplashActivity : BaseLocalizedActivity() {
    lateinit var tvVersion: TextView
    lateinit var dotsContainer: View
    lateinit var dot1: View
    lateinit var dot2: View
    lateinit var dot3: View
    lateinit var updateManager: AppUpdateManager

    /**
     * Starts false, and proceed ignores every call until it becomes true.
     */
    @JvmField
    var ready = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        tvVersion = findViewById(R.id.tvVersion)
        dotsContainer = findViewById(R.id.dotsContainer)
        dot1 = findViewById(R.id.dot1)
        dot2 = findViewById(R.id.dot2)
        dot3 = findViewById(R.id.dot3)

        // Inserts the installed package's versionName into the splash_version format string.
        tvVersion.text = getString(R.string.splash_version, packageManager.getPackageInfo(packageName, 0).versionName)
        // Posting queues the runner on the UI thread, so it runs after onCreate has returned.
        tvVersion.post(SplashAnimationRunner(this, 0))

        updateManager = AppUpdateManager(this)
        val proceedAction = SplashProceedAction(this)
        val readyAction = SplashReadyAction(this)
        // The first callback receives (available, forced) and the second takes no arguments.
        updateManager.checkForUpdate({ available, forced -> proceedAction.invoke(available, forced) }, { readyAction.invoke() })
    }

    fun proceed() {
        // The isFinishing check stops a repeated call from opening a second next screen.
        if (!ready || isFinishing) return
        val loggedIn = PrefManager(this).prefs.getBoolean("is_logged_in", false)
        startActivity(Intent(this, if (loggedIn) HomeActivity::class.java else LoginActivity::class.java))
        // Finishing removes the splash screen, so Back from the next screen does not return to it.
        finish()
    }
}
