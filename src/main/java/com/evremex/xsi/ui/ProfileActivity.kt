/*
 * Builds the profile page inside the base page's content container, binds its fields, wires the
 * save button to ViewClickHandler with code 14 and starts a background profile fetch for the
 * stored mobile number. The view fields are public lateinit properties, and the activity itself is
 * handed to both the click handler and FetchProfileTask, so the views must be bound before either
 * runs, which the order in onCreate ensures.
 */
package com.evremex.xsi.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.clicks.ViewClickHandler
import app.coroutines.FetchProfileTask
import app.utils.PrefManager
import com.evremex.xsi.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Profile page (drawer "Settings"): shows the server's profile and saves name and email
 * (ViewClickHandler 14).
 */
class ProfileActivity : BasePageActivity() {
    override fun getTitleText() = "Profile"
    override fun getSubtitle() = "Your account details"
    override fun getDrawerNavId() = R.id.nav_settings
    override fun getBottomNavId() = R.id.bottom_home

    lateinit var prefManager: PrefManager
    lateinit var tvProfileInitial: TextView
    lateinit var tvProfileName: TextView
    lateinit var etProfileName: EditText
    lateinit var etProfileEmail: EditText
    lateinit var tvJoinedDate: TextView
    lateinit var tvAccountStatus: TextView
    lateinit var btnSaveProfile: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(this)
        // Without a content container nothing is inflated, and neither the save button nor the
        // fetch is set up.
        val container = contentContainer ?: return
        // Clears whatever the base page had placed in the container, so only the profile layout
        // remains.
        container.removeAllViews()
        val view = LayoutInflater.from(this).inflate(R.layout.activity_profile, container, false)
        container.addView(view)
        tvProfileInitial = view.findViewById(R.id.tvProfileInitial)
        tvProfileName = view.findViewById(R.id.tvProfileName)
        etProfileName = view.findViewById(R.id.etProfileName)
        etProfileEmail = view.findViewById(R.id.etProfileEmail)
        tvJoinedDate = view.findViewById(R.id.tvJoinedDate)
        tvAccountStatus = view.findViewById(R.id.tvAccountStatus)
        btnSaveProfile = view.findViewById(R.id.btnSaveProfile)
        btnSaveProfile.setOnClickListener(ViewClickHandler(14, this))

        // With no stored mobile the fetch is skipped and the fields keep their layout defaults.
        val mobile = prefManager.getMobile() ?: return
        // lifecycleScope ties the IO work to this activity and cancels it when the activity is
        // destroyed.
        lifecycleScope.launch(Dispatchers.IO) { FetchProfileTask(mobile, this@ProfileActivity).execute() }
    }
}
