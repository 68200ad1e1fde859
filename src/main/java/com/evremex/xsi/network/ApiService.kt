package com.evremex.xsi.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The server's endpoints. Every request body is a JSON object. */
interface ApiService {

    // Accounts
    @POST("check_mobile")
    suspend fun checkMobile(@Body body: Map<String, String>): Response<CheckMobileResponse>

    @POST("login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    /** name, mobile, pin */
    @POST("signup")
    suspend fun signup(@Body body: Map<String, String>): Response<LoginResponse>

    @POST("profile")
    suspend fun getProfile(@Body body: Map<String, String>): Response<ProfileResponse>

    /** mobile, name and, when given, email */
    @POST("profile/update")
    suspend fun updateProfile(@Body body: Map<String, String>): Response<BasicResponse>

    /** user_id, current_password, new_password */
    @POST("change_password")
    suspend fun changePassword(@Body body: Map<String, String>): Response<BasicResponse>

    // App data
    @POST("contact")
    suspend fun getContact(@Body body: Map<String, String>): Response<ContactResponse>

    @POST("settings")
    suspend fun getSettings(@Body body: Map<String, String>): Response<SettingsResponse>

    /** user_id, last_seen_id */
    @POST("notifications")
    suspend fun getNotifications(@Body body: Map<String, String>): Response<NotificationsResponse>

    // Markets
    /** market_type: "Market", "starline" or "galidesawar" */
    @POST("games")
    suspend fun getGames(@Body body: Map<String, String>): Response<GamesResponse>

    @GET("games/segment/{segment}")
    suspend fun getGameNameBySegment(@Path("segment") segment: Int): Response<GamesResponse>

    @POST("game_rates")
    suspend fun getGameRates(@Body body: Map<String, String>): Response<GameRatesResponse>

    /** limit and, when given, date (yyyy-MM-dd) */
    @POST("results")
    suspend fun getResults(@Body body: Map<String, String>): Response<ResultsResponse>

    // Wallet
    @POST("wallet/balance")
    suspend fun getWalletBalance(@Body body: Map<String, String>): Response<WalletResponse>

    /** mobile, amount, utr, status and, when given, txn_id */
    @POST("wallet/deposit")
    suspend fun createDeposit(@Body body: Map<String, String>): Response<BasicResponse>

    /** mobile, amount, method, remark */
    @POST("wallet/withdraw")
    suspend fun submitWithdraw(@Body body: Map<String, String>): Response<BasicResponse>

    @POST("wallet/withdraw_status")
    suspend fun getWithdrawStatus(@Body body: Map<String, String>): Response<WithdrawStatusResponse>

    /** mobile, limit */
    @POST("wallet/withdrawals")
    suspend fun getWithdrawalHistory(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<TransactionsResponse>

    /** mobile and, for one day's entries, date (yyyy-MM-dd) */
    @POST("wallet/history")
    suspend fun getWalletHistory(@Body body: Map<String, String>): Response<TransactionsResponse>

    /** mobile, action "get" */
    @POST("bank_details")
    suspend fun getBankDetails(@Body body: Map<String, String>): Response<BankDetailsResponse>

    @POST("bank_details/save")
    suspend fun saveBankDetails(@Body body: Map<String, String>): Response<BasicResponse>

    // Bids
    /** mobile, game_name, game_type, amount, session and open_/close_ digit or panna */
    @POST("bids/place")
    suspend fun placeBid(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<Any>

    /** mobile, game_name, bids (see BidBatchApi) */
    @POST("bids/batch")
    suspend fun placeBids(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<Any>

    /** mobile, date */
    @POST("bids/history")
    suspend fun getBidHistory(@Body body: Map<String, String>): Response<BidHistoryResponse>

    /** mobile, date */
    @POST("bids/win_loss")
    suspend fun getWinLossHistory(@Body body: Map<String, String>): Response<WinHistoryResponse>
}
