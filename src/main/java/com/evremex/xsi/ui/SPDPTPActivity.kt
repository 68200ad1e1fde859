/*
 * Bid screen for single, double and triple panas in one market session. onCreate picks the Open or
 * Close session from intent extras and the clock, binds views, starts a wallet balance fetch, and
 * wires adding (ViewClickHandler 15), removal (RemovePanaAction), points edits (SpdpTpTextWatcher)
 * and submission. selectedPanas is the single list behind both the adapter and the totals, so
 * after it changes, updateTotals or onPanasAdded must run for the counts to match. A
 * CountDownTimer runs to the session cutoff, moves Open to Close when it ends and closes the
 * screen after Close; submitBids validates the input and hands the bid to SubmitBidsTask on the IO
 * dispatcher.
 */
package com.evremex.xsi.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.clicks.ViewClickHandler
import app.coroutines.BaseLocalizedActivity
import app.coroutines.PanaBid
import app.coroutines.RemovePanaAction
import app.coroutines.WalletBalanceLink
import app.coroutines.SpdpTpTextWatcher
import app.coroutines.SubmitBidsTask
import app.coroutines.fetchBalance
import app.utils.PrefManager
import com.evremex.xsi.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * SP/DP/TP: a digit adds its single, double and/or triple panas to the list; all of them are
 * bid with the same points in the current session.
 */
class SPDPTPActivity : BaseLocalizedActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var tvGameName: TextView
    private lateinit var tvTimer: TextView
    private lateinit var tvDate: TextView
    private lateinit var tvSessionPill: TextView
    lateinit var digitInput: EditText
    lateinit var singlePanaCheck: CompoundButton
    lateinit var doublePanaCheck: CompoundButton
    lateinit var triplePanaCheck: CompoundButton
    private lateinit var btnAdd: Button
    private lateinit var rvPanas: RecyclerView
    private lateinit var tvEmptyPanas: TextView
    private lateinit var etPoints: EditText
    private lateinit var tvTotalBids: TextView
    private lateinit var tvTotalPoints: TextView
    lateinit var tvWalletBalance: TextView
    lateinit var btnSubmit: Button
    lateinit var panaAdapter: PanaAdapter
    private lateinit var prefManager: PrefManager

    /**
     * The same list instance is given to PanaAdapter, which reads it live rather than copying it.
     */
    @JvmField val selectedPanas = ArrayList<PanaBid>()
    /**
     * Compared with the total in updateTotals; a total above it turns the points text red.
     */
    var balance = 0.0
    /**
     * Either "Open" or "Close"; the exact text is compared in submitBids, startCountdown and
     * onFinish.
     */
    var session = "Open"
    var gameName = ""
    private var openTime = ""
    private var closeTime = ""
    /**
     * Kept so startCountdown can replace a running timer and onDestroy can stop it.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spdptp)
        prefManager = PrefManager(this)
        gameName = intent.getStringExtra("game_name") ?: "Market"
        val gameType = intent.getStringExtra("game_type") ?: "SP/DP/TP"
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        // force_open_session_only overrides both close_session_only and the time check below.
        val forceOpen = intent.getBooleanExtra("force_open_session_only", false)
        // The open session is played until its time, then the close session until its time.
        val openCutoff = parseTime(openTime)
        // With open_time "11:30 AM", a start at 11:30 or later picks Close because isBefore is
        // false. An unparsable open time keeps Open unless close_session_only is set.
        if (!forceOpen && (intent.getBooleanExtra("close_session_only", false) ||
                    (openCutoff != null && !LocalTime.now().isBefore(openCutoff)))) {
            session = "Close"
        }

        btnBack = findViewById(R.id.btnBack)
        tvGameName = findViewById(R.id.tvGameName)
        tvTimer = findViewById(R.id.tvTimer)
        tvDate = findViewById(R.id.tvDate)
        tvSessionPill = findViewById(R.id.tvSessionPill)
        digitInput = findViewById(R.id.etDigit)
        singlePanaCheck = findViewById(R.id.cbSinglePana)
        doublePanaCheck = findViewById(R.id.cbDoublePana)
        triplePanaCheck = findViewById(R.id.cbTriplePana)
        btnAdd = findViewById(R.id.btnAdd)
        rvPanas = findViewById(R.id.rvPanas)
        tvEmptyPanas = findViewById(R.id.tvEmptyPanas)
        etPoints = findViewById(R.id.etPoints)
        tvTotalBids = findViewById(R.id.tvTotalBids)
        tvTotalPoints = findViewById(R.id.tvTotalPoints)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        btnSubmit = findViewById(R.id.btnSubmit)

        // With no extras this reads "MARKET SP/DP/TP"; trim drops the edge space when either part
        // is empty.
        tvGameName.text = "$gameName $gameType".trim().uppercase(Locale.getDefault())
        tvDate.text = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Date())
        // Locale.ROOT keeps "Open" as "OPEN" whatever the device language.
        tvSessionPill.text = session.uppercase(Locale.ROOT)
        WalletBalanceLink.attach(this)

        val mobile = prefManager.getMobile()?.trim()
        if (!mobile.isNullOrEmpty()) {
            CoroutineScope(Dispatchers.IO).launch { fetchBalance(mobile) }
        }

        // RemovePanaAction(this) serves as the (PanaBid) -> Unit callback the adapter calls on a
        // remove tap.
        panaAdapter = PanaAdapter(selectedPanas, RemovePanaAction(this))
        rvPanas.layoutManager = LinearLayoutManager(this)
        rvPanas.adapter = panaAdapter
        btnBack.setOnClickListener { finish() }
        btnAdd.setOnClickListener(ViewClickHandler(15, this))
        etPoints.addTextChangedListener(SpdpTpTextWatcher(this))
        btnSubmit.setOnClickListener { submitBids() }
        // The first call shows the empty state and zero totals before any pana is added.
        updateTotals()
        startCountdown()
    }

    fun onPanasAdded() {
        updateTotals()
    }

    /** Count, points per pana times count, red above the wallet balance. */
    fun updateTotals() {
        tvEmptyPanas.visibility = if (selectedPanas.isEmpty()) View.VISIBLE else View.GONE
        rvPanas.visibility = if (selectedPanas.isEmpty()) View.GONE else View.VISIBLE
        // Blank or non-numeric points count as 0. For example, 5 panas at "20" give 100, which
        // shows red when the balance is 80.0 but not when it is exactly 100.0.
        val total = selectedPanas.size * (etPoints.text.toString().trim().toIntOrNull() ?: 0)
        tvTotalBids.text = selectedPanas.size.toString()
        tvTotalPoints.text = total.toString()
        tvTotalPoints.setTextColor(if (total > balance) 0xFFF44336.toInt() else 0xFF000000.toInt())
    }

    private fun submitBids() {
        // The cutoff is checked first, so a closed session is refused even with valid input. If
        // the time cannot be parsed, the check is skipped.
        val cutoffText = if (session == "Open") openTime else closeTime
        val cutoff = parseTime(cutoffText)
        if (cutoff != null && !LocalTime.now().isBefore(cutoff)) {
            showToast("$session session is closed! Closed at $cutoffText")
            return
        }
        if (selectedPanas.isEmpty()) {
            showToast("Please add at least one digit")
            return
        }
        // "0", "-5" and "abc" are all refused here.
        val points = etPoints.text.toString().trim().toIntOrNull()
        if (points == null || points <= 0) {
            showToast("Please enter valid points")
            return
        }
        val mobile = prefManager.getMobile()?.trim()
        if (mobile.isNullOrEmpty()) {
            showToast("Missing user mobile, please re-login")
            return
        }
        // Disabled before the launch, so repeated taps cannot start a second submission through
        // this method.
        btnSubmit.isEnabled = false
        btnSubmit.text = "Submitting..."
        CoroutineScope(Dispatchers.IO).launch {
            // Passes the total, count times points (4 panas at 10 gives 40), along with the
            // per-pana points as the last argument.
            SubmitBidsTask(mobile, selectedPanas.size * points, this@SPDPTPActivity, points).run()
        }
    }

    private fun startCountdown() {
        // Cancelling first stops the restart from onFinish from leaving two timers ticking.
        countDownTimer?.cancel()
        val cutoff = parseTime(if (session == "Open") openTime else closeTime)
        // Whole seconds left to the cutoff: at 10:58:30 with a cutoff of 11:00 this gives 90.
        val seconds = if (cutoff != null && LocalTime.now().isBefore(cutoff)) Duration.between(LocalTime.now(), cutoff).seconds else 0L
        // With no parsable or future cutoff, the timer shows red zeros and no timer starts, so an
        // Open session will not switch to Close by itself.
        if (seconds <= 0L) {
            tvTimer.text = "00:00:00"
            tvTimer.setTextColor(0xFFF44336.toInt())
            return
        }
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(ms: Long) {
                val total = ms / 1000L
                // For 3,725,000 ms left, total is 3725 and the text reads 01:02:05.
                tvTimer.text = String.format("%02d:%02d:%02d", total / 3600L, total % 3600L / 60L, total % 60L)
                // Red when under 300 seconds (five minutes), and the other colour otherwise.
                tvTimer.setTextColor(if (total < 300L) 0xFFF44336.toInt() else 0xFFFFEB3B.toInt())
            }

            override fun onFinish() {
                tvTimer.text = "00:00:00"
                // When Open ends, the session becomes Close and the countdown restarts against
                // closeTime. If that time has also passed, startCountdown shows zeros and stops.
                if (session == "Open") {
                    session = "Close"
                    tvSessionPill.text = "CLOSE"
                    startCountdown()
                    showToast("Open session closed! Switched to Close session.")
                } else {
                    showToast("Market is now fully closed!")
                    // Once Close ends, the screen closes.
                    finish()
                }
            }
        }.start()
    }

    /** A non-2xx reply fails with its HTTP message; a body without "success" counts as success. */
    fun parseResult(response: Response<*>): Pair<Boolean, String?> {
        // A body that is not a Map gives (true, null). {"success":false,"message":"x"} gives
        // (false, "x") and {} gives (true, null).
        if (!response.isSuccessful) return Pair(false, "Failed: ${response.message()}")
        val body = response.body() as? Map<*, *>
        return Pair(body?.get("success") as? Boolean ?: true, body?.get("message") as? String)
    }

    private fun parseTime(time: String): LocalTime? {
        // Uppercasing lets "11:30 am" match the English AM/PM marker in the "a" patterns.
        val text = time.trim().uppercase(Locale.ENGLISH)
        // Patterns are tried in order and the first full parse wins. "9:05 pm" fails "hh:mm a",
        // which needs two hour digits, and parses as 21:05 with "h:mm a". "14:00:00" fails "HH:mm"
        // because of the leftover text, then matches "HH:mm:ss". Anything else returns null, which
        // turns off every cutoff check.
        for (pattern in listOf("hh:mm a", "h:mm a", "HH:mm", "HH:mm:ss")) {
            try {
                return LocalTime.parse(text, DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH))
            } catch (_: Exception) {
            }
        }
        return null
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so onFinish cannot toast or restart the countdown after the screen is
        // gone.
        countDownTimer?.cancel()
    }

    /** The added panas with their type; the remove icon hands the pana to [onRemove]. */
    class PanaAdapter(
        private val panas: List<PanaBid>,
        private val onRemove: (PanaBid) -> Unit
    ) : RecyclerView.Adapter<PanaAdapter.PanaViewHolder>() {

        class PanaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val panaText: TextView = view.findViewById(R.id.tvPana)
            val typeText: TextView = view.findViewById(R.id.tvPanaType)
            val removeButton: ImageView = view.findViewById(R.id.btnRemove)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PanaViewHolder =
            PanaViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_spdptp_pana, parent, false))

        override fun onBindViewHolder(holder: PanaViewHolder, position: Int) {
            val bid = panas[position]
            holder.panaText.text = bid.pana
            // Game type 3 shows SP, 4 shows DP and any other value shows TP.
            holder.typeText.text = when (bid.gameType) {
                3 -> "SP"
                4 -> "DP"
                else -> "TP"
            }
            // The bid object itself is handed over, so removal goes by item, not by list position.
            holder.removeButton.setOnClickListener { onRemove(bid) }
        }

        override fun getItemCount() = panas.size
    }

    companion object {
        /**
         * Digit-to-pana lists are taken from the bulk single and double pana screens.
         */
        @JvmField val SINGLE_PANAS_BY_DIGIT: Map<Int, List<String>> = SinglePanaBulkActivity.panaGroups
        @JvmField val DOUBLE_PANAS_BY_DIGIT: Map<Int, List<String>> = DoublePanaBulkActivity.DOUBLE_PANAS
        /**
         * Keyed by the last digit of the pana's digit sum: 777 sums to 21, giving key 1. Since 3
         * and 10 share no factor, digits 0 to 9 fill all ten keys with one pana each.
         */
        @JvmField val TRIPLE_PANAS_BY_DIGIT: Map<Int, List<String>> =
            (0..9).associate { digit -> (digit * 3 % 10) to listOf("$digit$digit$digit") }
    }
}
