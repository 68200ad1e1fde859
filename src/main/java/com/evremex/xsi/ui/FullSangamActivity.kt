/*
 * Lets a user collect Full Sangam bids, each an open panna, a close panna and a point amount, and
 * shows their count and point total against the wallet balance. onCreate reads the market from the
 * intent, binds views and validates each entry in the add handler. It closes the screen unless the
 * current time is still before the open time. The bids list is one shared instance: the activity
 * adds and removes entries, and BidsAdapter only reads it. fetchBalance sets pointsLimit in the
 * background, and updateTotals compares the total against it; the submit click goes to
 * ViewClickHandler with code 6.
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
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.coroutines.BaseLocalizedActivity
import app.coroutines.OpenSessionTimer
import app.coroutines.WalletBalanceLink
import app.clicks.ViewClickHandler
import com.evremex.xsi.R
import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

class FullSangamActivity : BaseLocalizedActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var tvGameName: TextView
    private lateinit var tvMarketName: TextView
    lateinit var tvTimer: TextView
    private lateinit var tvDate: TextView
    private lateinit var etOpenPanna: EditText
    private lateinit var etClosePanna: EditText
    private lateinit var etPoints: EditText
    private lateinit var btnAdd: Button
    private lateinit var rvBids: RecyclerView
    private lateinit var tvEmptyBids: TextView
    private lateinit var tvTotalBids: TextView
    private lateinit var tvTotalPoints: TextView
    private lateinit var tvWalletBalance: TextView
    lateinit var btnSubmit: Button

    private var gameType = ""
    var gameName = ""
    private var openTime = ""
    private var timer: CountDownTimer? = null
    // Wallet balance; totals above it are shown in red
    @JvmField var pointsLimit = 0
    var gameTypeCode = 7

    /**
     * The adapter is given this same list, so a change here must be followed by a notify call
     * before the rows update.
     */
    @JvmField val bids = ArrayList<FullSangamBid>()
    lateinit var bidsAdapter: BidsAdapter

    data class FullSangamBid(
        val openPanna: String,
        val closePanna: String,
        val points: Int
    ) {
        override fun toString(): String {
            return "FullSangamBid(openPanna=$openPanna, closePanna=$closePanna, points=$points)"
        }
    }

    companion object {
        /**
         * A non-2xx response gives (false, "Failed: " plus the HTTP message). Otherwise the body
         * is read as a map, and a missing or non-Boolean "success" counts as true. A body that is
         * not a Map therefore yields (true, null).
         */
        fun parseResponse(activity: FullSangamActivity, response: Response<*>): Pair<Boolean, String?> {
            if (!response.isSuccessful) {
                return Pair(false, "Failed: ${response.message()}")
            }
            val map = response.body() as? Map<*, *>
            val success = map?.get("success") as? Boolean ?: true
            val message = map?.get("message") as? String
            return Pair(success, message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_sangam)

        intent.getIntExtra("game_id", 0)
        gameType = intent.getStringExtra("game_type") ?: "Full Sangam"
        gameName = intent.getStringExtra("game_name") ?: "Market"
        // Falls back to 7, the same as the field's initial value.
        gameTypeCode = intent.getIntExtra("gtype", 7)
        openTime = intent.getStringExtra("open_time") ?: ""
        intent.getStringExtra("close_time")

        btnBack = findViewById(R.id.btnBack)
        tvGameName = findViewById(R.id.tvGameName)
        tvMarketName = findViewById(R.id.tvMarketName)
        tvTimer = findViewById(R.id.tvTimer)
        tvDate = findViewById(R.id.tvDate)
        etOpenPanna = findViewById(R.id.etOpenPanna)
        etClosePanna = findViewById(R.id.etClosePanna)
        etPoints = findViewById(R.id.etPoints)
        btnAdd = findViewById(R.id.btnAdd)
        rvBids = findViewById(R.id.rvBids)
        tvEmptyBids = findViewById(R.id.tvEmptyBids)
        tvTotalBids = findViewById(R.id.tvTotalBids)
        tvTotalPoints = findViewById(R.id.tvTotalPoints)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        btnSubmit = findViewById(R.id.btnSubmit)

        tvGameName.text = gameType.uppercase(Locale.getDefault())
        tvMarketName.text = gameName

        val dateFormat = java.text.SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        tvDate.text = dateFormat.format(java.util.Date())

        WalletBalanceLink.attach(this)

        btnBack.setOnClickListener { finish() }

        // Removal uses notifyItemRemoved rather than a full refresh, so later rows shift up by one
        // and their positions change. updateTotals then recounts.
        bidsAdapter = BidsAdapter(bids) { position: Int ->
            bids.removeAt(position)
            bidsAdapter.notifyItemRemoved(position)
            updateTotals()
        }
        rvBids.layoutManager = LinearLayoutManager(this)
        rvBids.adapter = bidsAdapter

        btnAdd.setOnClickListener {
            val openValue = etOpenPanna.text.toString().trim()
            val closeValue = etClosePanna.text.toString().trim()
            val pointsValue = etPoints.text.toString().trim()
            // Both pannas must be exactly three characters after trimming. Points must be at least
            // 10, and text that does not parse becomes 0 and is rejected, so "abc" becomes 0 and
            // shows the minimum message.
            if (openValue.length != 3 || closeValue.length != 3) {
                Toast.makeText(this, "Panna must be 3 digits", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (pointsValue.isEmpty()) {
                Toast.makeText(this, "Enter points", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val points = pointsValue.toIntOrNull() ?: 0
            if (points < 10) {
                Toast.makeText(this, "Min bid points: 10", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            bids.add(FullSangamBid(openValue, closeValue, points))
            // A full refresh rebinds every row, which is enough for an append at the end.
            bidsAdapter.notifyDataSetChanged()
            etOpenPanna.text.clear()
            etClosePanna.text.clear()
            etPoints.text.clear()
            updateTotals()
        }

        btnSubmit.setOnClickListener(ViewClickHandler(6, this))

        // finish() only asks for the activity to close. The rest of onCreate still runs, so the
        // timer may start and is then cancelled in onDestroy.
        if (!isOpenSessionActive()) {
            Toast.makeText(this, "Full Sangam requires Open session. Market is closed for Full Sangam.", Toast.LENGTH_LONG).show()
            finish()
        }

        timer?.cancel()
        try {
            // The open time is uppercased so "9:30 am" matches the English "a" marker.
            // Duration.between(now, open) at 9:00 with open at 9:30 gives 1,800,000 ms. If the
            // open time is already past, including after midnight (now 23:50, open 0:15), the
            // duration is negative and the timer shows zeros in red.
            val timeFormat = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
            val openTimeParsed = LocalTime.parse(openTime.uppercase(), timeFormat)
            val nowLocal = LocalTime.now()
            val duration = Duration.between(nowLocal, openTimeParsed)
            if (duration.isNegative) {
                tvTimer.text = "00:00:00"
                tvTimer.setTextColor(0xFFF44336.toInt())
            } else {
                val millis = duration.toMillis()
                timer = OpenSessionTimer(millis, this).start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A parse failure shows zeros in the default colour, not in red.
            tvTimer.text = "00:00:00"
        }

        fetchBalance()
    }

    private fun fetchBalance() {
        val prefs = getSharedPreferences("janta999_prefs", MODE_PRIVATE)
        // With no stored mobile, no request is made, and pointsLimit stays 0 and the label keeps
        // its layout text.
        val mobile = prefs.getString("user_mobile", null) ?: return
        val cleanMobile = mobile.trim()

        // This scope is not tied to the activity, so the request can finish after the screen has
        // closed. pointsLimit is written from the IO thread, and only the label update moves to
        // Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to cleanMobile))
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.success) {
                        // Commas are stripped before parsing: "1,250.50" becomes 1250.5, so
                        // pointsLimit is 1250 (truncated) and the label reads ₹1250.50. Text that
                        // cannot be parsed counts as 0.0.
                        val balance = body.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                        pointsLimit = balance.toInt()
                        withContext(Dispatchers.Main) {
                            tvWalletBalance.text = "₹${String.format("%.2f", balance)}"
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun updateTotals() {
        tvTotalBids.text = bids.size.toString()
        val total = bids.sumOf { it.points }
        tvTotalPoints.text = total.toString()
        // With bids of 100 and 50 and pointsLimit 120, the total of 150 turns red. Before the
        // balance arrives the limit is 0, so any nonempty total shows red.
        tvTotalPoints.setTextColor(if (total > pointsLimit) 0xFFF44336.toInt() else 0xFF000000.toInt())
        // The empty-state text and the list are mutually exclusive and are swapped on every
        // recount.
        tvEmptyBids.visibility = if (bids.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        rvBids.visibility = if (bids.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it does not keep ticking against a destroyed screen.
        timer?.cancel()
    }

    /**
     * True only when the current time is strictly before today's open time, so equal times count
     * as closed. An unparsable or empty open time gives false, which makes onCreate close the
     * screen.
     */
    fun isOpenSessionActive(): Boolean {
        return try {
            val timeFormat = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
            val openTimeParsed = LocalTime.parse(openTime.uppercase(), timeFormat)
            val nowLocal = LocalTime.now()
            nowLocal.isBefore(openTimeParsed)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * An inner adapter that only reads the list it is given and sends deletions back through
     * onDeleteListener, leaving the actual removal to the activity.
     */
    inner class BidsAdapter(
        private val bids: List<FullSangamBid>,
        @JvmField val onDeleteListener: (Int) -> Unit
    ) : RecyclerView.Adapter<BidsAdapter.BidViewHolder>() {

        /**
         * Looks up the row's views once per holder, so rebinding only sets their text.
         */
        inner class BidViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val openPannaText: TextView = itemView.findViewById(R.id.tvOpenPanna)
            val closePannaText: TextView = itemView.findViewById(R.id.tvClosePanna)
            val pointsText: TextView = itemView.findViewById(R.id.tvPoints)
            val deleteButton: ImageView = itemView.findViewById(R.id.ivDelete)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BidViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself. The parent is
            // still passed so the row's layout params are applied.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_full_sangam_bid, parent, false)
            return BidViewHolder(view)
        }

        override fun onBindViewHolder(holder: BidViewHolder, position: Int) {
            val bid = bids[position]
            holder.openPannaText.text = bid.openPanna
            holder.closePannaText.text = bid.closePanna
            holder.pointsText.text = bid.points.toString()
            // The row's current position is read at the tap, since earlier removals shift it.
            holder.deleteButton.setOnClickListener {
                val current = holder.bindingAdapterPosition
                // NO_POSITION is returned while a row is being removed or is not bound, and such
                // taps are ignored.
                if (current != RecyclerView.NO_POSITION) onDeleteListener(current)
            }
        }

        override fun getItemCount(): Int = bids.size
    }
}
