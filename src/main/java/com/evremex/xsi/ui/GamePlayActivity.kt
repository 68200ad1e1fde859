/*
 * Shows the game-type menu for one game, using the game details and the mode flags (starline, Gali
 * Disawar, close-session-only) read from the launching intent. onCreate stores those details in
 * fields, hides or relabels cards by mode, dims the cards that can't be played in the close
 * session, and wires each card to a launcher. The launchers (openGameType, openSingleDigit and the
 * listener objects given this activity) copy the stored fields into intent extras for the chosen
 * bet screen, so the fields must be filled before any card is clicked. Cards start invisible and
 * are revealed by a staggered animation shortly after layout. The wallet balance and notification
 * count are fetched off the main thread on create and on each resume.
 */
package com.evremex.xsi.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.coroutines.BaseLocalizedActivity
import app.coroutines.GamePlayJodiClickListener
import app.coroutines.GamePlayMenuClickListener
import app.coroutines.WalletBalanceLink
import app.coroutines.fetchNotificationCount
import com.google.android.material.card.MaterialCardView
import com.evremex.xsi.R
import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class GamePlayActivity : BaseLocalizedActivity() {

    /**
     * Stays 0 until onCreate copies "game_id" from the intent; every launcher forwards whatever
     * value is held here at click time.
     */
    private var gameId = DEFAULT_VALUE
    private var gameName = ""
    private var openTime = ""
    private var closeTime = ""
    /**
     * Drives both the card dimming in onCreate and the blocking in isTypeDisabled; onCreate forces
     * it to false for starline games.
     */
    private var closeSessionOnly = false
    private var isStarline = false
    @JvmField var isGaliDisawar = false

    private lateinit var toolbar: Toolbar
    private lateinit var toolbarTitle: TextView
    private lateinit var walletBalanceView: TextView
    private lateinit var notificationContainer: View
    /**
     * Public and lateinit: it is assigned in onCreate, and any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvNotificationBadge: TextView

    // All game type cards
    private lateinit var gameTypesContainer: android.widget.LinearLayout
    private lateinit var singleDigitButton: MaterialCardView
    private lateinit var singleDigitBulkButton: MaterialCardView
    private lateinit var jodiButton: MaterialCardView
    private lateinit var jodiBulkButton: MaterialCardView
    private lateinit var singlePannaButton: MaterialCardView
    private lateinit var singlePannaBulkButton: MaterialCardView
    private lateinit var doublePannaButton: MaterialCardView
    private lateinit var doublePannaBulkButton: MaterialCardView
    private lateinit var triplePannaButton: MaterialCardView
    private lateinit var spdptpButton: MaterialCardView        // SP/DP/TP
    private lateinit var spMotorButton: MaterialCardView        // SP Motor
    private lateinit var doublePannaMotorButton: MaterialCardView  // DP Motor
    private lateinit var halfSangamButton: MaterialCardView
    private lateinit var fullSangamButton: MaterialCardView
    private lateinit var groupJodiButton: MaterialCardView
    private lateinit var groupPanaButton: MaterialCardView

    companion object {
        const val DEFAULT_VALUE = 0
        @JvmStatic
        fun openSingleDigit(
            activity: GamePlayActivity,
            gameType: String,
            gtype: Int,
            forceOpenSessionOnly: Boolean = false,
            forceCloseSessionOnly: Boolean = false
        ) {
            val intent = Intent(activity, SingleDigitActivity::class.java)
            intent.putExtra("game_id", activity.gameId)
            intent.putExtra("game_name", activity.gameName)
            intent.putExtra("game_type", gameType)
            intent.putExtra("gtype", gtype)
            intent.putExtra("open_time", activity.openTime)
            intent.putExtra("close_time", activity.closeTime)
            intent.putExtra("close_session_only", activity.closeSessionOnly)
            intent.putExtra("force_open_session_only", forceOpenSessionOnly)
            intent.putExtra("force_close_session_only", forceCloseSessionOnly)
            activity.startActivity(intent)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        /**
         * Assumes a fixed card layout: child 0 of the card is a ViewGroup whose child 1 is a
         * ViewGroup holding two TextViews. If any level doesn't match, the safe casts make it
         * return or skip without changing the labels.
         */
        private fun setCardLabels(card: MaterialCardView, topText: String, bottomText: String) {
            val outerLayout = card.getChildAt(0) as? android.view.ViewGroup ?: return
            val horizontal = outerLayout.getChildAt(1) as? android.view.ViewGroup ?: return
            (horizontal.getChildAt(0) as? TextView)?.text = topText
            (horizontal.getChildAt(1) as? TextView)?.text = bottomText
        }

        /**
         * Rubber-band press animation: quick squish + overshoot bounce back.
         */
        @JvmStatic
        fun animateCardPress(view: View) {
            // Presses for 80 ms (scale 1 to 0.97, shift 6 px left), then springs back over 150 ms
            // with overshoot tension 3, so the card briefly passes full size before settling; the
            // whole press takes 230 ms. Each animator starts from fixed values, so a second tap
            // mid-animation snaps the card back to those start values.
            val scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.97f)
            val scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.97f)
            val squish = ObjectAnimator.ofFloat(view, "translationX", 0f, -6f)

            val bounceX = ObjectAnimator.ofFloat(view, "scaleX", 0.97f, 1f)
            val bounceY = ObjectAnimator.ofFloat(view, "scaleY", 0.97f, 1f)
            val unsquish = ObjectAnimator.ofFloat(view, "translationX", -6f, 0f)

            scaleDownX.duration = 80
            scaleDownY.duration = 80
            squish.duration = 80
            bounceX.duration = 150
            bounceY.duration = 150
            unsquish.duration = 150
            bounceX.interpolator = OvershootInterpolator(3f)
            bounceY.interpolator = OvershootInterpolator(3f)
            unsquish.interpolator = OvershootInterpolator(3f)

            val downSet = AnimatorSet()
            downSet.playTogether(scaleDownX, scaleDownY, squish)
            val upSet = AnimatorSet()
            upSet.playTogether(bounceX, bounceY, unsquish)

            val set = AnimatorSet()
            // Sequential play makes the bounce start only after the squish ends; playing all six
            // together would make the animators fight over the same properties.
            set.playSequentially(downSet, upSet)
            set.start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is looked up by name at runtime; getIdentifier returns 0 for an unknown name,
        // and setContentView(0) then throws Resources.NotFoundException.
        setContentView(resources.getIdentifier("activity_game_play", "layout", packageName))

        // Get game details from intent
        gameId = intent.getIntExtra("game_id", 0)
        // This fallback name appears in the toolbar title and in the closed-game toast.
        gameName = intent.getStringExtra("game_name") ?: "Game"
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        closeSessionOnly = intent.getBooleanExtra("close_session_only", false)
        isStarline = intent.getBooleanExtra("is_starline", false)
        isGaliDisawar = intent.getBooleanExtra("is_gali_disawar", false)

        // Starline is never limited to the close session
        if (isStarline) {
            // This must run before the dimming block and before any click, so starline games never
            // get dimmed or blocked cards.
            closeSessionOnly = false
        }

        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = findViewById(R.id.tvToolbarTitle)
        walletBalanceView = findViewById(R.id.tvWalletBalance)
        notificationContainer = findViewById(R.id.notificationContainer)
        tvNotificationBadge = findViewById(R.id.tvNotificationBadge)

        notificationContainer.setOnClickListener {
            startActivity(Intent(this, NotificationsActivity::class.java))
        }
        WalletBalanceLink.attach(this)

        val gameNameTv = findViewById<TextView>(resources.getIdentifier("tvGameName", "id", packageName))
        val gameTimeTv = findViewById<TextView>(resources.getIdentifier("tvGameTime", "id", packageName))

        // Initialize all game type buttons
        gameTypesContainer = findViewById(resources.getIdentifier("gameTypesContainer", "id", packageName))
        singleDigitButton = findViewById(resources.getIdentifier("btnSingleDigit", "id", packageName))
        singleDigitBulkButton = findViewById(resources.getIdentifier("btnSingleDigitBulk", "id", packageName))
        jodiButton = findViewById(resources.getIdentifier("btnJodi", "id", packageName))
        jodiBulkButton = findViewById(resources.getIdentifier("btnJodiBulk", "id", packageName))
        singlePannaButton = findViewById(resources.getIdentifier("btnSinglePanna", "id", packageName))
        singlePannaBulkButton = findViewById(resources.getIdentifier("btnSinglePannaBulk", "id", packageName))
        doublePannaButton = findViewById(resources.getIdentifier("btnDoublePanna", "id", packageName))
        doublePannaBulkButton = findViewById(resources.getIdentifier("btnDoublePannaBulk", "id", packageName))
        triplePannaButton = findViewById(resources.getIdentifier("btnTriplePanna", "id", packageName))
        spdptpButton = findViewById(resources.getIdentifier("btnSPDPTP", "id", packageName))
        spMotorButton = findViewById(resources.getIdentifier("btnSPMotor", "id", packageName))
        doublePannaMotorButton = findViewById(resources.getIdentifier("btnDPMotor", "id", packageName))
        halfSangamButton = findViewById(resources.getIdentifier("btnHalfSangam", "id", packageName))
        fullSangamButton = findViewById(resources.getIdentifier("btnFullSangam", "id", packageName))
        groupJodiButton = findViewById(resources.getIdentifier("btnGroupJodi", "id", packageName))
        groupPanaButton = findViewById(resources.getIdentifier("btnGroupPana", "id", packageName))

        // Starline: Jodi games hidden, rest always visible
        if (isStarline) {
            // Only these five cards are hidden; the single-digit, panna and motor cards stay
            // available for starline.
            listOf(jodiButton, jodiBulkButton, halfSangamButton, fullSangamButton, groupJodiButton).forEach {
                it.visibility = View.GONE
            }
        }

        // Gali Disawar: only the digit and Jodi cards stay visible.
        // Labels reflect actual meaning: LEFT = OPEN result, RIGHT = CLOSE result.
        if (isGaliDisawar) {
            listOf(
                singlePannaButton, singlePannaBulkButton,
                doublePannaButton, doublePannaBulkButton,
                triplePannaButton, spdptpButton, spMotorButton, doublePannaMotorButton,
                halfSangamButton, fullSangamButton, groupJodiButton, groupPanaButton
            ).forEach { it.visibility = View.GONE }
            // Hide the section headers of the hidden groups
            findViewById<View>(R.id.labelPanaGames)?.visibility = View.GONE
            findViewById<View>(R.id.labelMotorGames)?.visibility = View.GONE
            findViewById<View>(R.id.labelSangamGames)?.visibility = View.GONE
            findViewById<View>(R.id.labelGroupGames)?.visibility = View.GONE
            // LEFT single = open-result digit, RIGHT single = close-result digit
            setCardLabels(singleDigitButton, "Left Digit", "Open result digit")
            // The bulk single-digit card is relabelled as the right (close-result) digit and opens
            // SingleDigitActivity for the close session.
            setCardLabels(singleDigitBulkButton, "Right Digit", "Close result digit")
        }

        // Start game type cards hidden for the staggered reveal animation
        val allCards = gameTypesContainer
        // The start values must equal the "from" values in animateCardsIn, or cards would jump
        // when their animation begins. GONE children are skipped, matching the skip rule there.
        for (i in 0 until allCards.childCount) {
            val child = allCards.getChildAt(i)
            if (child.visibility != View.GONE) {
                child.alpha = 0f
                child.translationY = 50f
                child.scaleX = 0.85f
                child.scaleY = 0.85f
            }
        }

        // Toolbar with back button
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()
        // The title is upper-cased with the device locale, so the result can differ by language.
        toolbarTitle.text = gameName.uppercase(Locale.getDefault())

        // Set click listeners
        singleDigitButton.setOnClickListener { animateCardPress(it); if (isGaliDisawar) openSingleDigit(this, "Left Digit", 8, forceOpenSessionOnly = true) else openSingleDigit(this, "Single Digit", 1) }
        singleDigitBulkButton.setOnClickListener(GamePlayMenuClickListener(this, 2))
        jodiButton.setOnClickListener(GamePlayJodiClickListener(this, 2))
        // The closed check runs before the press animation, so a blocked tap shows only the toast.
        // Example: a normal game with closeSessionOnly true finds "Jodi Bulk" in the jodi group
        // and shows "Jodi Bulk is closed for <name>". Gali Disawar sends gtype 10 instead of 2.
        jodiBulkButton.setOnClickListener { if (isTypeDisabled("Jodi Bulk")) { showClosedToast("Jodi Bulk"); return@setOnClickListener }; animateCardPress(it); openGameType("Jodi Bulk", if (isGaliDisawar) 10 else 2, JodiBulkActivity::class.java) }
        singlePannaButton.setOnClickListener(GamePlayMenuClickListener(this, 3))
        singlePannaBulkButton.setOnClickListener(GamePlayJodiClickListener(this, 3))
        // This card and the other direct openGameType calls skip isTypeDisabled, so they open
        // whatever the session state is.
        doublePannaButton.setOnClickListener { animateCardPress(it); openGameType("Double Panna", 4, PannaActivity::class.java) }
        doublePannaBulkButton.setOnClickListener(GamePlayMenuClickListener(this, 4))
        triplePannaButton.setOnClickListener(GamePlayJodiClickListener(this, 4))
        spdptpButton.setOnClickListener { animateCardPress(it); openGameType("SP/DP/TP", 10, SPDPTPActivity::class.java) }
        spMotorButton.setOnClickListener(GamePlayMenuClickListener(this, 0))
        doublePannaMotorButton.setOnClickListener(GamePlayJodiClickListener(this, 0))
        halfSangamButton.setOnClickListener { animateCardPress(it); openGameType("Half Sangam", 11, HalfSangamActivity::class.java) }
        fullSangamButton.setOnClickListener(GamePlayMenuClickListener(this, 1))
        groupJodiButton.setOnClickListener(GamePlayJodiClickListener(this, 1))
        groupPanaButton.setOnClickListener { animateCardPress(it); openGameType("Group Pana", 3, GroupPanaActivity::class.java) }

        // Dim the cards that cannot be played while only the close session is open
        if (closeSessionOnly) {
            // Dimming is only visual; blocking happens in isTypeDisabled. Outside Gali Disawar,
            // the four dimmed cards are the same four names that isTypeDisabled lists. In Gali
            // Disawar, only the left (open-result) digit card is dimmed.
            if (isGaliDisawar) {
                singleDigitButton.alpha = 0.4f
                singleDigitBulkButton.alpha = 1f
                jodiButton.alpha = 1f
                jodiBulkButton.alpha = 1f
            } else {
                jodiButton.alpha = 0.4f
                jodiBulkButton.alpha = 0.4f
                fullSangamButton.alpha = 0.4f
                groupJodiButton.alpha = 0.4f
            }
        }

        // onResume also runs right after onCreate, so on first launch both requests are sent
        // twice.
        loadWalletBalance()
        // This scope is not tied to the activity lifecycle, so the request keeps running after the
        // activity finishes.
        CoroutineScope(Dispatchers.IO).launch { fetchNotificationCount() }

        // Trigger staggered entrance animation after a brief layout pass
        Handler(Looper.getMainLooper()).postDelayed({ animateCardsIn() }, 100)
    }

    /**
     * Staggered entrance animation — each visible card fades in, scales up,
     * and slides up with a cascading delay for a "waterfall" effect.
     */
    private fun animateCardsIn() {
        // index counts only visible children, so the delays have no gaps. Example: children 0, 2
        // and 3 visible with child 1 GONE get delays 0, 50 and 100 ms. With 350 ms each, the last
        // of n cards settles at (n−1)·50 + 350 ms.
        val container = gameTypesContainer
        var index = 0
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            if (child.visibility == View.GONE) continue
            val delay = index * 50L // 50ms between each card
            val animSet = AnimatorSet()
            animSet.playTogether(
                ObjectAnimator.ofFloat(child, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(child, "translationY", 50f, 0f),
                ObjectAnimator.ofFloat(child, "scaleX", 0.85f, 1f),
                ObjectAnimator.ofFloat(child, "scaleY", 0.85f, 1f)
            )
            animSet.duration = 350
            animSet.interpolator = OvershootInterpolator(2f)
            animSet.startDelay = delay
            animSet.start()
            index++
        }
    }

    /**
     * Refreshes the balance and badge each time the user comes back from a bet screen, which may
     * have changed them.
     */
    override fun onResume() {
        super.onResume()
        loadWalletBalance()
        CoroutineScope(Dispatchers.IO).launch { fetchNotificationCount() }
    }

    /**
     * No request is made when no mobile number is stored. The balance is cleaned and formatted
     * with US grouping: "1,234.5" becomes "1234.5" and shows "₹1,234.50". An empty value shows
     * "₹0.00", and a non-numeric value such as "abc" shows "₹abc". Any error is swallowed, leaving
     * the previous text in place.
     */
    private fun loadWalletBalance() {
        val prefs = getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE)
        val mobile = prefs.getString("user_mobile", null)?.trim() ?: return
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.success == true) {
                        val raw = body.data?.balance?.replace(",", "")?.trim().orEmpty().ifEmpty { "0" }
                        val formatted = try {
                            String.format(Locale.US, "₹%,.2f", raw.toDouble())
                        } catch (e: Exception) { "₹$raw" }
                        // The view is updated on the main dispatcher, since Android views may only
                        // be changed from the UI thread.
                        withContext(Dispatchers.Main) { walletBalanceView.text = formatted }
                    }
                }
            } catch (e: Exception) {}
        }
    }

    /**
     * Same pattern as loadWalletBalance. A null unreadCount counts as 0 and hides the badge.
     * Errors are swallowed, so the badge keeps its last state.
     */
    private suspend fun fetchNotifications() {
        try {
            val prefs = getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE)
            val mobile = prefs.getString("user_mobile", null) ?: return
            val response = RetrofitClient.apiService.getNotifications(mapOf("mobile" to mobile))
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.success == true && body.data != null) {
                    // Zero hides the badge, and anything over 99 shows "99+", e.g. 150 shows "99+".
                    val unread = body.data.unreadCount ?: 0
                    withContext(Dispatchers.Main) {
                        if (unread > 0) {
                            tvNotificationBadge.text = if (unread > 99) "99+" else unread.toString()
                            tvNotificationBadge.visibility = View.VISIBLE
                        } else {
                            tvNotificationBadge.visibility = View.GONE
                        }
                    }
                }
            }
        } catch (e: Exception) {}
    }

    /**
     * The expression body returns Unit. It is public so that code outside this class can show the
     * same message.
     */
    fun showClosedToast(gameType: String) =
        Toast.makeText(this, "$gameType is closed for $gameName", Toast.LENGTH_SHORT).show()

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the task and drops the screens
     * above it instead of stacking a new copy; finish() then removes this screen.
     */
    override fun onBackPressed() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    /**
     * Unlike back, the toolbar up arrow only finishes, returning to whatever screen is below.
     */
    override fun onSupportNavigateUp(): Boolean { finish(); return true }

    /**
     * Returns true only when closeSessionOnly is set and the name is in the jodi group; names must
     * match exactly, case included. Examples: a normal game with "Full Sangam" while close-only
     * gives true. Gali Disawar with "Jodi" gives false even while close-only. With
     * closeSessionOnly false, every name gives false.
     */
    fun isTypeDisabled(gameType: String): Boolean {
        val jodiGroup = listOf("Jodi", "Jodi Bulk", "Full Sangam", "Group Jodi")
        // Gali Disawar never disables its Jodi games
        if (isGaliDisawar && (gameType == "Jodi" || gameType == "Jodi Bulk")) return false
        return closeSessionOnly && gameType in jodiGroup
    }

    /**
     * Sends the same base extras as openSingleDigit. Starline also adds force_open_session_only =
     * true; for other games the extra is left out, so the receiving screen's default applies.
     */
    fun openGameType(gameType: String, gtype: Int, activityClass: Class<*>) {
        val intent = Intent(this, activityClass).apply {
            putExtra("game_id", gameId)
            putExtra("game_name", gameName)
            putExtra("game_type", gameType)
            putExtra("gtype", gtype)
            putExtra("open_time", openTime)
            putExtra("close_time", closeTime)
            putExtra("close_session_only", closeSessionOnly)
            if (isStarline) putExtra("force_open_session_only", true)
        }
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
