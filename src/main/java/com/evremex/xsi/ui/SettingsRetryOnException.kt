/*
 * Holds a HomeActivity and an attempt count; its suspending run starts the settings load again.
 */
package com.evremex.xsi.ui

class SettingsRetryOnException(
    private val activity: HomeActivity,
    private val attempt: Int,
) {

    suspend fun run() {
        // Same step as SettingsRetryOnFailedResponse: passes on attempt plus one.
        activity.loadSettings(attempt + 1)
    }
}
