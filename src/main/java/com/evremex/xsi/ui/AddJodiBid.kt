/*
 * Suspends while the settings reload, so each limit check uses current values; an accepted jodi
 * goes straight into the activity's bids, adapter and input fields.
 */
package com.evremex.xsi.ui

import app.coroutines.JodiBid

/**
 * JodiActivity's Add: checks the points against the bid limits from the settings, then adds the
 * jodi to the bid list and clears both fields.
 */
suspend fun addJodiBid(activity: JodiActivity, points: Int, jodi: String) {
    activity.settingsManager.fetchSettings()
    val check = activity.settingsManager.checkLimit(points)
    if (!check.isValid) {
        activity.showToast(check.message)
        return
    }
    // The id is "j-" plus System.nanoTime(), a time-based key for each added row.
    activity.bids.add(JodiBid(points, "j-" + System.nanoTime(), jodi))
    activity.bidsAdapter.notifyItemInserted(activity.bids.size - 1)
    activity.refreshBids()
    activity.jodiInput.text.clear()
    activity.pointsInput.text.clear()
}
