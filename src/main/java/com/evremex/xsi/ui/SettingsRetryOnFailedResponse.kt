/*
 * Holds a HomeActivity and an attempt count; its suspending run restarts loadSettings with the
 * next count.
 */
package com.evremex.xsi.ui

class SettingsRetryOnFailedResponse(
    private val activity: HomeActivity,
    private val attempt: Int,
) {

    suspend fun run() {
        // Hands on the next attempt number, one above the received one.
        activity.loadSettings(attempt + 1)
    }
}
