/*
 * Shows a half-sangam betting screen for one market. It reads game and timing details from the
 * launching intent, lets the user build a list of Open or Close bids, and keeps a bid summary and
 * the wallet balance beside that list. onCreate binds views, wires listeners and the list, then
 * closes the screen unless the open time is still ahead and parseable; otherwise it shows the Open
 * card. The activity and its BidsAdapter share one mutable bids list, so every add or delete must
 * be followed by an adapter refresh and updateSummary. walletBalance is filled asynchronously by
 * fetchBalance and caps the total of all bids.
 */
package com.evremex.xsi.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.coroutines.BaseLocalizedActivity
import app.coroutines.HalfSangamActionListener
import app.coroutines.WalletBalanceLink
import com.evremex.xsi.R
import com.evremex.xsi.network.RetrofitClient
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

class HalfSangamActivity : BaseLocalizedActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var tvGameName: TextView
    private lateinit var tvMarketName: TextView
    private lateinit var tvTimer: TextView
    private lateinit var tvDate: TextView
    
    private lateinit var sessionPillContainer: LinearLayout
    private lateinit var tvSessionPill: TextView
    
    private lateinit var cardOpenSession: LinearLayout
    private lateinit var etOpenDigit: EditText
    private lateinit var etClosePanna: EditText
    private lateinit var etOpenPoints: EditText
    private lateinit var btnAddOpenBid: Button
    
    private lateinit var cardCloseSession: LinearLayout
    lateinit var etOpenPanna: EditText
    lateinit var etCloseDigit: EditText
    lateinit var etClosePoints: EditText
    private lateinit var btnAddCloseBid: Button
    
    private lateinit var rvBids: RecyclerView
    private lateinit var tvEmptyBids: TextView
    private lateinit var tvTotalBids: TextView
    private lateinit var tvTotalPoints: TextView
    private lateinit var tvWalletBalance: TextView
    lateinit var btnSubmit: Button

    private var gameId = 0
    private var gameType = ""
    var gameName = ""
    private var openTime = ""
    private var closeTime = ""
    private var closeSessionOnly = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Whole units, truncated from the fetched balance. It stays 0 until fetchBalance succeeds, so
     * until then any bid with positive points fails the balance check in addBid.
     */
    @JvmField var walletBalance: Int = 0
    var gameTypeCode = 6
    
    /**
     * The same list instance is handed to BidsAdapter, so changes made here show in the
     * RecyclerView only after a notify call.
     */
    @JvmField val bids = mutableListOf<HalfSangamBid>()
    lateinit var bidsAdapter: BidsAdapter

    /**
     * For both sessions, digit holds the single-digit entry and panna holds the other entry. An
     * Open bid stores the open digit and the close panna. A Close bid stores the close digit and
     * the open panna.
     */
    data class HalfSangamBid(
        val session: String,
        val digit: String,
        val panna: String,
        val points: Int
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_half_sangam)

        gameId = intent.getIntExtra("game_id", DEFAULT_INT)
        gameType = intent.getStringExtra("game_type") ?: "Half Sangam"
        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameTypeCode = intent.getIntExtra("gtype", 6)
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        closeSessionOnly = intent.getBooleanExtra("close_session_only", false)

        initViews()
        WalletBalanceLink.attach(this)
        setupClickListeners()
        setupRecyclerView()

        /**
         * isSessionOpen also returns false when openTime is empty or unparseable, so such a launch
         * closes the screen with this toast.
         */
        if (!isSessionOpen("Open")) {
            Toast.makeText(this, "Half Sangam betting is closed. Open session has ended.", Toast.LENGTH_LONG).show()
            finish()
        } else {
            showSession("Open")
        }

        startCountdown()
        fetchBalance()
    }

    /**
     * A non-2xx response yields false with the HTTP status message. Otherwise the body is read as
     * a map, and a non-map body gives a null message.
     */
    fun parseSubmitResponse(response: Response<*>): Pair<Boolean, String?> {
        if (!response.isSuccessful) {
            return Pair(false, "Failed: ${response.message()}")
        }
        val body = response.body()
        // A missing "success" flag counts as success
        val success = ((body as? Map<*, *>)?.get("success") as? Boolean) ?: true
        val message = (body as? Map<*, *>)?.get("message") as? String
        return Pair(success, message)
    }

    private fun fetchBalance() {
        // With no stored mobile number no request is made, and walletBalance keeps its current
        // value.
        val mobile = getSharedPreferences("janta999_prefs", MODE_PRIVATE).getString("user_mobile", null) ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile.trim()))
                if (response.isSuccessful && response.body()?.success == true) {
                    // For example, "1,234.75" becomes 1234.75: the label shows ₹1234.75 and
                    // walletBalance becomes 1234. A missing balance or one that fails to parse
                    // falls back to 0.
                    val balanceStr = response.body()?.data?.balance?.replace(",", "") ?: "0.00"
                    val balanceDouble = balanceStr.toDoubleOrNull() ?: 0.00
                    // This is assigned on the IO thread. Only the TextView update is moved to the
                    // main thread.
                    walletBalance = balanceDouble.toInt()
                    withContext(Dispatchers.Main) {
                        tvWalletBalance.text = "₹${"%.2f".format(balanceDouble)}"
                    }
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    private fun initViews() {
        btnBack = findViewById(R.id.btnBack)
        tvGameName = findViewById(R.id.tvGameName)
        tvMarketName = findViewById(R.id.tvMarketName)
        tvTimer = findViewById(R.id.tvTimer)
        tvDate = findViewById(R.id.tvDate)
        
        sessionPillContainer = findViewById(R.id.sessionPillContainer)
        tvSessionPill = findViewById(R.id.tvSessionPill)
        
        cardOpenSession = findViewById(R.id.cardOpenSession)
        etOpenDigit = findViewById(R.id.etOpenDigit)
        etClosePanna = findViewById(R.id.etClosePanna)
        etOpenPoints = findViewById(R.id.etOpenPoints)
        btnAddOpenBid = findViewById(R.id.btnAddOpenBid)
        
        cardCloseSession = findViewById(R.id.cardCloseSession)
        etOpenPanna = findViewById(R.id.etOpenPanna)
        etCloseDigit = findViewById(R.id.etCloseDigit)
        etClosePoints = findViewById(R.id.etClosePoints)
        btnAddCloseBid = findViewById(R.id.btnAddCloseBid)
        
        rvBids = findViewById(R.id.rvBids)
        tvEmptyBids = findViewById(R.id.tvEmptyBids)
        tvTotalBids = findViewById(R.id.tvTotalBids)
        tvTotalPoints = findViewById(R.id.tvTotalPoints)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        btnSubmit = findViewById(R.id.btnSubmit)

        // Upper-cased in the device locale, so the result can differ by language, for example the
        // Turkish dotted I.
        tvGameName.text = gameType.uppercase(Locale.getDefault())
        tvMarketName.text = gameName
        
        val currentDate = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Date())
        tvDate.text = currentDate
    }

    private fun setupClickListeners() {
        btnBack.setOnClickListener { finish() }
        
        sessionPillContainer.setOnClickListener(HalfSangamActionListener(this, 0))

        btnAddOpenBid.setOnClickListener {
            // Both buttons pass the single-digit field and the panna field in their own order. For
            // Close the digit argument is the open panna, and addBid swaps the two back when it
            // builds the bid.
            addBid("Open", etOpenDigit.text.toString(), etClosePanna.text.toString(), etOpenPoints.text.toString())
        }

        btnAddCloseBid.setOnClickListener {
            addBid("Close", etOpenPanna.text.toString(), etCloseDigit.text.toString(), etClosePoints.text.toString())
        }

        btnSubmit.setOnClickListener(HalfSangamActionListener(this, 1))
    }

    private fun setupRecyclerView() {
        // The lambda refers to bidsAdapter before it is assigned. This works because the lambda
        // only runs on a later tap, by which time the assignment has finished.
        bidsAdapter = BidsAdapter(bids) { position ->
            bids.removeAt(position)
            // A full refresh rebinds every row to the shifted list.
            bidsAdapter.notifyDataSetChanged()
            updateSummary()
        }
        rvBids.layoutManager = LinearLayoutManager(this)
        rvBids.adapter = bidsAdapter
    }

    /**
     * Any value other than "Open" is treated as Close. The countdown is restarted on every switch.
     */
    fun showSession(session: String) {
        tvSessionPill.text = if (session == "Open") "OPEN" else "CLOSE"
        if (session == "Open") {
            cardOpenSession.visibility = View.VISIBLE
            cardCloseSession.visibility = View.GONE
        } else {
            cardOpenSession.visibility = View.GONE
            cardCloseSession.visibility = View.VISIBLE
        }
        startCountdown()
    }

    /**
     * Compares only the time of day. Upper-casing lets "3:30 pm" parse with the English AM/PM
     * pattern. Because dates are ignored, a target after midnight counts as passed: at 23:00 a
     * target of "1:00 AM" returns false.
     */
    fun isSessionOpen(session: String): Boolean {
        return try {
            val formatter = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
            val now = LocalTime.now()
            val targetTime = if (session == "Open") {
                LocalTime.parse(openTime.uppercase(Locale.ROOT), formatter)
            } else {
                LocalTime.parse(closeTime.uppercase(Locale.ROOT), formatter)
            }
            now.isBefore(targetTime)
        } catch (e: Exception) { 
            e.printStackTrace()
            false 
        }
    }

    /**
     * The countdown always targets openTime, whichever session card is shown. The existing timer
     * is cancelled first so that repeated calls never leave two timers running.
     */
    private fun startCountdown() {
        countDownTimer?.cancel()
        try {
            val formatter = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
            val now = LocalTime.now()
            val targetTime = LocalTime.parse(openTime.uppercase(Locale.ROOT), formatter)

            val diff = Duration.between(now, targetTime)
            // A target earlier today gives a negative duration, so the timer shows zeros and no
            // CountDownTimer is started.
            if (diff.isNegative) {
                tvTimer.text = "00:00:00"
                return
            }
            val millis = diff.toMillis()

            countDownTimer = object : CountDownTimer(millis, 1000) {
                override fun onTick(ms: Long) {
                    // Worked example: 5,400,000 ms gives h=1, m=(5,400,000 % 3,600,000)/60000=30
                    // and s=0, shown as "01:30:00".
                    val h = ms / 3600000
                    val m = (ms % 3600000) / 60000
                    val s = (ms % 60000) / 1000
                    tvTimer.text = String.format("%02d:%02d:%02d", h, m, s)
                }
                // On finishing, the timer closes the screen just as onCreate does when the open
                // time has passed.
                override fun onFinish() {
                    tvTimer.text = "00:00:00"
                    Toast.makeText(this@HalfSangamActivity, "Half Sangam betting is closed. Open session has ended.", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
            countDownTimer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
            tvTimer.text = "00:00:00"
        }
    }

    /**
     * Checks run in this order: points present, then the session's single digit (exactly one
     * character, 0 to 9), then a non-empty panna, then numeric points, then the balance. The first
     * failure shows a toast and adds nothing.
     */
    private fun addBid(session: String, digit: String, panna: String, pointsStr: String) {
        val isOpen = session == "Open"

        val d = digit.trim()
        val p = panna.trim()
        val pt = pointsStr.trim()

        when {
            pt.isEmpty() -> { Toast.makeText(this, "Enter Points", Toast.LENGTH_SHORT).show(); return }
        }

        if (isOpen) {
            if (!d.matches(Regex("^[0-9]$"))) {
                Toast.makeText(this, "Enter a valid Digit (0-9)", Toast.LENGTH_SHORT).show()
                return
            }
            if (p.isEmpty()) {
                Toast.makeText(this, "Invalid Close Panna", Toast.LENGTH_SHORT).show()
                return
            }
        } else {
            if (!p.matches(Regex("^[0-9]$"))) {
                Toast.makeText(this, "Enter a valid Close Digit (0-9)", Toast.LENGTH_SHORT).show()
                return
            }
            if (d.isEmpty()) {
                Toast.makeText(this, "Invalid Open Panna", Toast.LENGTH_SHORT).show()
                return
            }
        }

        // Non-integer or overflowing points text gets the same "Enter Points" toast as empty text.
        val points = pt.toIntOrNull() ?: run { Toast.makeText(this, "Enter Points", Toast.LENGTH_SHORT).show(); return }
        // The new bid is checked against the running total. With a balance of 100 and existing
        // bids of 60, a new 50 gives 110 and is refused, while 40 gives exactly 100 and is
        // accepted.
        val totalPoints = bids.sumOf { it.points } + points
        if (totalPoints > walletBalance) {
            Toast.makeText(this, "Insufficient balance", Toast.LENGTH_SHORT).show()
            return
        }

        // For Close the arguments are swapped back, so digit becomes the close digit and panna the
        // open panna, matching the field layout used for Open bids.
        bids.add(HalfSangamBid(session, if (isOpen) d else p, if (isOpen) p else d, points))
        bidsAdapter.notifyDataSetChanged()
        updateSummary()
        
        // Only the inputs of the session just used are cleared. The other card keeps its text.
        if (isOpen) {
            etOpenDigit.text.clear()
            etClosePanna.text.clear()
            etOpenPoints.text.clear()
        } else {
            etOpenPanna.text.clear()
            etCloseDigit.text.clear()
            etClosePoints.text.clear()
        }
    }

    /**
     * This recomputes everything from bids, so it works the same after an add, a delete or a
     * balance change. It must be called after each change to bids.
     */
    fun updateSummary() {
        tvTotalBids.text = bids.size.toString()
        val total = bids.sumOf { it.points }
        tvTotalPoints.text = total.toString()
        // The points total turns a different color once it exceeds walletBalance, which can happen
        // when the balance is reduced after bids were added.
        if (total > walletBalance) {
            tvTotalPoints.setTextColor(0xFFF44336.toInt())
        } else {
            tvTotalPoints.setTextColor(0xFF000000.toInt())
        }
        tvEmptyBids.visibility = if (bids.isEmpty()) View.VISIBLE else View.GONE
        rvBids.visibility = if (bids.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun placeOrder() {
        if (bids.isEmpty()) {
            Toast.makeText(this, "No bids added", Toast.LENGTH_SHORT).show()
            return
        }

        val totalPoints = bids.sumOf { it.points }
        if (totalPoints > walletBalance) {
            Toast.makeText(this, "Insufficient balance", Toast.LENGTH_SHORT).show()
            return
        }
    }

    /**
     * Cancelling the timer stops onFinish from showing a toast and calling finish on an activity
     * that is already destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    /**
     * Holds a reference to the activity's bids list rather than a copy. Deletion is passed to
     * onDelete so the activity can change the list and refresh the summary.
     */
    inner class BidsAdapter(
        private val bids: List<HalfSangamBid>,
        @JvmField val onDelete: (Int) -> Unit
    ) : RecyclerView.Adapter<BidsAdapter.BidViewHolder>() {

        inner class BidViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val sessionText: TextView = view.findViewById(R.id.tvSession)
            val digitText: TextView = view.findViewById(R.id.tvDigit)
            val pannaText: TextView = view.findViewById(R.id.tvPanna)
            val pointsText: TextView = view.findViewById(R.id.tvPoints)
            val deleteButton: ImageView = view.findViewById(R.id.ivDelete)
        }

        /**
         * Rows are inflated with attachToRoot false, because RecyclerView attaches them itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BidViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_half_sangam_bid, parent, false)
            return BidViewHolder(view)
        }

        /**
         * Binding sets a new click listener on every bind, so a recycled row never keeps a
         * listener from an earlier bid.
         */
        override fun onBindViewHolder(holder: BidViewHolder, position: Int) {
            val bid = bids[position]
            holder.sessionText.text = bid.session
            holder.digitText.text = bid.digit
            holder.pannaText.text = bid.panna
            holder.pointsText.text = bid.points.toString()
            // The row's current position is read at the tap; a tap before the rebind is ignored.
            holder.deleteButton.setOnClickListener {
                val current = holder.bindingAdapterPosition
                if (current != RecyclerView.NO_POSITION) onDelete(current)
            }
        }

        override fun getItemCount() = bids.size
    }

    companion object {
        private const val DEFAULT_INT = 0
    }
}
