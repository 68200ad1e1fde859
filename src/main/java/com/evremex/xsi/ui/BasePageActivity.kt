/*
 * Provides the shared screen frame that page activities extend. onCreate inflates one template,
 * binds its views, fills the drawer header from stored user data, wires the toolbar, drawer and
 * bottom bar, and starts background fetches for settings and contact info. The abstract and open
 * getters are read inside this onCreate, so they run before any code a subclass puts after
 * super.onCreate. Drawer and bottom-bar taps both go through navigateTo, which either fires an
 * external intent or calls navigateToActivity, and that finishes the current screen. The balance
 * refreshes on every resume and pull-to-refresh, and showTransactions switches between the empty
 * state and a TransactionAdapter.
 */
package com.evremex.xsi.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.navigation.NavigationView
import com.evremex.xsi.R
import com.evremex.xsi.network.RetrofitClient
import com.evremex.xsi.network.Transaction

import app.coroutines.BaseLocalizedActivity
import app.coroutines.fetchNotificationCount
import app.coroutines.fetchSettings
import app.coroutines.WalletBalanceLink

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Locale

/**
 * Shared base activity for the page screens.
 * Handles: Toolbar, Drawer, Bottom Nav, Refresh, Transactions list.
 */
abstract class BasePageActivity : BaseLocalizedActivity() {

    // ── Config (override in subclasses) ──
    abstract fun getTitleText(): String
    abstract fun getSubtitle(): String
    abstract fun getBottomNavId(): Int
    abstract fun getDrawerNavId(): Int
    /**
     * Defaults chain to getSelectedBottomItemId and then to getBottomNavId. Returning null skips
     * the bottom-bar preselection in onCreate.
     */
    open fun getInitialBottomItemId(): Int? = getSelectedBottomItemId()
    open fun getSelectedBottomItemId(): Int? = getBottomNavId()
    /**
     * These resource ids are read only by showEmptyState, so overriding them changes the
     * empty-state texts.
     */
    open fun getEmptyTitleRes(): Int = R.string.empty_state_title_default
    open fun getEmptySubtitleRes(): Int = R.string.empty_state_subtitle_default

    // ── UI Components ──
    lateinit var drawerLayout: DrawerLayout
    lateinit var navigationView: NavigationView
    lateinit var bottomNavigation: BubbleBottomBar
    fun getBottomBar(): BubbleBottomBar = bottomNavigation
    lateinit var toolbar: Toolbar
    lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var tvTitle: TextView
    lateinit var tvSubtitle: TextView
    lateinit var tvWalletBalance: TextView
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var rvTransactions: RecyclerView
    val transactionsRecycler: RecyclerView get() = rvTransactions
    lateinit var emptyStateContainer: View
    lateinit var tvEmptyStateTitle: TextView
    lateinit var tvEmptyStateSubtitle: TextView
    @JvmField var contentContainer: ViewGroup? = null

    /**
     * Nullable because they come from the drawer header. Every write to them goes through safe
     * calls.
     */
    var headerNameView: TextView? = null
    var headerMobileView: TextView? = null
    var headerInitialsView: TextView? = null

    lateinit var notificationContainer: View
    lateinit var tvNotificationBadge: TextView

    // Link shared from the drawer's share item
    var downloadLink: String = ""

    // ── WhatsApp Contact ──
    var whatsappNumber: String = ""

    // ── Lifecycle ──

    override fun onBackPressed() {
        // An open drawer takes priority, so back only closes it. Otherwise, a "from_home" extra or
        // any screen whose drawer id is not nav_funds goes to Home. A nav_funds screen that is
        // WalletActivity itself also goes to Home, and any other nav_funds screen goes to Wallet.
        // When the target is the current class, navigateToActivity returns early, so back then
        // does nothing.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers()
        } else {
            val fromHome = intent.getBooleanExtra("from_home", false)
            when {
                fromHome -> navigateToActivity(HomeActivity::class.java)
                getDrawerNavId() != R.id.nav_funds -> navigateToActivity(HomeActivity::class.java)
                this::class.java == WalletActivity::class.java -> navigateToActivity(HomeActivity::class.java)
                else -> navigateToActivity(WalletActivity::class.java)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every view looked up below comes from this single template, so all subclasses share
        // these ids.
        setContentView(R.layout.activity_page_template)

        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            fetchSettings()
        }

        // Starts the contact retry chain at attempt 0. Until it succeeds, whatsappNumber stays
        // blank and chat taps only show a toast.
        fetchContactInfo(INITIAL_RETRY_INDEX)

        drawerLayout = findViewById(R.id.drawerLayout)
        navigationView = findViewById(R.id.navigationView)
        bottomNavigation = findViewById(R.id.bottomNavigation)
        // Items are set before the item listener and the preselection further down.
        bottomNavigation.setItems(BottomNavItems.createNavItems())

        toolbar = findViewById(R.id.toolbar)
        tvTitle = findViewById(R.id.tvTitle)
        tvSubtitle = findViewById(R.id.tvSubtitle)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        rvTransactions = findViewById(R.id.rvTransactions)
        emptyStateContainer = findViewById(R.id.emptyStateContainer)
        tvEmptyStateTitle = findViewById(R.id.tvEmptyStateTitle)
        tvEmptyStateSubtitle = findViewById(R.id.tvEmptyStateSubtitle)
        contentContainer = findViewById(R.id.contentContainer)
        // The layout manager is set once here, while showTransactions replaces the adapter on each
        // call.
        rvTransactions.layoutManager = LinearLayoutManager(this)

        notificationContainer = findViewById(R.id.notificationContainer)
        tvNotificationBadge = findViewById(R.id.tvNotificationBadge)
        notificationContainer.setOnClickListener { navigateToActivity(NotificationsActivity::class.java) }

        val headerView = navigationView.getHeaderView(0)
        headerNameView = headerView.findViewById(R.id.headerName)
        headerMobileView = headerView.findViewById(R.id.headerMobile)
        headerInitialsView = headerView.findViewById(R.id.headerInitials)

        val prefs = getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE)
        val userName = prefs.getString("user_name", null) ?: "User"
        headerNameView?.text = userName
        headerMobileView?.text = prefs.getString("user_mobile", null) ?: ""
        // Initials example: "abc" gives "A". A missing name falls back to "User" and gives "U". An
        // empty stored name has no first character, so it also gives "U".
        headerInitialsView?.text = userName.firstOrNull()?.toString()?.uppercase() ?: "U"

        WalletBalanceLink.attach(this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val toolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        // Clears any shader on the title paint so the solid color set below is what gets drawn.
        toolbarTitle.paint.shader = null
        toolbarTitle.text = getTitleText()
        toolbarTitle.setTextColor(getColor(R.color.theme_toolbar_content))
        toolbarTitle.textSize = 17f
        toolbarTitle.setTypeface(null, Typeface.BOLD)

        // Both the open and close accessibility strings use app_name.
        drawerToggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            R.string.app_name, R.string.app_name
        )
        drawerLayout.addDrawerListener(drawerToggle)
        drawerToggle.syncState()

        val tintColor = getColor(R.color.theme_toolbar_content)
        // Repaints the drawer arrow only when its color differs from the toolbar content color.
        if (tintColor != drawerToggle.drawerArrowDrawable.paint.color) {
            drawerToggle.drawerArrowDrawable.paint.color = tintColor
            drawerToggle.drawerArrowDrawable.invalidateSelf()
        }

        // navigateTo may already have finished the activity before the drawer closes. Returning
        // true marks the tapped item as selected.
        navigationView.setNavigationItemSelectedListener { item ->
            navigateTo(item.itemId)
            drawerLayout.closeDrawers()
            true
        }

        // Bottom-bar taps share the same id switch as the drawer, so bottom and drawer ids must
        // not collide in navigateTo.
        bottomNavigation.setOnItemSelectedListener { itemId ->
            navigateTo(itemId)
            false
        }

        swipeRefresh.setOnRefreshListener { refreshData() }

        // A value of -1 means the screen has no drawer entry. Ids missing from the menu are also
        // skipped.
        if (getDrawerNavId() != -1 && navigationView.menu.findItem(getDrawerNavId()) != null) {
            navigationView.setCheckedItem(getDrawerNavId())
        }

        getInitialBottomItemId()?.let { bottomNavigation.selectedItemId = it }

        tvTitle.text = getTitleText()
        tvSubtitle.text = getSubtitle()

        bottomNavigation.animateItemsIn()
    }

    /**
     * Runs on every return to the screen, so balance and notification count refresh after visiting
     * other pages.
     */
    override fun onResume() {
        super.onResume()
        refreshBalance()
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            fetchNotificationCount()
        }
    }

    /**
     * The spinner stops right away, not when the balance arrives, because refreshBalance only
     * launches a coroutine. Subclasses override this to reload their own data.
     */
    open fun refreshData() {
        refreshBalance()
        swipeRefresh.isRefreshing = false
    }

    /**
     * Branches that end in return handle things themselves: external intents, logout or WhatsApp.
     * Unknown ids do nothing. Only branches that yield a class reach navigateToActivity.
     */
    fun navigateTo(itemId: Int) {
        val targetClass = when (itemId) {
            R.id.bottom_home -> HomeActivity::class.java
            R.id.bottom_winning -> WinningActivity::class.java
            R.id.bottom_passbook -> PassbookActivity::class.java
            R.id.bottom_wallet -> WalletActivity::class.java
            R.id.bottom_chat -> { openWhatsAppSupport(); return }
            R.id.nav_funds -> WalletActivity::class.java
            R.id.nav_passbook -> PassbookActivity::class.java
            R.id.nav_change_mpin -> ChangePasswordActivity::class.java
            R.id.nav_language -> LanguageSelectActivity::class.java
            R.id.nav_charts -> ChartsListActivity::class.java
            R.id.nav_game_rate -> GameRatesActivity::class.java
            R.id.nav_notice -> NoticeBoardActivity::class.java
            R.id.nav_notification -> NotificationsActivity::class.java
            R.id.nav_logout -> { logout(); return }
            R.id.nav_settings -> ProfileActivity::class.java
            R.id.nav_share -> {
                val rawLink = downloadLink
                // Nothing is shared while downloadLink is blank; the user only gets a toast.
                if (rawLink.isBlank()) { showToast("Share link not available"); return }
                try {
                    // A chooser wraps the send intent. Any exception from startActivity, such as
                    // having no matching app, becomes a toast.
                    startActivity(Intent.createChooser(
                        Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, "Luckyplay - Play & Win!")
                            putExtra(Intent.EXTRA_TEXT, "Hey! Join Luckyplay and start winning today! Download now: $rawLink")
                        }, "Share via"
                    ))
                } catch (_: Exception) { showToast("Could not share") }
                return
            }
            R.id.nav_videos -> {
                var rawUrl = getSharedPreferences("app_settings_prefs", MODE_PRIVATE)
                    .getString("website", "")?.trim() ?: ""
                if (rawUrl.isNotEmpty() && !rawUrl.startsWith("http")) rawUrl = "https://$rawUrl"
                // An empty or missing setting falls back to a fixed video site.
                if (rawUrl.isEmpty()) rawUrl = "https://www.youtube.com"
                try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(rawUrl))) }
                catch (_: Exception) { showToast("Could not open videos") }
                return
            }
            R.id.nav_how_to_play, R.id.nav_users_idea, R.id.nav_whatsapp_group -> {
                openWhatsAppSupport(); return
            }
            else -> return
        }
        navigateToActivity(targetClass)
    }

    fun openWhatsAppSupport() {
        if (whatsappNumber.isBlank()) { showToast("WhatsApp support not available"); return }
        try {
            // Strips everything except digits, e.g. "+12 34-56" becomes "123456".
            val cleanNumber = whatsappNumber.replace("[^0-9]".toRegex(), "")
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://wa.me/$cleanNumber?text=Hello, I need help with the app")))
        } catch (_: Exception) { showToast("Could not open WhatsApp") }
    }

    /**
     * Clearing the whole prefs file also removes user_mobile, so a later refreshBalance would
     * return early. The clear-task flags leave LoginActivity as the only screen, so back cannot
     * return here.
     */
    fun logout() {
        val prefs = getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE)
        prefs.edit().clear().apply()
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    fun navigateToActivity(targetClass: Class<*>) {
        // Navigating to the current class is a no-op. Otherwise the current screen finishes, so
        // page screens replace each other instead of stacking.
        if (this::class.java == targetClass) return
        startActivity(Intent(this, targetClass))
        finish()
    }

    // Refresh user balance from API
    fun refreshBalance() {
        val prefs = getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE)
        // Without a stored mobile no request is made and the balance text is left as is.
        val mobile = prefs.getString("user_mobile", null) ?: return
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
                // Switches to Main before touching views. Unsuccessful responses leave the old
                // balance, and exceptions are swallowed.
                withContext(kotlinx.coroutines.Dispatchers.Main) {
                    if (response.isSuccessful && response.body()?.success == true) {
                        showBalance(response.body()?.data?.balance)
                    }
                }
            } catch (_: Exception) { }
        }
    }

    fun showBalance(balance: String?) {
        val cleaned = balance?.replace(",", "")?.trim()?.let { if (it.isEmpty()) "0" else it } ?: "0"
        val formatted = try {
            // Locale.US fixes the grouping and decimal separators regardless of the device locale.
            String.format(Locale.US, "\u20B9%,.2f", cleaned.toDouble())
        } catch (_: Exception) { "\u20B9$cleaned" }
        tvWalletBalance.text = formatted
    }

    /**
     * Sets texts only; showTransactions handles visibility.
     */
    fun showEmptyState() {
        tvEmptyStateTitle.setText(getEmptyTitleRes())
        tvEmptyStateSubtitle.setText(getEmptySubtitleRes())
    }

    /**
     * retryCount 0 is the first attempt. Retries happen while the count is below 3, so there are
     * at most 4 attempts, each 1.5 s after a failure. A retry is called from Main and launches a
     * fresh coroutine. A successful reply with null data leaves the number unchanged, and a null
     * whatsapp field sets it to "", with no further retry.
     */
    fun fetchContactInfo(retryCount: Int) {
        val maxRetries = 3
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getContact(emptyMap())
                if (response.isSuccessful && response.body()?.success == true) {
                    withContext(Dispatchers.Main) {
                        response.body()?.data?.let { whatsappNumber = it.whatsapp ?: "" }
                    }
                } else if (retryCount < maxRetries) {
                    delay(1500L)
                    withContext(Dispatchers.Main) { fetchContactInfo(retryCount + 1) }
                }
            } catch (_: Exception) {
                if (retryCount < maxRetries) {
                    delay(1500L)
                    withContext(Dispatchers.Main) { fetchContactInfo(retryCount + 1) }
                }
            }
        }
    }

    fun showTransactions(transactions: List<Transaction>) {
        if (transactions.isEmpty()) {
            showEmptyState()
            emptyStateContainer.visibility = View.VISIBLE
            rvTransactions.visibility = View.GONE
        } else {
            emptyStateContainer.visibility = View.GONE
            rvTransactions.visibility = View.VISIBLE
            // Each call installs a new adapter rather than updating the existing one.
            rvTransactions.adapter = TransactionAdapter(transactions)
        }
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    // ── Inner Adapters ──

    inner class TransactionAdapter(private val transactions: List<Transaction>) :
        RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>() {

        inner class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = view.findViewById(R.id.tvTxnTitle)
            val subtitleView: TextView = view.findViewById(R.id.tvTxnSubtitle)
            val dateView: TextView = view.findViewById(R.id.tvTxnDate)
            val amountView: TextView = view.findViewById(R.id.tvTxnAmount)
            val statusView: TextView = view.findViewById(R.id.tvTxnStatus)
            val iconView: ImageView = view.findViewById(R.id.ivTxnIcon)
            /**
             * The background is applied to the icon's parent, so item_transaction must give the
             * icon a parent View for this cast.
             */
            val itemContainer: View = iconView.parent as View
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_transaction, parent, false)
            return TransactionViewHolder(view)
        }

        override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
            val txn = transactions[position]
            val typeRaw = txn.type?.lowercase() ?: ""
            val modeRaw = txn.mode?.lowercase() ?: ""
            val statusRaw = txn.status?.trim()?.lowercase() ?: ""
            val amountStr = txn.amount ?: "0"

            // A row is a credit if the type contains "received" or "deposit", or the mode contains
            // "deposit" or "winning". Every other row, including "paid" or unknown types, shows a
            // minus amount.
            val isCredit = typeRaw.contains("received") || typeRaw.contains("deposit") ||
                    modeRaw.contains("deposit") || modeRaw.contains("winning")
            val isDebit = modeRaw.contains("withdraw")

            // Mode is checked before type: mode "winning" with type "paid" gives "Winning". The
            // fallback capitalizes the raw type ("bonus" becomes "Bonus"), and a null type gives
            // "Transaction".
            val title = when {
                modeRaw.contains("deposit") -> "Deposit"
                modeRaw.contains("withdraw") -> "Withdrawal"
                modeRaw.contains("winning") -> "Winning"
                typeRaw.contains("received") -> "Received"
                typeRaw.contains("paid") -> "Paid"
                else -> txn.type?.replaceFirstChar { it.uppercase() } ?: "Transaction"
            }
            holder.titleView.text = title

            val rawRemark = txn.remark ?: ""
            // Remarks longer than 40 characters are cut to 40 plus "...". An empty remark shows a
            // default label.
            holder.subtitleView.text = when {
                rawRemark.length > 40 -> rawRemark.take(40) + "..."
                rawRemark.isEmpty() -> "Fund transaction"
                else -> rawRemark
            }

            val date = txn.date ?: ""
            val time = txn.time ?: ""
            // Expects year-month-day: "Y-03-05" with "14:07" gives "Mar 5, Y • 2:07 PM". Inputs
            // without exactly three dash parts, or with non-numeric day or hour, show the raw
            // "date • time".
            val displayDate = try {
                val parts = date.split("-")
                if (parts.size == 3) {
                    val monthNames = arrayOf("Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec")
                    val monthIdx = parts[1].toInt() - 1
                    // A numeric month outside 1..12 keeps the raw month text instead of a name.
                    val monthStr = if (monthIdx in 0..11) monthNames[monthIdx] else parts[1]
                    val day = parts[2].toInt()
                    val yearStr = parts[0]
                    val timeParts = time.split(":")
                    val displayTime = if (timeParts.size >= 2) {
                        var h = timeParts[0].toInt()
                        val m = timeParts[1]
                        val ap = if (h >= 12) "PM" else "AM"
                        // 0 becomes 12 AM, 12 stays 12 PM and 13 becomes 1 PM. Minutes pass
                        // through unchanged.
                        if (h > 12) h -= 12 else if (h == 0) h = 12
                        "$h:$m $ap"
                    } else time
                    "$monthStr $day, $yearStr \u2022 $displayTime"
                } else "$date \u2022 $time"
            } catch (_: Exception) { "$date \u2022 $time" }
            holder.dateView.text = displayDate

            // The amount text is shown as given, only prefixed with a sign and the rupee symbol.
            if (isCredit) {
                holder.amountView.text = "+\u20B9$amountStr"
                holder.amountView.setTextColor(Color.parseColor("#10B981"))
                holder.itemContainer.setBackgroundResource(R.drawable.txn_icon_bg_green)
                holder.iconView.setImageResource(R.drawable.ic_depo)
            } else {
                holder.amountView.text = "-\u20B9$amountStr"
                holder.amountView.setTextColor(Color.parseColor("#EF4444"))
                holder.itemContainer.setBackgroundResource(R.drawable.txn_icon_bg_red)
                holder.iconView.setImageResource(R.drawable.ic_withdrawicon)
            }

            // This runs after the credit block and overwrites the container background, so status,
            // not credit, decides the final background. Any status other than success or pending,
            // including an empty one, shows "Rejected".
            when (statusRaw) {
                "success" -> {
                    holder.statusView.text = "Success"
                    holder.statusView.setBackgroundResource(R.drawable.status_badge_success)
                    holder.itemContainer.setBackgroundResource(R.drawable.txn_icon_bg_green)
                }
                "pending" -> {
                    holder.statusView.text = "Pending"
                    holder.statusView.setBackgroundResource(R.drawable.status_badge_pending)
                    holder.itemContainer.setBackgroundResource(R.drawable.txn_icon_bg_orange)
                }
                else -> {
                    holder.statusView.text = "Rejected"
                    holder.statusView.setBackgroundResource(R.drawable.status_badge_failed)
                    holder.itemContainer.setBackgroundResource(R.drawable.txn_icon_bg_red)
                }
            }
        }

        override fun getItemCount(): Int = transactions.size
    }

    /**
     * List order sets the bar order, with Home in the middle slot.
     */
    object BottomNavItems {
        fun createNavItems(): List<BubbleBottomBar.NavItem> = listOf(
            BubbleBottomBar.NavItem(R.id.bottom_winning, R.drawable.ic_bids, "My Bids"),
            BubbleBottomBar.NavItem(R.id.bottom_passbook, R.drawable.ic_passbook, "Passbook"),
            BubbleBottomBar.NavItem(R.id.bottom_home, R.drawable.ic_home, "Home"),
            BubbleBottomBar.NavItem(R.id.bottom_wallet, R.drawable.ic_wallet, "Funds"),
            BubbleBottomBar.NavItem(R.id.bottom_chat, R.drawable.ic_chat, "Chat")
        )
    }

    companion object {
        /**
         * Passed to fetchContactInfo as the first attempt number in onCreate.
         */
        const val INITIAL_RETRY_INDEX = 0
    }
}
