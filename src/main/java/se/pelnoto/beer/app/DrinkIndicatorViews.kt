package se.pelnoto.beer.app

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import app.contact.ColorPalette
import app.converters.Logger
import com.google.android.material.imageview.ShapeableImageView
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.common.button.glasses.Glass

/**
 * Overlay with one indicator per palette entry; each indicator shows at most one drinking friend.
 */
class DrinkIndicatorViews @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val indicators: MutableList<Indicator>
    private var viewWidth = 0
    private var viewHeight = 0

    init {
        // Set up the layout parameters for the indicators
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )

        // Create the color indicators
        indicators = ArrayList()
        val size = ColorPalette.getPaletteSize()
        for (i in 0 until size) {
            val colorIndicator = Indicator(context, ColorPalette.getPalette()[i])
            // Inserting at index 0 reverses palette order in the list, while views are added in
            // palette order; the shuffle below makes list order random anyway.
            indicators.add(0, colorIndicator)
            addView(colorIndicator, layoutParams)
        }

        // Run the indicators in random order
        indicators.shuffle()
    }

    /**
     * Return the non-matched indicators
     *
     * @param onlineFriends Drinking friends; matched friends are removed from this list
     * @return Indicators were there is no matching friend present
     */
    private fun matchFriendIndicators(onlineFriends: MutableList<Friend>): MutableList<Indicator> {
        // Create a list with only "not friends"
        val unmatchedIndicators: MutableList<Indicator> = ArrayList()

        // Check all indicators, some may already be in use
        for (indicator in indicators) {
            // Try to match the current indicator with the online friends
            if (indicator.friend != null) {
                // The first online friend that matches keeps this indicator and is removed from
                // onlineFriends, so it is not given a second indicator later.
                var matches = false
                val iterator = onlineFriends.listIterator()
                while (iterator.hasNext()) {
                    val onlineFriend = iterator.next()
                    if (indicator.friend?.areItemsTheSame(onlineFriend) == true) {
                        // Set this new online friend as the displayed friend
                        indicator.friend = onlineFriend
                        indicator.refreshGlassImage()
                        iterator.remove()
                        matches = true
                        break
                    }
                }

                // An indicator whose friend is no longer online is hidden and freed for reuse by a
                // new friend.
                if (!matches) {
                    // Set all "not online" indicators to fully transparent
                    indicator.imageAlpha = 0
                    indicator.friend = null
                    unmatchedIndicators.add(indicator)
                }
            } else {
                // Add any new indicators View
                unmatchedIndicators.add(indicator)
            }
        }
        return unmatchedIndicators
    }

    /**
     * Position the indicators in the coordinate space based on the view size.
     * Ignore borders/margins to help put indicators near the extreme edge
     */
    private fun positionIndicators() {
        // Position indicators
        for (indicator in indicators) {
            indicator.layoutAt(viewWidth, viewHeight)
        }
    }

    /**
     * Update the view with the latest information about drinking friends
     *
     * @param drinkingFriends List of drinking friends
     */
    fun showDrinkingFriends(drinkingFriends: List<Friend>) {
        // Copy the list of drinking friends to a new list instance to allow modifications
        val onlineFriends = ArrayList(drinkingFriends)
        // After this call onlineFriends holds only friends that have no indicator yet.
        val unmatchedIndicators = matchFriendIndicators(onlineFriends)

        // See if we have any friends left
        if (onlineFriends.isNotEmpty()) {
            // If so place these friends on any unmatched indicator (probably not perfect
            // but its show)
            var count = 0
            for (friend in onlineFriends) {
                // Use any remaining indicators
                if (unmatchedIndicators.isEmpty()) {
                    // Friends beyond the number of free indicators are not shown.
                    break
                } else {
                    val indicator = unmatchedIndicators.removeAt(0)
                    indicator.friend = friend
                    indicator.refreshGlassImage()
                    // count starts at 1, so reveals are staggered: the first new friend at 200 ms,
                    // the second at 400 ms, and so on.
                    count++
                    indicator.startAnimationDelayed((count * 200).toLong())
                }
            }
        }
    }

    override fun onLayout(
        changed: Boolean, left: Int, top: Int, right: Int, bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)

        // Available space inside the padding
        viewWidth = right - left - paddingLeft - paddingRight
        viewHeight = bottom - top - paddingTop - paddingBottom

        // Move the indicators to their new positions
        positionIndicators()
    }

    private inner class Indicator internal constructor(context: Context,
                                                       private val location: FloatArray?) :
        ShapeableImageView(context) {

        private var entryAnimation: ScaleAnimation? = null
        var friend: Friend? = null
        private var pendingDelay: Long = 0

        /**
         * The pivot depends on the measured size, so the animation must be rebuilt whenever
         * the size changes.
         */
        private fun createEntryAnimation(centerX: Int, centerY: Int) {
            // Scales from 0 to full size around the indicator centre in view-local coordinates.
            entryAnimation = ScaleAnimation(
                0f,
                1f,
                0f,
                1f,
                Animation.ABSOLUTE,
                centerX.toFloat(),
                Animation.ABSOLUTE,
                centerY.toFloat())
            entryAnimation!!.run {
                interpolator = OvershootInterpolator(5f)
                duration = 600
                fillBefore = true
                // fillAfter keeps the full-size end state once the animation finishes.
                fillAfter = true
            }
        }

        private fun revealDelayed(indicator: Indicator) {
            indicator.imageAlpha = 255
            indicator.startAnimation(indicator.entryAnimation)
        }

        private fun revealNow(indicator: Indicator) {
            indicator.imageAlpha = 255
            indicator.startAnimation(indicator.entryAnimation)
        }

        /**
         * Animate the entry after the given delay, or remember the delay until the
         * indicator has been laid out
         */
        fun startAnimationDelayed(delayMs: Long) {
            // entryAnimation stays null until the first layoutAt, so earlier requests are
            // deferred; only the latest delay is kept.
            if (entryAnimation != null) {
                Logger.debug(this, "Starting animation with delay = $delayMs")
                postDelayed({ revealDelayed(this@Indicator) }, delayMs)
            } else {
                // Can't start yet, will be done upon layoutAt()
                pendingDelay = delayMs
            }
        }

        // Update the image if the friend is currently drinking
        fun refreshGlassImage() {
            // The image changes only while the friend is drinking or has recently been; otherwise
            // the previous image remains.
            if (friend != null) {
                // This indicator has a friend, check it out
                if (friend!!.isDrinking || friend!!.hasRecentlyBeenDrinking()) {
                    // Friend is drinking, update the image
                    Logger.debug(this, friend!!.displayName + " still drinking - update glass")
                    setImageResource(
                        Glass.fromType(friend!!.lastGlassType)
                            .pickFrameId(
                                friend!!.drinkTimeStart, friend!!.drinkTimeEnd, false
                            )
                    )
                }
            }
        }

        /**
         * Now that the view has been laid out and the child views measured, update the position
         * and start any delayed animations
         *
         * @param containingViewWidth Containing view width
         * @param containingViewHeight Containing view height
         */
        fun layoutAt(containingViewWidth: Int, containingViewHeight: Int) {
            // Measure the layout child
            val unspecifiedMeasure =
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            // UNSPECIFIED measures the natural image size, independent of the parent's
            // constraints.
            measure(unspecifiedMeasure, unspecifiedMeasure)

            // Find centered position
            val drawingOffsetX = measuredWidth / 2
            val drawingOffsetY = measuredHeight / 2

            // On every size change, re-create the entry animation
            if (location != null) {
                // Calculate indicator position
                translationX = (containingViewWidth * location[0] - drawingOffsetX)
                // location holds x and y as fractions of the container, plus a scale; e.g. width
                // 1000, location[0] 0.25 and measured width 100 give translationX 250 - 50 = 200.
                // A null location leaves the position unchanged.
                translationY = (containingViewHeight * location[1] - drawingOffsetY)
                scaleX = (location[2])
                scaleY = (location[2])
            }
            // Re-created on every layout, so the pivot uses the new measured size.
            createEntryAnimation(drawingOffsetX, drawingOffsetY)

            // Start/schedule any pending animation
            if (pendingDelay > 0) {
                // Delays from showDrinkingFriends are at least 200 ms, so 0 means none pending;
                // clearing it stops later layouts from replaying the reveal.
                postDelayed({ revealNow(this@Indicator) }, pendingDelay)
                pendingDelay = 0
            }
        }

        override fun toString(): String {
            return "Indicator{" +
                    "friend=" + friend +
                    '}'
        }

        init {
            // Indicators start invisible until a friend is assigned and revealed.
            imageAlpha = 0
        }
    }
}
