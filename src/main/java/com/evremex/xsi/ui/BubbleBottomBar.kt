/*
 * A custom bottom navigation bar: a FrameLayout that holds a thin indicator strip with rounded top
 * corners beneath a horizontal row of icon-and-label items of equal width. setItems rebuilds the
 * row from NavItem data and keeps items and itemViews aligned by index. selectItem restyles every
 * item and then calls moveIndicator, which centres the indicator over the chosen item and either
 * snaps it there or slides it. The running x of the indicator is kept in indicatorX, so a new
 * slide starts wherever the last one stopped. Indicator placement waits for a measured size, and
 * the bottom padding follows the navigation bar inset.
 */
package com.evremex.xsi.ui

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import app.coroutines.BubbleOutlineProvider
import app.coroutines.BubbleTouchListener
import com.evremex.xsi.R
import kotlin.math.abs

class BubbleBottomBar(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs, defaultStyleAttr) {
    @JvmField var onItemSelectedListener: ((Int) -> Boolean)? = null

    private val items = mutableListOf<NavItem>()
    private val itemViews = mutableListOf<View>()
    /**
     * A value of -1 means nothing is selected; selectedItemId then returns -1, and the posted and
     * onSizeChanged placements of the indicator are skipped.
     */
    @JvmField var selectedIndex = -1
    private val activeColor = ContextCompat.getColor(context, R.color.primary)
    private val inactiveColor = ContextCompat.getColor(context, R.color.bottom_nav_icon_inactive)
    /**
     * These are cubic Bezier easing curves; decelerateInterpolator drives the entry, selection and
     * indicator animations.
     */
    @JvmField val decelerateInterpolator = PathInterpolator(0.25f, 1f, 0.5f, 1f)
    @JvmField val easeInOutInterpolator = PathInterpolator(0.25f, 0.1f, 0.25f, 1f)
    private val indicatorHorizontalInset = dpToPx(28f)
    /**
     * The indicator's vertical place comes from this value: its bottom sits 4dp above notchDepth.
     * At density 2, y = 128 - 6 - 8 = 114 px.
     */
    private val notchDepth = dpToPx(64f).toInt()
    private val indicatorThickness = dpToPx(3f).toInt()
    /**
     * The slide that is running. It is cancelled before a new slide starts and cleared when a
     * slide ends.
     */
    private var indicatorAnimator: AnimatorSet? = null

    private val indicator = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            val radius = dpToPx(3f)
            // The radii come in four x/y pairs, for top-left, top-right, bottom-right and
            // bottom-left, so only the top corners are rounded.
            cornerRadii = floatArrayOf(
                radius, radius, radius, radius,
                0f, 0f, 0f, 0f,
            )
            setColor(activeColor)
        }
        visibility = View.VISIBLE
    }

    private val itemContainer = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    init {
        clipChildren = true
        // Children are clipped to the shape that outlineProvider supplies; onSizeChanged calls
        // invalidateOutline so that shape is rebuilt after a resize.
        clipToOutline = true
        outlineProvider = BubbleOutlineProvider(this)
        // The indicator is added first, so the full-size item container is drawn over it. The 32dp
        // width is replaced by moveIndicator.
        addView(indicator, LayoutParams(dpToPx(32f).toInt(), indicatorThickness))
        addView(
            itemContainer,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            ),
        )
    }

    private var layoutListenerAdded = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The flag installs the insets listener only on the first attach, while requestApplyInsets
        // runs on every attach so current insets are delivered again.
        if (!layoutListenerAdded) {
            layoutListenerAdded = true
            ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
                view.updatePadding(
                    bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
                )
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
        }
        ViewCompat.requestApplyInsets(this)
    }

    /**
     * Old items are replaced but selectedIndex is kept. If it no longer matches an item,
     * moveIndicator centres a 36dp indicator across the bar.
     */
    fun setItems(items: List<NavItem>) {
        this.items.clear()
        this.items += items
        itemViews.clear()
        itemContainer.removeAllViews()

        items.forEachIndexed { index, item ->
            val itemView = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                isClickable = true
                isFocusable = true
            }
            val iconView = ImageView(context).apply {
                setImageResource(item.iconRes)
                setColorFilter(inactiveColor)
                // With these tags, selectItem can find the icon and the label through
                // findViewWithTag without storing references to them.
                tag = "icon"
            }
            itemView.addView(
                iconView,
                LinearLayout.LayoutParams(
                    dpToPx(24f).toInt(),
                    dpToPx(24f).toInt(),
                ).apply { topMargin = dpToPx(6f).toInt() },
            )

            val labelView = TextView(context).apply {
                text = item.label
                textSize = 11f
                letterSpacing = 0.02f
                setTextColor(inactiveColor)
                typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                gravity = Gravity.CENTER
                maxLines = 1
                tag = "label"
                setPadding(0, dpToPx(3f).toInt(), 0, dpToPx(5f).toInt())
            }
            itemView.addView(
                labelView,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ),
            )

            itemView.setOnTouchListener(BubbleTouchListener(this, index, item))
            itemViews += itemView
            // A width of zero with weight 1 splits the row equally among all items.
            itemContainer.addView(
                itemView,
                LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f,
                ),
            )
        }
        // This is posted so it runs after the new children are laid out and have widths to
        // measure.
        post {
            if (selectedIndex >= 0) {
                moveIndicator(selectedIndex, false)
            }
        }
    }

    var selectedItemId: Int
        get() = items.getOrNull(selectedIndex)?.id ?: -1
        set(value) {
            // The item is chosen by id without animation; an id that matches no item changes
            // nothing.
            val index = items.indexOfFirst { it.id == value }
            if (index >= 0) {
                selectItem(index, false)
            }
        }

    fun setOnItemSelectedListener(listener: (Int) -> Boolean) {
        onItemSelectedListener = listener
    }

    /**
     * The entry is staggered: item i starts 30·i ms late, so the fourth waits 90 ms. Each item
     * rises 8dp and fades in over 320 ms.
     */
    fun animateItemsIn() {
        itemViews.forEachIndexed { index, view ->
            view.alpha = 0f
            view.translationY = dpToPx(8f)
            view.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(320L)
                .setStartDelay(index * 30L)
                .setInterpolator(decelerateInterpolator)
                .start()
        }
    }

    fun selectItem(index: Int, animate: Boolean) {
        // An index out of range is ignored. Otherwise every item is restyled, not only the old and
        // the new one.
        if (index < 0 || index >= itemViews.size) return
        val previousIndex = selectedIndex
        selectedIndex = index
        itemViews.forEachIndexed { itemIndex, itemView ->
            val isSelected = itemIndex == index
            val iconView = itemView.findViewWithTag<ImageView>("icon")
            val labelView = itemView.findViewWithTag<TextView>("label")
            val targetColor = if (isSelected) activeColor else inactiveColor

            iconView?.setColorFilter(targetColor)
            labelView?.setTextColor(targetColor)
            labelView?.typeface = Typeface.create(
                Typeface.SANS_SERIF,
                if (isSelected) Typeface.BOLD else Typeface.NORMAL,
            )

            // The icon grows back from 0.92 scale and the label fades up only when animation is
            // asked for and the selection really changed; selecting the same item again only
            // resets them.
            if (isSelected && animate && previousIndex != index) {
                iconView?.animate()?.cancel()
                iconView?.scaleX = 0.92f
                iconView?.scaleY = 0.92f
                iconView?.animate()
                    ?.scaleX(1f)
                    ?.scaleY(1f)
                    ?.setDuration(340L)
                    ?.setInterpolator(decelerateInterpolator)
                    ?.start()
                labelView?.alpha = 0.55f
                labelView?.animate()
                    ?.alpha(1f)
                    ?.setDuration(260L)
                    ?.setInterpolator(decelerateInterpolator)
                    ?.start()
            } else if (isSelected) {
                labelView?.alpha = 1f
                iconView?.scaleX = 1f
                iconView?.scaleY = 1f
            } else {
                iconView?.animate()?.scaleX(1f)?.scaleY(1f)?.setDuration(200L)?.start()
                // Unselected labels settle at 0.72 alpha, so they stay dimmer than the selected
                // one.
                labelView?.animate()?.alpha(0.72f)?.setDuration(200L)?.start()
            }
        }
        // The indicator slides only from a previous, different selection; the first selection
        // snaps into place.
        moveIndicator(index, animate && previousIndex >= 0 && previousIndex != index)
    }

    private var indicatorX = 0f

    // Places the indicator under the item at [index]; retried after layout while the bar is unmeasured.
    fun moveIndicator(index: Int, animate: Boolean) {
        if (width == 0 || height == 0) {
            post { moveIndicator(index, animate) }
            return
        }

        val anchorView = itemViews.getOrNull(index)
        // The width is half the item's width, kept between 28dp and 52dp. At density 2, a 180 px
        // item gives 90 px; a 240 px item gives 120, which is clamped to 104.
        val indicatorWidth = if (anchorView == null) {
            dpToPx(36f).toInt()
        } else {
            (anchorView.width * 0.5f)
                .toInt()
                .coerceIn(dpToPx(28f).toInt(), dpToPx(52f).toInt())
        }
        val targetX = if (anchorView != null) {
            // anchorView.left is measured inside the container, so the container's own left is
            // added. Example: 0 + 360 + (180 - 90) / 2 = 405.
            itemContainer.left + anchorView.left + (anchorView.width - indicatorWidth) / 2f
        } else {
            (width - indicatorWidth) / 2f
        }
        val targetY = notchDepth - indicatorThickness - dpToPx(4f)

        (indicator.layoutParams as LayoutParams).apply {
            width = indicatorWidth
            height = indicatorThickness
        }.also { indicator.layoutParams = it }
        (indicator.background.mutate() as? GradientDrawable)?.apply {
            val radius = dpToPx(3f)
            cornerRadii = floatArrayOf(
                radius, radius, radius, radius,
                0f, 0f, 0f, 0f,
            )
        }

        indicator.y = targetY
        if (!animate) {
            indicator.x = targetX
            indicatorX = targetX
            return
        }

        // startX is read before the cancel because the cancelled set's end listener writes its own
        // target into indicatorX; reading it first keeps the slide going on from where it was
        // stopped.
        val startX = indicatorX
        indicatorAnimator?.cancel()

        val deltaX = abs(targetX - startX)
        // The travel is measured as a share of the bar's width and adds up to 140 ms to a 260 ms
        // base, with 400 ms as the cap. Moving 540 px on a 1080 px bar gives 260 + 70 = 330 ms.
        val normalizedDelta = deltaX / width.coerceAtLeast(1)
        val dynamicDuration = (260L + (normalizedDelta * 140L).toLong()).coerceAtMost(400L)

        val moveAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = dynamicDuration
            interpolator = decelerateInterpolator
            addUpdateListener { animator ->
                val fraction = animator.animatedValue as Float
                val currentX = startX + fraction * (targetX - startX)
                indicator.x = currentX
                indicatorX = currentX
            }
        }

        val animatorSet = AnimatorSet().apply {
            play(moveAnimator)
            addListener(object : android.animation.AnimatorListenerAdapter() {
                // This also runs when the set is cancelled; a replacing call sets
                // indicatorAnimator again after its cancel.
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    indicatorX = targetX
                    indicatorAnimator = null
                }
            })
        }
        indicatorAnimator = animatorSet
        animatorSet.start()
    }

    /**
     * This converts density-independent pixels to pixels using the screen density.
     */
    private fun dpToPx(dp: Float): Float = dp * resources.displayMetrics.density

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        invalidateOutline()
        // After a resize the item positions change, so the indicator is placed again without
        // animation.
        if (w > 0 && h > 0 && selectedIndex >= 0) {
            moveIndicator(selectedIndex, animate = false)
        }
    }

    data class NavItem(
        val id: Int,
        val iconRes: Int,
        val label: String,
    )

    companion object {
        /**
         * This is passed to FrameLayout as the default style attribute; 0 means no theme attribute
         * is looked up.
         */
        const val defaultStyleAttr = 0

        @JvmStatic
        fun restoreSelection(bar: BubbleBottomBar) {
            // The indicator is placed again without animation; the call does nothing when no item
            // is selected.
            if (bar.selectedIndex >= 0) bar.moveIndicator(bar.selectedIndex, false)
        }
    }
}
