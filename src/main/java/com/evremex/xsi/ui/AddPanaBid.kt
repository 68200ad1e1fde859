/*
 * Same flow for PannaActivity: the settings are refetched before checkLimit, and a rejected amount
 * only shows the check's message, leaving the list and fields as they were.
 */
package com.evremex.xsi.ui

import app.coroutines.PannaBid

/**
 * PannaActivity's Add: checks the points against the bid limits from the settings, then adds the
 * pana to the bid list and clears both fields.
 */
suspend fun addPanaBid(activity: PannaActivity, points: Int, pana: String) {
    activity.settingsManager.fetchSettings()
    val check = activity.settingsManager.checkLimit(points)
    if (!check.isValid) {
        activity.showToast(check.message)
        return
    }
    activity.bids.add(PannaBid(pana, points))
    // refreshPanaList redraws the whole list and the totals, so no insert notice is needed.
    activity.refreshPanaList()
    activity.panaInput.text.clear()
    activity.pointsInput.text.clear()
}
