/*
 * Fetches the user's win/loss history for one date, maps each entry to a WinningActivity.WinRow
 * and hands the rows to the activity. It follows the same path as the bid loader: a request in the
 * caller's context, then a switch to Main for mapping, filtering by mode, storing in
 * activity.winRows and showWins. Raw status text is turned into a label, the two date fields form
 * one label, and bidDate gives a numeric sort key. finishRefresh is called on every outcome,
 * including an exception.
 */
package com.evremex.xsi.ui

import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WinHistoryLoader(
    mobile: String,
    date: String,
    activity: WinningActivity,
    mode: Int
) {
    try {
        val response = RetrofitClient.apiService.getWinLossHistory(
            mapOf(
                "mobile" to mobile,
                "date" to date
            )
        )

        withContext(Dispatchers.Main) {
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.success) {
                    val winRows = body.data?.history.orEmpty().map { item ->
                        val normalizedStatus = item.status.orEmpty().lowercase()
                        val convertedStatus = when {
                            // Text that holds both "win" and "loss" fails here and falls to Lost
                            // on the next check.
                            normalizedStatus.contains("win") && !normalizedStatus.contains("loss") -> "Won"
                            normalizedStatus.contains("loss") || normalizedStatus.contains("lost") -> "Lost"
                            // Other text is kept as it stands, and a null or blank status becomes
                            // "—".
                            normalizedStatus.contains("pending") || normalizedStatus.contains("place") -> "Bid Placed"
                            else -> item.status?.takeIf { it.isNotBlank() } ?: "—"
                        }
                        // The date label joins the non-blank bidDate and declareAt with " • ", and
                        // it is "—" when both are missing or blank.
                        WinningActivity.WinRow(
                            item.game ?: "—",
                            item.gameType ?: "",
                            item.session ?: "",
                            item.amount ?: "0",
                            item.winningAmount ?: "0",
                            convertedStatus,
                            listOfNotNull(item.bidDate, item.declareAt).filter { it.isNotBlank() }
                                .joinToString(" • ")
                                .ifBlank { "—" },
                            try {
                                // Dashes are removed and the rest is parsed as a Long, so
                                // "12-34-56" becomes 123456, and any other leftover text gives 0.
                                item.bidDate.orEmpty().replace("-", "").toLongOrNull() ?: 0L
                            } catch (e: Exception) {
                                0L
                            }
                        )
                    }
                    // Main mode excludes starline and gali/disawar rows, and an unknown mode keeps
                    // all rows. winRows must be set before showWins.
                    activity.winRows = when (mode) {
                        WinningActivity.MODE_WIN_MAIN_GAME -> winRows.filterNot { WinningActivity.isStarlineWin(it) || WinningActivity.isGaliOrDisawarWin(activity, it) }
                        WinningActivity.MODE_WIN_STARLINE_GAME -> winRows.filter { WinningActivity.isStarlineWin(it) }
                        WinningActivity.MODE_WIN_GALI_DISAWAR -> winRows.filter { WinningActivity.isGaliOrDisawarWin(activity, it) }
                        else -> winRows
                    }
                    activity.showWins()
                } else {
                    activity.showToast(body?.message ?: "Could not fetch win history")
                }
            } else {
                activity.showToast("Win history failed: ${response.message()}")
            }

            // This runs after the success, failure and HTTP-error branches alike.
            WinningActivity.finishRefresh(activity)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.showToast("Network error while fetching win history")
            // The exception path also releases the refresh, on Main.
            WinningActivity.finishRefresh(activity)
        }
    }
}
