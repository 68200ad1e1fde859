package com.evremex.xsi.ui

class SettingsRetryTwo(
    private val activity: HomeActivity,
    private val attempt: Int,
) {

    suspend fun invokeSuspend() {
        // Same step as SettingsRetryOne: passes on attempt plus one.
        activity.loadSettings(attempt + 1)
    }
}
