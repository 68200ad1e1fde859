package com.evremex.xsi.network

import retrofit2.Response

/**
 * Places several bids of one market in one request. Each entry carries game_type, amount, session
 * and its digit or panna keys; the body answers like placeBid: a map with success and message.
 */
object BidBatchApi {

    suspend fun post(mobile: String, gameName: String, bids: List<Map<String, Any>>): Response<Any> =
        RetrofitClient.apiService.placeBids(mapOf("mobile" to mobile, "game_name" to gameName, "bids" to bids))
}
