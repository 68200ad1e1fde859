/*
 * Copies the settings share link onto the home activity, using an empty string when null.
 */
package com.evremex.xsi.ui

import com.evremex.xsi.network.SettingsData

class ApplyShareLinkTask(
    private val activity: HomeActivity,
    private val data: SettingsData,
) {

    suspend fun run() {
        activity.shareLink = data.shareLink ?: ""
    }
}
