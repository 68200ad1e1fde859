/*
 * Builds a suspend block for the caller to launch. The block fetches the wallet history, works out
 * each entry's balance before and after, keeps the rows of the asked day, and always hands the
 * rows to showRows on the main thread.
 */
package app.coroutines

import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.ui.PassbookActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the wallet entries for the passbook and shows those of one day (yyyy-MM-dd). The balance
 * before and after each entry is worked out backwards from the passbook balance, newest entry
 * first; only successful entries move it.
 */
fun FundHistoryCoroutine(
    mobile: String,
    date: String,
    activity: PassbookActivity,
    passbookBalance: Double
): suspend CoroutineScope.() -> Unit = {
    val rows = ArrayList<PassbookActivity.PassbookRow>()
    try {
        val response = RetrofitClient.apiService.getWalletHistory(mapOf("mobile" to mobile))
        val body = response.body()
        if (response.isSuccessful && body != null && body.success) {
            // Entries are sorted newest first by comparing the text "date time", so the walk can
            // undo them one by one from the current balance.
            val entries = body.data?.items.orEmpty().sortedByDescending { "${it.date ?: ""} ${it.time ?: ""}" }
            var running = passbookBalance
            for (txn in entries) {
                val typeRaw = txn.type?.lowercase() ?: ""
                val modeRaw = txn.mode?.lowercase() ?: ""
                // The same credit rule as the transaction list of the other funds pages.
                val isCredit = typeRaw.contains("received") || typeRaw.contains("deposit") ||
                        modeRaw.contains("deposit") || modeRaw.contains("winning")
                val amount = txn.amount?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                val status = txn.status ?: ""
                val curr = running
                // Worked example from 1000: a successful deposit of 200 gives curr 1000 and prev
                // 800; a successful debit of 50 next gives curr 800 and prev 850; a failed entry
                // after it keeps 850.
                val prev = when {
                    !status.equals("success", ignoreCase = true) -> curr
                    isCredit -> curr - amount
                    else -> curr + amount
                }
                // The running balance moves before the date filter, so entries of other days still
                // shift the balances shown for this day.
                running = prev
                if (txn.date != date) continue
                val label = (txn.mode ?: txn.type ?: "Transaction").replaceFirstChar { it.uppercase() }
                val title = PassbookActivity.extractGameName(txn.remark ?: "") ?: label
                rows.add(PassbookActivity.PassbookRow(title, amount, isCredit, label, date, txn.time ?: "", prev, curr, status))
            }
        }
    } catch (_: Exception) {
        // A failed load shows the day as empty.
    }
    withContext(Dispatchers.Main) { activity.showRows(rows) }
}
