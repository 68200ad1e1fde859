package com.evremex.xsi.network

// Request and response bodies of ApiService. Every response carries success; the other fields are
// those the app reads, named as the server's JSON names them.

class LoginRequest(val mobile: String, val password: String, val firebaseToken: String?)

class BasicResponse(val success: Boolean = false, val message: String? = null)

class CheckMobileResponse(val success: Boolean = false, val data: CheckMobileData? = null)

class CheckMobileData(val exists: Boolean? = null, val status: String? = null, val name: String? = null)

class LoginResponse(val success: Boolean = false, val message: String? = null, val data: UserData? = null)

class UserData(val userId: Int = 0, val name: String? = null, val mobile: String? = null, val balance: String? = null)

class ProfileResponse(val success: Boolean = false, val data: ProfileData? = null)

class ProfileData(
    val name: String? = null,
    val email: String? = null,
    val joinedDate: String? = null,
    val status: String? = null,
)

class ContactResponse(val success: Boolean = false, val data: ContactData? = null)

class ContactData(
    val whatsapp: String? = null,
    val telegram: String? = null,
    val upiId: String? = null,
    val manualUpi: String? = null,
    val noticeBoard: String? = null,
)

class SettingsResponse(val success: Boolean = false, val data: SettingsData? = null)

class SettingsData(
    val minDeposit: String? = null,
    val maxDeposit: String? = null,
    val minWithdraw: String? = null,
    val maxWithdraw: String? = null,
    val minTransfer: String? = null,
    val maxTransfer: String? = null,
    val minBid: String? = null,
    val maxBid: String? = null,
    val welcomeBonus: String? = null,
    val withdrawOpenTime: String? = null,
    val withdrawCloseTime: String? = null,
    val shareLink: String? = null,
    val website: String? = null,
    val appVersionCode: Int? = null,
    val forceUpdate: Boolean? = null,
)

class NotificationsResponse(val success: Boolean = false, val data: NotificationsData? = null)

class NotificationsData(
    val notifications: List<NotificationItem>? = null,
    val maxId: Int? = null,
    val unreadCount: Int? = null,
)

class NotificationItem(
    val title: String? = null,
    val message: String? = null,
    val createdAt: String? = null,
    val isRead: Boolean? = null,
)

class GamesResponse(val success: Boolean = false, val data: GamesData? = null)

class GamesData(val games: List<Game> = emptyList())

class Game(
    val id: Int = 0,
    val gameName: String = "",
    val openTime: String = "",
    val closeTime: String = "",
    val chartUrl: String? = null,
    val result: GameResult? = null,
)

class GameResult(
    val openPanna: String? = null,
    val closePanna: String? = null,
    val openDigit: String? = null,
    val closeDigit: String? = null,
)

class GameRatesResponse(val success: Boolean = false, val data: GameRatesData? = null)

class GameRatesData(val rates: List<GameRateItem>? = null)

class GameRateItem(val name: String = "", val bet: String = "", val win: String = "", val type: String = "")

class ResultsResponse(val success: Boolean = false, val data: ResultsData? = null)

class ResultsData(val results: List<ResultItem>? = null)

class ResultItem(
    val gameName: String = "",
    val openPanna: String? = null,
    val closePanna: String? = null,
    val openDigit: String? = null,
    val closeDigit: String? = null,
)

class WalletResponse(val success: Boolean = false, val message: String? = null, val data: WalletData? = null)

class WalletData(val balance: String? = null, val passbookBalance: String? = null)

class WithdrawStatusResponse(val success: Boolean = false, val message: String? = null, val data: WithdrawStatusData? = null)

class WithdrawStatusData(val isAvailable: Boolean? = null)

class TransactionsResponse(val success: Boolean = false, val message: String? = null, val data: TransactionsData? = null)

class TransactionsData(val items: List<Transaction>? = null)

class Transaction(
    val type: String? = null,
    val mode: String? = null,
    val status: String? = null,
    val amount: String? = null,
    val remark: String? = null,
    val date: String? = null,
    val time: String? = null,
)

class BankDetailsResponse(val success: Boolean = false, val data: BankDetails? = null)

class BankDetails(
    val accountHolder: String? = null,
    val accountNumber: String? = null,
    val ifsc: String? = null,
    val bankName: String? = null,
    val branch: String? = null,
)

class BidHistoryResponse(val success: Boolean = false, val message: String? = null, val data: BidHistoryData? = null)

class BidHistoryData(val bids: List<BidItem>? = null)

class BidItem(
    val game: String? = null,
    val gameType: String? = null,
    val session: String? = null,
    val amount: String? = null,
    val winningAmount: String? = null,
    val status: String? = null,
    val date: String? = null,
    val time: String? = null,
    val timestamp: Long? = null,
    val digits: BidDigits? = null,
)

class BidDigits(
    val openPanna: String? = null,
    val closePanna: String? = null,
    val openDigit: String? = null,
    val closeDigit: String? = null,
)

class WinHistoryResponse(val success: Boolean = false, val message: String? = null, val data: WinHistoryData? = null)

class WinHistoryData(val history: List<WinHistoryItem>? = null)

class WinHistoryItem(
    val game: String? = null,
    val gameType: String? = null,
    val session: String? = null,
    val amount: String? = null,
    val winningAmount: String? = null,
    val status: String? = null,
    val bidDate: String? = null,
    val declareAt: String? = null,
)
