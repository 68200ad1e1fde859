/*
 * Works out which sessions are still open from the open and close times in the intent, keeps a
 * local list of pana bids, and submits them in one call or a batch call. onCreate picks the valid
 * pana set from gtype, decides the session, binds the views, starts a background balance fetch and
 * starts the countdown. addPanaBid, which takes this activity, appends to bids, and the adapter's
 * delete callback removes from it; both then call refreshPanaList to keep the totals in step.
 * submitBids rechecks the cutoff, refetches the balance from the server, then sends the bids and
 * finishes the screen on success.
 */
package com.evremex.xsi.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.clicks.ViewClickHandler
import app.coroutines.ActionClickHandler
import app.coroutines.BaseLocalizedActivity
import app.coroutines.MenuItemClickHandler
import app.coroutines.fetchPannaBalance
import app.coroutines.PannaBid
import app.coroutines.WalletBalanceLink
import app.utils.PrefManager
import app.utils.SettingsManager
import com.evremex.xsi.R
import com.evremex.xsi.network.BidBatchApi
import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * Single, double or triple pana bids, picked by the gtype code 3, 4 or 5: a pana and points are
 * added to the list, which is submitted for the chosen session.
 */
class PannaActivity : BaseLocalizedActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var tvGameName: TextView
    private lateinit var tvTimer: TextView
    private lateinit var tvDate: TextView
    private lateinit var sessionPillContainer: LinearLayout
    private lateinit var tvSessionPill: TextView
    /**
     * Public because addPanaBid clears it, together with pointsInput.
     */
    lateinit var panaInput: EditText
    lateinit var pointsInput: EditText
    private lateinit var btnAdd: Button
    private lateinit var rvBids: RecyclerView
    private lateinit var tvEmptyBids: TextView
    private lateinit var tvTotalBids: TextView
    private lateinit var tvTotalPoints: TextView
    lateinit var tvWalletBalance: TextView
    lateinit var btnSubmit: Button

    lateinit var prefManager: PrefManager
    /**
     * Public for addPanaBid, which reloads the settings and checks limits through it.
     */
    lateinit var settingsManager: SettingsManager
    /**
     * Chosen in onCreate from gtype. It feeds the dropdown suggestions.
     */
    lateinit var validPanas: Set<String>
    lateinit var bidsAdapter: BidsAdapter
    /**
     * The adapter holds this same list, so changes show after refreshPanaList notifies it.
     */
    val bids = ArrayList<PannaBid>()

    /**
     * 3, 4 or 5. It is sent as the game_type field of each bid.
     */
    @JvmField var panaType = 3
    /**
     * Holds exactly "Open" or "Close", and every session comparison in this class uses those two
     * strings.
     */
    @JvmField var sessionType = "Open"
    @JvmField var openTime = ""
    @JvmField var closeTime = ""
    /**
     * Cleared in onCreate or when a countdown ends; it greys out the matching popup item.
     */
    @JvmField var openSessionActive = true
    @JvmField var closeSessionActive = true
    /**
     * Starts at 0.0, so any non-empty bid total shows in the warning colour until something stores
     * the real balance.
     */
    @JvmField var walletBalance = 0.0
    var gameName = ""
    private var gameType = ""
    private var forceOpenSessionOnly = false
    /**
     * At most one countdown is held, because startCountdown cancels the old one before starting
     * another.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panna)
        prefManager = PrefManager(this)
        settingsManager = SettingsManager(this)

        // Missing extras fall back to "Market", "Single Panna", gtype 3 and empty times.
        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameType = intent.getStringExtra("game_type") ?: "Single Panna"
        panaType = intent.getIntExtra("gtype", 3)
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        forceOpenSessionOnly = intent.getBooleanExtra("force_open_session_only", false)
        // Any gtype other than 4 or 5, including the default 3, uses the single panas.
        validPanas = when (panaType) {
            4 -> doublePanas
            5 -> triplePanas
            else -> singlePanas
        }

        // Same session choice as the bulk screens: a session is over once its time is reached.
        if (intent.getBooleanExtra("close_session_only", false) && !forceOpenSessionOnly) {
            // close_session_only is ignored when force_open_session_only is also set.
            openSessionActive = false
            sessionType = "Close"
        }
        // For example, with open time 11:00 AM, close time 12:30 PM and the clock at 11:30, the
        // open session is marked over and sessionType becomes "Close".
        val now = LocalTime.now()
        // !isBefore also counts the exact cutoff instant as reached. A time that does not parse
        // leaves its session active.
        parseTime(openTime)?.let { if (!now.isBefore(it)) openSessionActive = false }
        parseTime(closeTime)?.let { if (!now.isBefore(it)) closeSessionActive = false }
        if (!openSessionActive && closeSessionActive) sessionType = "Close"
        // Applied last, so a forced Open wins even when the open time has already passed.
        if (forceOpenSessionOnly) sessionType = "Open"

        btnBack = findViewById(R.id.btnBack)
        tvGameName = findViewById(R.id.tvGameName)
        tvTimer = findViewById(R.id.tvTimer)
        tvDate = findViewById(R.id.tvDate)
        sessionPillContainer = findViewById(R.id.sessionPillContainer)
        tvSessionPill = findViewById(R.id.tvSessionPill)
        panaInput = findViewById(R.id.etPana)
        pointsInput = findViewById(R.id.etPoints)
        btnAdd = findViewById(R.id.btnAdd)
        rvBids = findViewById(R.id.rvBids)
        tvEmptyBids = findViewById(R.id.tvEmptyBids)
        tvTotalBids = findViewById(R.id.tvTotalBids)
        tvTotalPoints = findViewById(R.id.tvTotalPoints)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        btnSubmit = findViewById(R.id.btnSubmit)

        // The default name with the default type gives "MARKET SINGLE PANNA". trim removes the
        // spare space when the type is empty.
        tvGameName.text = "$gameName $gameType".trim().uppercase(Locale.getDefault())
        tvDate.text = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Date())
        (panaInput as? AutoCompleteTextView)?.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, validPanas.sorted())
        )
        WalletBalanceLink.attach(this)

        // The balance fetch runs on IO and only when a mobile number is stored.
        val mobile = prefManager.getMobile()?.trim()
        if (!mobile.isNullOrEmpty()) {
            CoroutineScope(Dispatchers.IO).launch { fetchPannaBalance(mobile, this@PannaActivity) }
        }

        // Deleting removes every bid with that pana, so duplicate rows for the same pana all go
        // together.
        bidsAdapter = BidsAdapter(bids) { pana ->
            bids.removeAll { it.pana == pana }
            refreshPanaList()
        }
        rvBids.layoutManager = LinearLayoutManager(this)
        rvBids.adapter = bidsAdapter

        btnBack.setOnClickListener { finish() }
        sessionPillContainer.setOnClickListener { view ->
            if (!forceOpenSessionOnly) {
                // The popup offers Open as id 1 and Close as id 2. An item is disabled once its
                // session is over. In forced-open mode, a tap does nothing.
                val popup = PopupMenu(this, view)
                popup.menu.add(Menu.NONE, 1, Menu.NONE, "Open").isEnabled = openSessionActive
                popup.menu.add(Menu.NONE, 2, Menu.NONE, "Close").isEnabled = closeSessionActive
                popup.setOnMenuItemClickListener(MenuItemClickHandler(this, 2))
                popup.show()
            }
        }
        btnAdd.setOnClickListener(ViewClickHandler(12, this))
        // The submit button's enabled state is handled inside submitBids.
        btnSubmit.setOnClickListener { submitBids() }

        // Called after the session is settled above, so the pill and the countdown both use the
        // final sessionType.
        updateSessionState()
        refreshPanaList()
        startCountdown()
    }

    /** True while the session's time has not been reached; otherwise says so. */
    fun isSessionOpen(session: String): Boolean {
        // For example, checking "Open" at 11:30 with open time "11:00 AM" shows the closed message
        // and returns false. A blank or unparseable time always returns true.
        val timeText = if (session == "Open") openTime else closeTime
        val cutoff = parseTime(timeText)
        if (cutoff != null && !LocalTime.now().isBefore(cutoff)) {
            showToast("$session session is closed! Closed at $timeText")
            return false
        }
        return true
    }

    fun updateSessionState() {
        tvSessionPill.text = if (sessionType == "Open") "OPEN" else "CLOSE"
        // The pill is dimmed only when both sessions are over.
        sessionPillContainer.alpha = if (!openSessionActive && !closeSessionActive) 0.5f else 1.0f
    }

    /** Redraws the bid list and the totals; the total turns red above the wallet balance. */
    fun refreshPanaList() {
        bidsAdapter.notifyDataSetChanged()
        tvEmptyBids.visibility = if (bids.isEmpty()) View.VISIBLE else View.GONE
        rvBids.visibility = if (bids.isEmpty()) View.GONE else View.VISIBLE
        tvTotalBids.text = bids.size.toString()
        // Points are summed as whole numbers and compared with the Double balance. For example,
        // bids of 100 and 50 give 150, which exceeds a 120.0 balance and turns the total the
        // warning colour.
        val total = bids.sumOf { it.points }
        tvTotalPoints.text = total.toString()
        tvTotalPoints.setTextColor(if (total > walletBalance) 0xFFF44336.toInt() else 0xFF000000.toInt())
    }

    fun startCountdown() {
        // Cancelling first keeps restarts from stacking several timers on tvTimer.
        countDownTimer?.cancel()
        val cutoff = parseTime(if (sessionType == "Open") openTime else closeTime)
        // For example, at 10:15:30 with an 11:00 cutoff this gives 2670 s, run as 2670000 ms. A
        // cutoff already reached, or one that does not parse, gives 0.
        val seconds = if (cutoff != null && LocalTime.now().isBefore(cutoff)) Duration.between(LocalTime.now(), cutoff).seconds else 0L
        // With no time left, the timer shows zero and no CountDownTimer is started.
        if (seconds <= 0L) {
            tvTimer.text = "00:00:00"
            tvTimer.setTextColor(0xFFF44336.toInt())
            return
        }
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(ms: Long) {
                val total = ms / 1000L
                tvTimer.text = String.format("%02d:%02d:%02d", total / 3600L, total % 3600L / 60L, total % 60L)
                // Uses the warning colour under 300 s and another fixed colour otherwise.
                tvTimer.setTextColor(if (total < 300L) 0xFFF44336.toInt() else 0xFFFFEB3B.toInt())
            }

            override fun onFinish() {
                tvTimer.text = "00:00:00"
                // When the open session ends and the close session is still active, the countdown
                // moves to close and returns before finishing. Every other case, including the end
                // of the close session, closes the screen.
                if (sessionType == "Open") {
                    openSessionActive = false
                    if (closeSessionActive) {
                        sessionType = "Close"
                        updateSessionState()
                        startCountdown()
                        showToast("Open session closed! Switched to Close session.")
                        return
                    }
                } else {
                    closeSessionActive = false
                }
                showToast("Market is now fully closed!")
                finish()
            }
        }.start()
    }

    private fun submitBids() {
        // Checked again here, because bids can be added before a cutoff and submitted after it.
        if (!isSessionOpen(sessionType)) return
        if (bids.isEmpty()) {
            showToast("Please add at least one bid")
            return
        }
        val mobile = prefManager.getMobile()?.trim()
        if (mobile.isNullOrEmpty()) {
            showToast("Missing user mobile, please re-login")
            return
        }
        // Disabled until restoreSubmit runs on each failure path. On success the screen finishes
        // instead.
        btnSubmit.isEnabled = false
        btnSubmit.text = "Submitting..."
        // Captured before the coroutine starts, so changing the pill during the request does not
        // change what is sent.
        val session = sessionType
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The balance is refetched from the server rather than taken from walletBalance.
                val balanceResponse = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
                var currentBalance = 0.0
                if (balanceResponse.isSuccessful && balanceResponse.body()?.success == true) {
                    // "1,250.50" becomes 1250.5. A failed call or unparseable text gives 0.0,
                    // which blocks any non-empty submit.
                    currentBalance = balanceResponse.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                }
                if (currentBalance < bids.sumOf { it.points }) {
                    withContext(Dispatchers.Main) {
                        restoreSubmit()
                        showToast("Insufficient balance. Available: ₹${String.format("%.2f", currentBalance)}")
                    }
                    return@launch
                }
                // For example, gtype 3 with pana "128" for 10 points in the Open session gives
                // {game_type: "3", amount: 10.0, session: "open", open_panna: "128"}.
                val entries = bids.map { bid ->
                    mapOf<String, Any>(
                        "game_type" to panaType.toString(),
                        "amount" to bid.points.toDouble(),
                        "session" to session.lowercase(),
                        (if (session == "Open") "open_panna" else "close_panna") to bid.pana
                    )
                }
                // A single bid goes through placeBid with mobile and game_name merged into its
                // map. Two or more go through BidBatchApi.post.
                val response = if (entries.size == 1) {
                    RetrofitClient.apiService.placeBid(entries[0] + mapOf("mobile" to mobile, "game_name" to gameName))
                } else {
                    BidBatchApi.post(mobile, gameName, entries)
                }
                val (success, message) = parseResponse(response)
                withContext(Dispatchers.Main) {
                    restoreSubmit()
                    if (success) {
                        // The count in the message comes from entries, so one bid reads "1 bids
                        // placed successfully!".
                        showToast("${entries.size} bids placed successfully!")
                        finish()
                    } else {
                        showToast(message ?: "Failed to place bid")
                    }
                }
            } catch (e: Exception) {
                // Exceptions, including network errors, reopen the submit button and show the
                // exception message.
                withContext(Dispatchers.Main) {
                    restoreSubmit()
                    showToast("Error: ${e.message}")
                }
            }
        }
    }

    /**
     * Returns the button to its idle state after a failed or rejected submit.
     */
    private fun restoreSubmit() {
        btnSubmit.isEnabled = true
        btnSubmit.text = "SUBMIT"
    }

    /** A non-2xx reply fails with its HTTP message; a body without "success" counts as success. */
    private fun parseResponse(response: Response<*>): Pair<Boolean, String?> {
        if (!response.isSuccessful) return Pair(false, "Failed: ${response.message()}")
        // A body that is not a Map becomes null, so any 2xx reply of another shape counts as
        // success with no message.
        val body = response.body() as? Map<*, *>
        return Pair(body?.get("success") as? Boolean ?: true, body?.get("message") as? String)
    }

    fun parseTime(time: String): LocalTime? {
        // Uppercasing lets "11:00 am" match the AM/PM patterns, and Locale.ENGLISH keeps the AM/PM
        // text readable on any device locale.
        val text = time.trim().uppercase(Locale.ENGLISH)
        // Patterns are tried in order. "09:30 PM" matches hh:mm a, "9:30 PM" needs h:mm a, "21:30"
        // matches HH:mm and "21:30:00" matches HH:mm:ss.
        for (pattern in listOf("hh:mm a", "h:mm a", "HH:mm", "HH:mm:ss")) {
            try {
                return LocalTime.parse(text, DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH))
            } catch (_: Exception) {
            }
        }
        // Reached when no pattern fits, including for blank text. Callers treat null as having no
        // cutoff.
        return null
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops later ticks from writing to this finished screen's views.
        countDownTimer?.cancel()
    }

    /** The added bids; the delete icon hands the bid's pana to [callback]. */
    class BidsAdapter(
        private val bids: List<PannaBid>,
        @JvmField val callback: (String) -> Unit
    ) : RecyclerView.Adapter<BidsAdapter.BidViewHolder>() {

        class BidViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val panaText: TextView = view.findViewById(R.id.tvPana)
            val pointsText: TextView = view.findViewById(R.id.tvPoints)
            val deleteButton: ImageView = view.findViewById(R.id.ivDelete)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BidViewHolder =
            BidViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_panna_bid, parent, false))

        override fun onBindViewHolder(holder: BidViewHolder, position: Int) {
            val bid = bids[position]
            holder.panaText.text = bid.pana
            holder.pointsText.text = bid.points.toString()
            // The handler is rebuilt on every bind with the bid at this position, because holders
            // are recycled.
            holder.deleteButton.setOnClickListener(ActionClickHandler(this, 3, bid))
        }

        override fun getItemCount() = bids.size
    }

    companion object {
        /**
         * Built once, when the companion is initialised, from the other screens' pana tables.
         */
        @JvmField val singlePanas: Set<String> = SinglePanaBulkActivity.panaGroups.values.flatten().toSet()
        @JvmField val doublePanas: Set<String> = DoublePanaBulkActivity.DOUBLE_PANAS.values.flatten().toSet()
        /**
         * The ten triple panas, "000" to "999", one for each digit.
         */
        @JvmField val triplePanas: Set<String> = (0..9).map { "$it$it$it" }.toSet()
    }
}
