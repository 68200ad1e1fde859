/*
 * Fetches a user's bid history for one date, turns each bid into a display row and hands the rows
 * to WinningActivity. The network call runs in the caller's coroutine context, and all mapping and
 * UI work then switches to the Main dispatcher. Each bid's status text and winning amount decide
 * its label, its color and its pill background, and its panna and digits fields build one label.
 * The rows are then filtered by mode, stored in activity.bids and shown, and finishRefresh is
 * reached on success, on an API failure, on an HTTP error and on an exception.
 */
package com.evremex.xsi.ui

import androidx.core.content.ContextCompat
import com.evremex.xsi.R
import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BidHistoryLoader(
    mobile: String,
    date: String,
    activity: WinningActivity,
    mode: Int
) {
    try {
        val response = RetrofitClient.apiService.getBidHistory(
            mapOf(
                "mobile" to mobile,
                "date" to date
            )
        )

        withContext(Dispatchers.Main) {
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.success) {
                    val bidRows = body.data?.bids.orEmpty().map { bid ->
                        val status = bid.status.orEmpty().lowercase()
                        // Commas are stripped before parsing, so "1,250.50" becomes 1250.5, and a
                        // null or unparseable amount counts as 0.0.
                        val winningAmount = bid.winningAmount?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                        // A positive winning amount marks the bid as won even if the status says
                        // lost, because isWon is checked before isLost in the three choices below.
                        val isWon = status.contains("win") || winningAmount > 0.0
                        val isLost = status.contains("loss") || status.contains("lost") || status.contains("lose")
                        val statusText = when {
                            isWon -> "Won"
                            isLost -> "Lost"
                            else -> "Bid Placed"
                        }
                        val statusColor = when {
                            // Fixed color values are used for won and lost, and any other bid
                            // takes the theme body text color.
                            isWon -> 0xFF16A34A.toInt()
                            isLost -> 0xFFDC2626.toInt()
                            else -> ContextCompat.getColor(activity, R.color.theme_text_body)
                        }
                        val statusBg = when {
                            isWon -> R.drawable.pill_green
                            isLost -> R.drawable.pill_red
                            else -> R.drawable.pill_grey
                        }
                        // The open panna is used unless it is null or blank, and otherwise the
                        // close panna is used, which may itself be blank.
                        val panna = bid.digits?.let {
                            it.openPanna?.takeIf { value -> !value.isNullOrBlank() }
                                ?: it.closePanna
                        }.orEmpty()
                        // Blank digits are dropped: open "5" and close "7" give "5 / 7", and only
                        // one present gives just that digit.
                        val digits = bid.digits?.let {
                            listOfNotNull(
                                it.openDigit?.takeIf { value -> value.isNotBlank() },
                                it.closeDigit?.takeIf { value -> value.isNotBlank() }
                            ).joinToString(" / ")
                        }.orEmpty()
                        // For example, panna "123" with digits "6" gives "Panna: 123 • Digits: 6",
                        // and with neither the label is "Digits: -".
                        val digitsLabel = buildString {
                            if (panna.isNotBlank()) append("Panna: $panna")
                            if (digits.isNotBlank()) {
                                if (isNotEmpty()) append(" • ")
                                append("Digits: $digits")
                            }
                            if (isEmpty()) append("Digits: -")
                        }
                        WinningActivity.BidView(
                            bid.game ?: "Unknown Game",
                            bid.gameType ?: "Game",
                            bid.session.orEmpty(),
                            digitsLabel,
                            bid.amount ?: "0",
                            winningAmount,
                            statusText,
                            statusColor,
                            statusBg,
                            bid.date.orEmpty(),
                            bid.time.orEmpty(),
                            bid.timestamp ?: 0L
                        )
                    }
                    // Main mode drops starline and gali/disawar rows, the other two modes keep
                    // only their own kind, and an unknown mode keeps every row.
                    activity.bids = when (mode) {
                        WinningActivity.MODE_MAIN_GAME -> bidRows.filterNot { WinningActivity.isStarlineBid(it) || WinningActivity.isGaliOrDisawarBid(activity, it) }
                        WinningActivity.MODE_STARLINE_GAME -> bidRows.filter { WinningActivity.isStarlineBid(it) }
                        WinningActivity.MODE_GALI_DISAWAR -> bidRows.filter { WinningActivity.isGaliOrDisawarBid(activity, it) }
                        else -> bidRows
                    }
                    // activity.bids must be assigned before showBids so that the new rows are
                    // rendered.
                    activity.showBids()
                } else {
                    // A null body or success == false shows the server's message, or a default
                    // text when there is none.
                    activity.showToast(body?.message ?: "Could not fetch bid history")
                }
            } else {
                activity.showToast("Bid history failed: ${response.message()}")
            }

            // finishRefresh runs after every branch, so the refresh indicator is released even
            // when nothing is shown.
            WinningActivity.finishRefresh(activity)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            // Any exception from the request or the mapping ends here, and the activity is updated
            // on Main.
            activity.showToast("Network error while fetching bid history")
            WinningActivity.finishRefresh(activity)
        }
    }
}
