package com.evremex.xsi.ui

import com.evremex.xsi.network.SettingsData

class ApplyShareLinkTask(
    private val activity: HomeActivity,
    private val data: SettingsData,
) {

    suspend fun invokeSuspend() {
        // A null share link is stored as an empty string.
        val link = data.shareLink ?: ""
        activity.shareLink = link
    }
}
