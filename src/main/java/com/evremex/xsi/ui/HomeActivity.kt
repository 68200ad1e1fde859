/*
 * Builds the home screen: it binds views looked up by resource name, fills the drawer header and
 * welcome text from PrefManager, and starts background loads for wallet, contact info, settings,
 * games, results and the notification count. Each of fetchContactInfo and fetchGamesFromApi runs
 * on Dispatchers.IO, writes UI state on Main, and retries by waiting 1.5 s and calling its load
 * method again with a higher attempt number. GamesAdapter shows six shimmer rows until setGames
 * replaces them with game cards, whose results come from game.result or, field by field, from the
 * shared results map. Withdrawal outcomes arrive as intent extras or as a broadcast received
 * between onResume and onPause, and each one opens an animated dialog built in code.
 */
package com.evremex.xsi.ui

import android.view.View
import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.evremex.xsi.R
import com.evremex.xsi.network.Game
import com.evremex.xsi.network.ResultItem
import app.coroutines.ActionClickListener
import app.coroutines.BaseLocalizedActivity
import common.GameClickListener
import common.GameResultMapper
import app.coroutines.HomeAvatarAnimatorEndListener
import app.coroutines.HomeBottomNavAction
import app.coroutines.HomeNavigationListener
import common.HomeShortcutListener
import app.coroutines.HomeWithdrawListener
import app.coroutines.SessionState
import app.coroutines.WalletBalanceLink
import effects.HeadingLogoRunnable
import formatting.joinDigits
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import navigation.NavigationItemHandler
import refresh.HomeRefreshListener
import app.utils.PrefManager

/**
 * Most views are looked up with resources.getIdentifier, so renaming a layout or id breaks the
 * lookup at runtime rather than at compile time.
 */
class HomeActivity : BaseLocalizedActivity() {

    lateinit var drawerLayout: DrawerLayout
    lateinit var navigationView: NavigationView
    lateinit var bottomNavigation: BubbleBottomBar
    lateinit var toolbar: Toolbar
    lateinit var tvWelcome: TextView
    lateinit var tvMobile: TextView
    lateinit var tvWalletBalance: TextView
    lateinit var btnAddMoney: View
    lateinit var btnWithdraw: View
    lateinit var btnWhatsapp: View
    var btnTelegram: View? = null
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var rvGames: RecyclerView
    lateinit var prefManager: PrefManager
    lateinit var gamesAdapter: GamesAdapter
    lateinit var notificationContainer: View
    lateinit var tvNotificationBadge: TextView
    /**
     * Keyed by GameResultMapper.marketKey(gameName); onBindViewHolder reads it only for result
     * fields that game.result leaves null.
     */
    val results    = mutableMapOf<String, ResultItem>()
    /**
     * Sent as the market_type query value in fetchGamesFromApi.
     */
    val marketType = "Market"
    /**
     * Filled by fetchContactInfo on the main thread; while blank, openWhatsApp shows a toast
     * instead of opening a link.
     */
    var whatsappNumber = ""
    @JvmField var telegramUsername = ""
    var shareLink = ""
    var pendingAmount = ""
    var pendingStatus = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getIdentifier returns 0 when no layout has this name, so a renamed layout fails here at
        // runtime.
        setContentView(resources.getIdentifier("activity_home", "layout", packageName))

        prefManager  = PrefManager(this)
        drawerLayout = findViewById(resources.getIdentifier("drawerLayout", "id", packageName))
        navigationView = findViewById(resources.getIdentifier("navigationView", "id", packageName))
        bottomNavigation = findViewById(resources.getIdentifier("bottomNavigation", "id", packageName))

        // Items are set on the bar before animateItemsIn and selectedItemId further down use them.
        val barItems = BasePageActivity.BottomNavItems.createNavItems()
        bottomNavigation.setItems(barItems)
        toolbar = findViewById(resources.getIdentifier("toolbar", "id", packageName))
        tvWelcome = findViewById(resources.getIdentifier("tvWelcome", "id", packageName))
        tvMobile = findViewById(resources.getIdentifier("tvMobile", "id", packageName))
        tvWalletBalance = findViewById(resources.getIdentifier("tvWalletBalance", "id", packageName))
        swipeRefresh = findViewById(resources.getIdentifier("swipeRefreshHome", "id", packageName))
        btnAddMoney = findViewById(resources.getIdentifier("btnAddMoney", "id", packageName))
        btnWithdraw = findViewById(resources.getIdentifier("btnWithdraw", "id", packageName))
        btnWhatsapp = findViewById(resources.getIdentifier("btnWhatsapp", "id", packageName))
        // Kept nullable because the layout may lack this view, in which case findViewById returns
        // null and the listener at the end of onCreate is skipped.
        btnTelegram  = findViewById(resources.getIdentifier("btnTelegram", "id", packageName))

        // marquee
        findViewById<TextView>(R.id.tvAnnouncement)?.isSelected = true

        // starline and jackpot
        findViewById<android.view.View>(R.id.btnMainStarline)
            ?.setOnClickListener(HomeWithdrawListener(this, 1))
        findViewById<android.view.View>(R.id.btnMainJackpot)
            ?.setOnClickListener(HomeShortcutListener(this, 1))

        rvGames = findViewById(resources.getIdentifier("rvGames", "id", packageName))
        notificationContainer = findViewById(R.id.notificationContainer)
        tvNotificationBadge = findViewById(R.id.tvNotificationBadge)
        notificationContainer.setOnClickListener(HomeNavigationListener(this, 2))

        WalletBalanceLink.attach(this)

        // heading logo
        findViewById<android.widget.ImageView>(R.id.ivHeadingLogo)?.let { headingLogo ->
            headingLogo.post(HeadingLogoRunnable(10, headingLogo))
        }

        // navigation drawer header
        val headerView = navigationView.getHeaderView(0)
        val headerName = headerView.findViewById<TextView>(R.id.headerName)
        val headerMobile = headerView.findViewById<TextView>(R.id.headerMobile)
        val headerInitials = headerView.findViewById<TextView>(R.id.headerInitials)
        // Both the drawer header and the welcome text fall back to "User" when no name is stored.
        val userName = prefManager.getName() ?: "User"
        headerName.text = userName
        headerMobile.text = prefManager.getMobile() ?: ""
        // Takes the first character uppercased; a stored empty name has no first character and
        // gives "U", the same as the "User" fallback.
        headerInitials?.text = userName.firstOrNull()?.toString()?.uppercase() ?: "U"

        // Must run before the toggle is created so the toolbar is the action bar the toggle draws
        // its icon on.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            resources.getIdentifier("app_name", "string", packageName),
            resources.getIdentifier("app_name", "string", packageName)
        )
        drawerLayout.addDrawerListener(toggle)
        // Aligns the toggle icon with the drawer's current open or closed state; the color is set
        // on the drawable afterwards.
        toggle.syncState()
        toggle.drawerArrowDrawable.color = getColor(R.color.theme_toolbar_content)

        navigationView.setNavigationItemSelectedListener(NavigationItemHandler(6, this))

        bottomNavigation.animateItemsIn()

        bottomNavigation.setOnItemSelectedListener(HomeBottomNavAction(this))

        // Set after the listener is attached, so any selection callback the bar raises for this
        // change reaches HomeBottomNavAction.
        bottomNavigation.selectedItemId = R.id.bottom_home

        val name = prefManager.getName() ?: "User"
        val mobile = prefManager.getMobile() ?: ""
        tvWelcome.text = "Welcome, $name!"
        tvMobile.text = mobile
        // Called with defaults: no completion callback and attempt 0.
        loadWallet()

        loadContactInfo(0)
        loadSettings(0)

        // listeners
        btnAddMoney.setOnClickListener(HomeNavigationListener(this, 0))
        btnWithdraw.setOnClickListener(HomeWithdrawListener(this, 0))
        btnWhatsapp.setOnClickListener(HomeShortcutListener(this, 0))
        btnTelegram?.setOnClickListener(HomeNavigationListener(this, 1))

        swipeRefresh.setOnRefreshListener(HomeRefreshListener(8, this))

        FirebaseMessaging.getInstance().getToken()

        gamesAdapter = GamesAdapter()
        rvGames.layoutManager = LinearLayoutManager(this)
        rvGames.adapter = gamesAdapter

        // show shimmer while data loads
        gamesAdapter.showingShimmer = true
        gamesAdapter.games.clear()
        gamesAdapter.notifyDataSetChanged()

        // These loads run concurrently, each in its own coroutine; none waits for another, so game
        // cards can bind before the results map is filled.
        loadGames(0)

        loadResults(0)

        loadNotificationCount(0)

        // bounce the "Add Money" icon to draw attention
        val addMoneyIcon = findViewById<ImageView>(R.id.ivAddMoneyIcon)
        if (addMoneyIcon != null) {
            // Moves the icon 6 px up in 250 ms, then back down in 400 ms with an overshoot, played
            // in sequence.
            val up = ObjectAnimator.ofFloat(addMoneyIcon, "translationY", 0f, -6f).apply {
                duration = 250
                interpolator = DecelerateInterpolator()
            }
            val down = ObjectAnimator.ofFloat(addMoneyIcon, "translationY", -6f, 0f).apply {
                duration = 400
                interpolator = OvershootInterpolator(2f)
            }
            AnimatorSet().apply {
                playSequentially(up, down)
                // The listener receives the icon, the activity and this AnimatorSet, so it can act
                // on the same set when the bounce ends.
                addListener(HomeAvatarAnimatorEndListener(addMoneyIcon, this@HomeActivity, this))
                start()
            }
        }
    }

    /**
     * Each load starts a fresh IO coroutine; a retry calls the same load again with attempt + 1
     * rather than looping inside one coroutine.
     */
    fun loadContactInfo(retry: Int) {
        CoroutineScope(Dispatchers.IO).launch { fetchContactInfo(retry, 3) }
    }

    fun loadSettings(retry: Int) {
        CoroutineScope(Dispatchers.IO).launch { fetchSettings(retry, 3) }
    }

    fun loadGames(retry: Int) {
        CoroutineScope(Dispatchers.IO).launch { fetchGamesFromApi(retry, 3) }
    }

    fun loadNotificationCount(retry: Int) {
        // The task gets the current attempt, a maximum of 3 and this activity.
        CoroutineScope(Dispatchers.IO).launch { FetchNotificationCountTask(retry, 3, this@HomeActivity).run() }
    }

    fun loadResults(retry: Int) {
        CoroutineScope(Dispatchers.IO).launch { FetchResultsTask(retry, 3, this@HomeActivity).run() }
    }

    fun loadWallet(onDone: (() -> Unit)? = null, retry: Int = 0) {
        // Returns without loading when no mobile number is stored; otherwise the fetch gets a
        // lambda that runs onDone, when one was given, at the point the fetch invokes it.
        val mobile = prefManager.getMobile() ?: return; CoroutineScope(Dispatchers.IO).launch { fetchWalletCoroutine(mobile, retry, 3) { onDone?.invoke() } }
    }

    fun openWhatsApp() {
        if (whatsappNumber.isBlank()) {
            Toast.makeText(this, "WhatsApp support not available", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // Keeps digits only, so "+1 (555) 010-0199" becomes "15550100199" for the wa.me path.
            val number = whatsappNumber.replace(Regex("[^0-9]"), "")
            val url = "https://wa.me/$number?text=Hello, I need help with the app"
            val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))
            startActivity(intent)
        } catch (_: Exception) {
            Toast.makeText(this, "Could not open WhatsApp", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the badge and the balance refresh after other
        // screens.
        loadNotificationCount(0)
        loadWallet()
        // register receiver for live withdraw push updates while app is open
        val filter = IntentFilter("com.evremex.xsi.WITHDRAW_UPDATE")
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 onward a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            registerReceiver(withdrawReceiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(withdrawReceiver, filter)
        }
        // Covers a withdrawal result carried by the intent that launched the activity;
        // handleWithdrawIntent removes the flag so later resumes do not show it again.
        handleWithdrawIntent(intent)
    }

    /**
     * One instance is kept so the object passed to unregisterReceiver is the one that was
     * registered.
     */
    val withdrawReceiver = WithdrawReceiver()

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent is handled here directly, because getIntent() keeps returning the earlier
        // intent unless setIntent is called.
        intent?.let { handleWithdrawIntent(it) }
    }

    fun navigateTo(cls: Class<*>) {
        // Navigating to the home screen itself does nothing; any other target is started and this
        // activity finished, so home is not left below it.
        if (HomeActivity::class.java == cls) return
        startActivity(Intent(this, cls))
        finish()
    }

    fun handleWithdrawIntent(intent: Intent) {
        // Needs withdraw_update set to true and a non-empty withdraw_status; only the exact status
        // "success" counts as success, and a missing amount becomes "0".
        if (intent.getBooleanExtra("withdraw_update", false)) {
            val status = intent.getStringExtra("withdraw_status") ?: ""
            val amount = intent.getStringExtra("withdraw_amount") ?: "0"
            if (status.isNotEmpty()) {
                showWithdrawResult(amount, status == "success")
                // The flag is removed only after a dialog was shown; an intent with the flag but
                // an empty status keeps it.
                intent.removeExtra("withdraw_update")
            }
        }
    }

    fun showWithdrawResult(amount: String, isSuccess: Boolean) {
        // A translucent, title-less theme leaves the overlay's own background as the only dimming
        // behind the card.
        val dialog = Dialog(this, android.R.style. Theme_Translucent_NoTitleBar)
        val overlay = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // ARGB value with alpha 0x80, which is black at about half opacity.
            setBackgroundColor(Color.parseColor("#80000000"))
            // An empty listener consumes taps on the dim area, so they do nothing; with
            // setCancelable(false) only the GOT IT button closes the dialog.
            setOnClickListener { }
        }

        val screenWidth = resources.displayMetrics.widthPixels
        // The card takes 85% of the screen width, for example 918 px on a 1080 px screen.
        val dialogWidth = (screenWidth * 0.85).toInt()

        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = android.view.Gravity.CENTER_HORIZONTAL
            setPadding(0, 60, 0, 48)
            layoutParams = FrameLayout.LayoutParams(dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = android.view.Gravity.CENTER
            }
            background = GradientDrawable().apply {
                cornerRadius = 32f
                setColor(Color.WHITE)
            }
            elevation = 24f
            // Start values for the entrance animation run after dialog.show(); the card grows from
            // half size while fading in.
            scaleX = 0.5f
            scaleY = 0.5f
            alpha  = 0f
        }

        val accentColor = if (isSuccess) "#10B981" else "#EF4444"

        val topAccent = View(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 8
            ).apply { setMargins(0, 0, 0, 32) }
            background = GradientDrawable().apply {
                val r = 32f
                // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the top corners round to match the card.
                cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
                setColor(Color.parseColor(accentColor))
            }
        }
        card.addView(topAccent)

        // circle icon
        val iconView = TextView(this).apply {
            // Converts 100 dp to pixels, for example 300 px at density 3.
            val d = (100 * resources.displayMetrics.density).toInt()
            layoutParams = LinearLayout.LayoutParams(d, d).apply {
                gravity = android.view.Gravity.CENTER_HORIZONTAL
            }
            gravity = android.view.Gravity.CENTER
            // Unicode check mark for success, ballot X for decline.
            text = if (isSuccess) "\u2713" else "\u2717"
            textSize = 44f
            setTextColor(Color.WHITE)
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.parseColor(accentColor))
            }
            // Starts at zero size; the icon animation below scales it up after a 300 ms delay.
            scaleX = 0f
            scaleY = 0f
        }
        card.addView(iconView)

        // title
        val tvTitle = TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = android.view.Gravity.CENTER_HORIZONTAL
                setMargins(0, 32, 0, 8)
            }
            text = if (isSuccess) "Withdrawal Successful!" else "Withdrawal Declined"
            textSize = 22f
            setTextColor(context.getColor(R.color.theme_text_primary))
            typeface = android.graphics.Typeface.DEFAULT_BOLD
            gravity = android.view.Gravity.CENTER
            alpha = 0f
            translationY = 20f
        }
        card.addView(tvTitle)

        // amount
        val tvAmount = TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = android.view.Gravity.CENTER_HORIZONTAL
                setMargins(0, 8, 0, 8)
            }
            // Formats the amount with grouping and no decimals in the default locale, for example
            // "1500" shows as ₹1,500 and "1500.6" as ₹1,501; text that is not a number shows
            // unchanged after the rupee sign.
            val amt = try {
                "\u20B9" + String.format("%,.0f", amount.toDouble())
            } catch (_: Exception) { "\u20B9$amount" }
            text = amt
            textSize = 36f
            setTextColor(Color.parseColor(if (isSuccess) "#10B981" else "#EF4444"))
            typeface = android.graphics.Typeface.DEFAULT_BOLD
            gravity = android.view.Gravity.CENTER
            alpha = 0f
            scaleX = 0.5f
            scaleY = 0.5f
        }
        card.addView(tvAmount)

        // subtitle
        val tvSub = TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = android.view.Gravity.CENTER_HORIZONTAL
                setMargins(48, 8, 48, 32)
            }
            text = if (isSuccess)
                "Your withdrawal has been processed.\nFunds will be credited to your account shortly."
            else
                "Your withdrawal request was declined.\nThe amount has been refunded to your wallet."
            textSize = 14f
            setTextColor(context.getColor(R.color.theme_text_muted))
            gravity = android.view.Gravity.CENTER
            alpha = 0f
            translationY = 15f
        }
        card.addView(tvSub)

        // OK
        val btnOk = TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                (dialogWidth * 0.6).toInt(),
                (52 * resources.displayMetrics.density).toInt()
            ).apply {
                gravity = android.view.Gravity.CENTER_HORIZONTAL
                setMargins(0, 16, 0, 0)
            }
            gravity = android.view.Gravity.CENTER
            text = "GOT IT"
            textSize = 16f
            setTextColor(Color.WHITE)
            typeface = android.graphics.Typeface.DEFAULT_BOLD
            letterSpacing = 0.1f
            background = GradientDrawable().apply {
                cornerRadius = 26f
                setColor(Color.parseColor(if (isSuccess) "#0D9488" else "#6B7280"))
            }
            elevation = 8f
            alpha = 0f
            setOnClickListener {
                // Fades the card out over 200 ms and dismisses the dialog only when the fade ends.
                card.animate().alpha(0f).setDuration(200).withEndAction { dialog.dismiss() }.start()
            }
        }
        card.addView(btnOk)

        overlay.addView(card)
        dialog.setContentView(overlay)
        dialog.setCancelable(false)
        dialog.show()

        // animate card in
        card.animate()
            .scaleX(1f).scaleY(1f).alpha(1f)
            .setDuration(500)
            .setInterpolator(OvershootInterpolator(1f))
            .start()

        // icon
        iconView.animate()
            .scaleX(1f).scaleY(1f)
            .setStartDelay(300)
            .setDuration(500)
            .setInterpolator(OvershootInterpolator(2f))
            .start()

        // title
        tvTitle.animate()
            .alpha(1f).translationY(0f)
            .setStartDelay(500)
            .setDuration(400)
            .setInterpolator(android.view.animation.DecelerateInterpolator())
            .start()

        // amount
        tvAmount.animate()
            .alpha(1f).scaleX(1f).scaleY(1f)
            .setStartDelay(700)
            .setDuration(400)
            .setInterpolator(OvershootInterpolator(1.5f))
            .start()

        // subtitle
        tvSub.animate()
            .alpha(1f).translationY(0f)
            .setStartDelay(900)
            .setDuration(400)
            .setInterpolator(android.view.animation.DecelerateInterpolator())
            .start()

        // OK
        btnOk.animate()
            .alpha(1f)
            .setStartDelay(1100)
            .setDuration(300)
            .start()

    }

    inner class WithdrawReceiver : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: Intent?) {
            // A broadcast is ignored unless it carries a "type" extra; its value is not checked.
            intent ?: return
            intent.getStringExtra("type") ?: return
            val amount = intent.getStringExtra("amount") ?: "0"
            // This path reads "status" and "amount", while handleWithdrawIntent reads
            // "withdraw_status" and "withdraw_amount"; only "success" counts as success here too.
            val isSuccess = (intent.getStringExtra("status") ?: "") == "success"
            showWithdrawResult(amount, isSuccess)
            // Reloads the balance so it reflects the withdrawal or the refund.
            loadWallet()
        }
    }

    override fun onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it ask before
        // leaving.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers()
        } else {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            val view = layoutInflater.inflate(R.layout.dialog_exit_confirm, null)
            view.findViewById<TextView>(R.id.tvExitTitle).setText(R.string.exit_dialog_title_home)
            view.findViewById<TextView>(R.id.tvExitMessage).setText(R.string.exit_dialog_message_home)
            view.findViewById<TextView>(R.id.btnExitStay).setOnClickListener { dialog.dismiss() }
            // finishAffinity finishes this activity and every activity below it in the task that
            // shares its affinity.
            view.findViewById<TextView>(R.id.btnExitLeave).setOnClickListener { dialog.dismiss(); finishAffinity() }
            dialog.setContentView(view)
            dialog.window?.setLayout((resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.show()
            // The decor view exists after show(), so the pop-in runs on the whole dialog window
            // from 80% size and zero alpha.
            dialog.window?.decorView?.apply {
                scaleX = 0.8f; scaleY = 0.8f; alpha = 0f
                animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(280).setInterpolator(OvershootInterpolator(1.1f)).start()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // unregisterReceiver throws when the receiver is not registered, so that case is caught
        // and ignored.
        try { unregisterReceiver(withdrawReceiver) } catch (_: Exception) {}
    }

    /**
     * Works in one of two modes chosen by showingShimmer: a fixed number of placeholder rows, or
     * one card per entry in games.
     */
    inner class GamesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val games = mutableListOf<Game>()
        var showingShimmer = true
        val shimmerCount = 6
        val shimmerAnimators = mutableListOf<ObjectAnimator>()
        val gameViewType = 1
        val activity: HomeActivity get() = this@HomeActivity

        /**
         * The shimmer animators repeat forever, so they are cancelled and dropped before switching
         * to real cards.
         */
        fun setGames(list: List<Game>) {
            shimmerAnimators.forEach { it.cancel() }
            shimmerAnimators.clear()
            games.clear()
            games.addAll(list)
            showingShimmer = false
            notifyDataSetChanged()
        }

        /**
         * In shimmer mode the count is always six; after setGames an empty list gives zero rows.
         */
        override fun getItemCount() = if (showingShimmer) shimmerCount else games.size
        /**
         * View type 0 is a shimmer row and gameViewType (1) is a game card; onCreateViewHolder
         * picks the layout by the same numbers.
         */
        override fun getItemViewType(position: Int) = if (showingShimmer) 0 else gameViewType

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                val layoutId = resources.getIdentifier("item_game_card_shimmer", "layout", packageName)
                val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
                ShimmerVh(view)
            } else {
                val layoutId = resources.getIdentifier("item_game_card", "layout", packageName)
                val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
                GameVh(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ShimmerVh -> {
                    val shimmerAnim = ObjectAnimator.ofFloat(holder.shimmerView, "alpha", 1f, 0.35f, 1f).apply {
                        duration = 1200
                        repeatCount = ValueAnimator.INFINITE
                        interpolator = AccelerateDecelerateInterpolator()
                        // Staggers the pulse by row, for example row 5 starts 600 ms after row 0.
                        startDelay = holder.adapterPosition * 120L
                    }
                    shimmerAnim.start()
                    // Each pulse is kept so setGames can cancel it.
                    shimmerAnimators.add(shimmerAnim)
                }
                is GameVh -> {
                    val game = games[position]

                    holder.gameName.text = game.gameName.uppercase()
                    holder.openTime.text = game.openTime
                    holder.closeTime.text = game.closeTime
                    holder.openBidsLine.text = "Open Bids : ${game.openTime}"
                    holder.closeBidsLine.text = "Close Bids : ${game.closeTime}"

                    val gameResult = game.result

                    // Looked up for every card; this entry supplies a field only when game.result
                    // is null or lacks that field.
                    val marketResult = results[GameResultMapper.marketKey(game.gameName)]

                    // open/close panna just plain values or null
                    val openPanna = gameResult?.openPanna ?: marketResult?.openPanna
                    val closePanna = gameResult?.closePanna ?: marketResult?.closePanna


                    // open/close digit for Jodi
                    val openDigit = gameResult?.openDigit ?: marketResult?.openDigit
                    val closeDigit = gameResult?.closeDigit ?: marketResult?.closeDigit


                    // A digit counts as declared only when it is non-null, not blank and not "-".
                    val openResultIsDeclared = openDigit != null && !openDigit.isBlank() && openDigit != "-"

                    val closeResultIsDeclared = closeDigit != null && !closeDigit.isBlank() && closeDigit != "-"

                    val sessionState = GameResultMapper.sessionStateOf(game, openResultIsDeclared, closeResultIsDeclared)

                    // compute display variables from sessionState (once)
                    val openDisplayStatus: Pair<String, Int> = if (sessionState == SessionState.Closed) {
                        Pair("Closed For Today", 0xFFEF4444.toInt())
                    } else {
                        Pair("Bet is Running", 0xFF22C55E.toInt())
                    }
                    val openStatus = openDisplayStatus.first
                    val openColor  = openDisplayStatus.second

                    // card status badge
                    holder.statusText.text = openStatus
                    holder.statusText.setTextColor(openColor)

                    // play button icon
                    if (sessionState == SessionState.Closed) {
                        holder.actionButton.setBackgroundResource(R.drawable.game_play_circle_outline_red)
                        holder.playIcon.setImageResource(R.drawable.ic_close_white)
                        holder.playIcon.imageTintList = android.content.res.ColorStateList.valueOf(0xFFEF4444.toInt())
                    } else {
                        holder.actionButton.setBackgroundResource(R.drawable.game_play_circle_outline)
                        holder.playIcon.setImageResource(R.drawable.ic_play_triangle_green)
                        holder.playIcon.imageTintList = null
                    }

                    // show *** until the result is declared, then show values
                    val openPannaText  = openPanna?.takeIf  { it.isNotBlank() && it != "---" } ?: "***"
                    val closePannaText = closePanna?.takeIf { it.isNotBlank() && it != "---" } ?: "***"
                    // The middle part comes from joinDigits when both digits are declared, from
                    // the open digit alone when only it is declared, and is "**" otherwise; for
                    // example open panna "123", open digit "3" and close digit "-" give the
                    // summary "123-3-***".
                    val rawJodi = if (openDigit != null && openDigit.isNotBlank() && openDigit != "-" &&
                        closeDigit != null && closeDigit.isNotBlank() && closeDigit != "-") {
                        joinDigits(openDigit, closeDigit)
                    } else if (openDigit != null && openDigit.isNotBlank() && openDigit != "-") {
                        // only the open digit is declared
                        openDigit
                    } else "**"
                    holder.resultSummaryText.text = "$openPannaText-$rawJodi-$closePannaText"
                    // The three result texts are still filled, but only the summary line is
                    // visible.
                    holder.resultContainer.visibility = View.GONE
                    holder.openResultText.text = openPannaText
                    holder.closeResultText.text = closePannaText
                    holder.jodiResultText.text = rawJodi

                    // One listener, built with the session state, serves both the whole card and
                    // the play button.
                    val gameClick = GameClickListener(sessionState, this@HomeActivity, game, 2)
                    holder.itemView.setOnClickListener(gameClick)
                    holder.actionButton.setOnClickListener(gameClick)

                    // chart
                    holder.chartButton.setOnClickListener(ActionClickListener(this@HomeActivity, 3, game))

                }
            }
        }

        // ViewHolder for Shimmer placeholder
        inner class ShimmerVh(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Holders resolve their views by name through getIdentifier, like the activity.
             */
            val shimmerView: View = itemView.findViewById(resources.getIdentifier("shimmerContainer", "id", packageName))
        }

        // ViewHolder for real game card
        inner class GameVh(view: View) : RecyclerView.ViewHolder(view) {
            val gameName = itemView.findViewById<TextView>(resources.getIdentifier("tvGameName", "id", packageName))
            val openTime = itemView.findViewById<TextView>(resources.getIdentifier("tvOpenTime", "id", packageName))
            val closeTime = itemView.findViewById<TextView>(resources.getIdentifier("tvCloseTime", "id", packageName))
            val openBidsLine = itemView.findViewById<TextView>(resources.getIdentifier("tvOpenBidsLine", "id", packageName))
            val closeBidsLine = itemView.findViewById<TextView>(resources.getIdentifier("tvCloseBidsLine", "id", packageName))
            val chartButton  = itemView.findViewById<FrameLayout>(resources.getIdentifier("btnGameChart", "id", packageName))
            val statusText   = itemView.findViewById<TextView>(resources.getIdentifier("tvStatus", "id", packageName))
            val openResultText   = itemView.findViewById<TextView>(resources.getIdentifier("tvOpenResult", "id", packageName))
            val closeResultText = itemView.findViewById<TextView>(resources.getIdentifier("tvCloseResult", "id", packageName))
            val jodiResultText = itemView.findViewById<TextView>(resources.getIdentifier("tvJodiResult", "id", packageName))
            val resultContainer  = itemView.findViewById<View>(resources.getIdentifier("resultContainer", "id", packageName))
            val resultSummaryText = itemView.findViewById<TextView>(resources.getIdentifier("tvResultSummary", "id", packageName))
            val actionButton = itemView.findViewById<FrameLayout>(resources.getIdentifier("gameActionBtn", "id", packageName))
            val playIcon = itemView.findViewById<ImageView>(resources.getIdentifier("btnPlay", "id", packageName))
        }
    }


    /**
     * Each failed try waits 1.5 s and goes again through loadContactInfo with attempt + 1. Retries
     * stop once attempt reaches maxRetries.
     */
    private suspend fun fetchContactInfo(
        attempt: Int,
        maxRetries: Int
    ) {
        // The request sends an empty parameter map.
        try {
            val response = RetrofitClient
                .apiService
                .getContact(emptyMap())

            // Success requires both an HTTP success and success == true in the body; anything else
            // falls through to the retry.
            if (response.isSuccessful &&
                response.body()?.success == true) {
                // Fields are written on the main thread, where openWhatsApp reads them.
                withContext(Dispatchers.Main) {
                    response.body()?.data?.let { data ->

                        whatsappNumber = data.whatsapp ?: ""

                        telegramUsername = data.telegram ?: ""

                    }
                }
                // Returning here is what skips the retry on success.
                return
            }

            // Retry after a short pause while attempts remain
            if (attempt < maxRetries) {
                delay(1500)
                // The retry goes through Main and loadContactInfo, which starts a new IO
                // coroutine; attempts run 0 to 3, so at most four requests are made.
                withContext(Dispatchers.Main) { loadContactInfo(attempt + 1) }
            }
        } catch (e: Exception) {
            // Thrown errors such as network failures take the same delayed retry path.
            if (attempt < maxRetries) {
                delay(1500)
                withContext(Dispatchers.Main) { loadContactInfo(attempt + 1) }
            }
        }
    }

    /**
     * Loads the game list and hands it to the adapter, retrying like fetchContactInfo: a new
     * attempt after 1.5 s while attempt is below maxRetries.
     */
    private suspend fun fetchGamesFromApi(
        attempt: Int,
        maxRetries: Int
    ) {
        try {
            val response = RetrofitClient
                .apiService
                .getGames(mapOf("market_type" to marketType))

            if (response.isSuccessful) {

                val body = response.body()

                // Needs success == true and non-null data; when every attempt fails the adapter
                // stays in shimmer mode.
                if (body?.success == true && body.data != null) {
                    withContext(Dispatchers.Main) {
                        // setGames changes adapter state and notifies it, so it must run on the
                        // main thread.
                        gamesAdapter.setGames(body.data.games)
                    }
                    return
                } else {
                    if (attempt < maxRetries) {
                        delay(1500)
                        withContext(Dispatchers.Main) { loadGames(attempt + 1) }
                    }
                    // Returns so the generic retry below does not schedule a second attempt for
                    // the same failure.
                    return
                }
            }

            // Retry after a short pause while attempts remain
            if (attempt < maxRetries) {
                delay(1500)
                withContext(Dispatchers.Main) { loadGames(attempt + 1) }
            }
        } catch (e: Exception) {
            if (attempt < maxRetries) {
                delay(1500)
                withContext(Dispatchers.Main) { loadGames(attempt + 1) }
            }
        }
    }

    /**
     * Counts above 99 show "99+", for example 150; zero or a negative count hides the badge.
     */
    fun showNotificationCount(count: Int) {
        if (count > 0) {
            tvNotificationBadge.visibility = View.VISIBLE

            tvNotificationBadge.text = when {
                count > 99 -> "99+"
                else -> count.toString()
            }
        } else {
            tvNotificationBadge.visibility = View.GONE
        }
    }

    /**
     * Switches to the main thread and starts the next notification-count attempt through
     * loadNotificationCount.
     */
    private suspend fun retryNotificationBadge(
        attempt: Int
    ) {
        withContext(Dispatchers.Main) {
            loadNotificationCount(attempt + 1)
        }
    }
}
