/*
 * Fetches up to 200 game results and rebuilds the activity's results map, keyed by market, on the
 * main thread. It then mirrors that map into the adapter's activity and redraws the whole list.
 * Failures and exceptions retry through loadResults after 1.5 seconds, until attempt reaches
 * maxAttempts.
 */
package com.evremex.xsi.ui

import common.GameResultMapper
import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class FetchResultsTask(
    private val attempt: Int,
    private val maxAttempts: Int,
    private val activity: HomeActivity,
) {

    suspend fun run() {
        try {
            val resp = RetrofitClient.apiService.getResults(mapOf("limit" to "200"))

            val body = resp.body()

            if (resp.isSuccessful && body != null && body.success) {

                withContext(Dispatchers.Main) {
                    // Clearing before refilling drops markets that are absent from the latest
                    // response.
                    activity.results.clear()
                    body.data?.results?.forEach { r ->
                        val key = GameResultMapper.marketKey(r.gameName)
                        // Names that map to an empty key are skipped, and a later result with the
                        // same key overwrites an earlier one.
                        if (!key.isEmpty()) activity.results[key] = r
                    }
                    // Copy first: the adapter may share this very map, which is cleared next
                    val snapshot = activity.results.toMap()
                    activity.gamesAdapter.activity.results.clear()
                    activity.gamesAdapter.activity.results.putAll(snapshot)
                    activity.gamesAdapter.notifyDataSetChanged()
                }

                return
            }

            // Reached on an HTTP error, a null body or success false.
            if (attempt >= maxAttempts) return
            delay(1500)
            withContext(Dispatchers.Main) { activity.loadResults(attempt + 1) }

        } catch (e: Exception) {
            if (attempt >= maxAttempts) return
            delay(1500)
            withContext(Dispatchers.Main) { activity.loadResults(attempt + 1) }
        }
    }
}
