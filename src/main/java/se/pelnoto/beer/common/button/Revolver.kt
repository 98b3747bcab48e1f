/*
 * A circular FrameLayout that lays drink buttons around a wheel, turns the wheel by drags and
 * flings, and can open a vertical column of sub-drinks for the focused button. Touches go through
 * a GestureDetectorCompat into onScroll, onFling and onSingleTapUp. These only change fields such
 * as rotation, subGlassOffset and state, then call invalidate. onDraw then advances one animation
 * frame for the current RevolverState, such as stepping toward a target angle, scaling, or sliding
 * the sub-glass column, and draws the children through a rotated, shifted matrix. Sub-glasses and
 * availability reports need bindDrinks to have stored a non-empty config list, and results reach
 * the caller through the listener callbacks.
 */
package se.pelnoto.beer.common.button

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout

import androidx.core.view.GestureDetectorCompat

import app.converters.Logger

import app.user.User

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.min
import kotlin.math.sin

import transform.SharedMatrix

import drinkmodels.CategoryEntry
import lanrorel.LanroRelUtils

import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.config.DrinkCategory.Category as CategoryKind
import se.pelnoto.beer.common.button.glasses.Glass.DrinkType

/**
 * Implements OnGestureListener itself, so touchHelper delivers its gesture callbacks back to this
 * view.
 */
class Revolver @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), GestureDetector.OnGestureListener {

    /**
     * Callbacks fire from both gesture handling and onDraw, so some of them may arrive once per
     * drawn frame.
     */
    interface RevolverListener {
        // on angle change
        fun onGlassFocused(type: DrinkType)

        /**
         * Called after the sub-glass buttons have been added and the state is SUB_GLASS_START.
         */
        fun onSubGlassOpened()

        /**
         * Called only when the tapped sub-glass differs from the focused drink, after the wheel
         * button at that index has been replaced.
         */
        fun onSubGlassPicked(drink: Drink)

        /**
         * Sent on every IDLE frame for which a config entry and an availability pair exist for the
         * focused drink, so it can repeat with the same values.
         */
        fun onSubGlassAvailability(
            hasUpperSubGlass: Boolean,
            hasDownerSubGlass: Boolean,
            drink: Drink?
        )

        /**
         * Called when a tap lands while the wheel is IDLE and a button is within reach.
         */
        fun onDrinkSelected(drink: Drink)
    }

    /**
     * ROTATING, FLING and the SUB_GLASS states are driven by gestures. The *_TO_CLOSEST,
     * SUB_GLASS_START and SUB_GLASS_END states are animated by onDraw, and onTouchEvent ignores
     * gestures while in those.
     */
    enum class RevolverState {
        IDLE,
        ROTATING,
        ROTATING_TO_CLOSEST,
        SUB_GLASS_START,
        SUB_GLASS_DRAGGING,
        SUB_GLASS_DRAGGING_TO_CLOSEST,
        SUB_GLASS_END,
        FLING;

        /**
         * SUB_GLASS_END is excluded, so endSubGlass returns false once closing has begun.
         */
        fun isSubGlassState(): Boolean {
            return listOf(SUB_GLASS_START, SUB_GLASS_DRAGGING, SUB_GLASS_DRAGGING_TO_CLOSEST).contains(
                this
            )
        }
    }

    /**
     * Runs the focused glass's frame animation. While it is active, onTouchEvent does not pass
     * events to the gesture detector.
     */
    private var job: Job? = null
    /**
     * Stays null until bindDrinks receives a non-empty list. Until then, opening sub-glasses and
     * reporting availability both bail out.
     */
    private var drinkConfigs: List<CategoryEntry>? = null
    /**
     * Set in onLayout to half the width, and also used as the radius of the circular clip.
     */
    private var centerX: Float = 0.0f
    private var centerY: Float = 0.0f
    private var subGlassViews: MutableList<DrinkCircleButton>? = null
    var listener: RevolverListener? = null
    private var rotation: Float = 0f
    private var rotationStep: Int = 0
    private var lastAngle: Double = 0.0
    /**
     * Vertical shift added to the drawing matrix. While scrolling it is clamped to the range 0 to
     * maxYScroll.
     */
    private var subGlassOffset: Float = 0.0f
    private var subGlassTarget: Float = 0.0f
    /**
     * Per-frame pixel step toward subGlassTarget. startSubGlassDrag sets its magnitude to 15 and
     * its sign to the direction of travel.
     */
    private var subGlassStep: Int = -1
    /**
     * The sub-glass for the same drink as the focused wheel button. It is drawn at glassScale and
     * the others at 0.6.
     */
    private var selectedSubGlass: DrinkCircleButton? = null
    /**
     * Upper bound for subGlassOffset, read from the last sub-glass once it has been laid out.
     */
    private var maxYScroll: Float = 0f
    private var flingAnimator: ValueAnimator? = null
    /**
     * Remembers the focused button, so onGlassFocused fires only when the focus moves to a
     * different button.
     */
    private var activeGlassView: DrinkCircleButton? = null
    /**
     * Uses the Main dispatcher, so animateFrames runs on the UI thread alongside onDraw.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Keyed by position index around the wheel.
     */
    private val glassViews: MutableMap<Int, DrinkCircleButton> = mutableMapOf()

    /**
     * Scale of the focused glass. The step functions move it between 0.6 and 1.0 by 0.6/18 per
     * frame.
     */
    private var glassScale: Float = 1.0f

    /**
     * Builds new params on each access, so every child fills the whole view.
     */
    private val glassLayoutParams
        get() = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

    private var state: RevolverState = RevolverState.IDLE
    private val clipPath = Path()

    private val transformMatrix = Matrix()
    /**
     * Whole degrees. It stays -1 until rotateToGlass picks a target.
     */
    private var targetDegree = -1
    private val touchHelper: GestureDetectorCompat =
        GestureDetectorCompat(context, this)

    init {
        // With long press off, the detector never reports long presses, and onLongPress is empty
        // anyway.
        touchHelper.setIsLongpressEnabled(false)
        // Lets scaled or shifted children draw past their own bounds.
        clipChildren = false
        isClickable = true
        // ViewGroups skip onDraw by default. onDraw drives every animation step here, so it must
        // run.
        setWillNotDraw(false)
        // The layout preview has no bound data, so seven sample buttons with indices 0 to 6 out of
        // 7 are shown.
        if (isInEditMode) {
            addDebugGlasses()
        }
    }

    private fun addDebugGlasses() {
        glassViews[0] = DrinkCircleButton(
            context,
            Drink(CategoryKind.BEERS, DrinkType.Beer, 0, "", false, true, true),
            0,
            7
        )
        glassViews[1] = DrinkCircleButton(
            context,
            Drink(CategoryKind.WINES, DrinkType.WineRed, 0, "", false, true, true),
            1,
            7
        )
        glassViews[2] = DrinkCircleButton(
            context,
            Drink(CategoryKind.SPARKLING, DrinkType.Champagne, 0, "", false, true, true),
            2,
            7
        )
        glassViews[3] = DrinkCircleButton(
            context,
            Drink(CategoryKind.GROG, DrinkType.Grog, 0, "", false, true, true),
            3,
            7
        )
        glassViews[4] = DrinkCircleButton(
            context,
            Drink(CategoryKind.HARD, DrinkType.Whisky, 0, "", false, true, true),
            4,
            7
        )
        glassViews[5] = DrinkCircleButton(
            context,
            Drink(CategoryKind.COCKTAILS, DrinkType.Cocktail, 0, "", false, true, true),
            5,
            7
        )
        glassViews[6] = DrinkCircleButton(
            context,
            Drink(CategoryKind.SHOTS, DrinkType.Shot, 0, "", false, true, true),
            6,
            7
        )
    }

    /**
     * Jumps straight to the matching button's angle without animating. If no button matches both
     * glass type and name, rotation is unchanged, but sub-glasses still close, scale resets and
     * the state becomes IDLE.
     */
    private fun snapToGlassView(drinkType: DrinkType?, drinkName: String?) {
        Logger.log(this, "snapToGlassView: $drinkType, $drinkName")
        val findFn: ((DrinkCircleButton) -> Boolean) = { view: DrinkCircleButton ->
            view.drink.glassType == drinkType && view.drink.name == drinkName
        }
        glassViews.values.find { findFn.invoke(it) }?.let {
            rotation = it.positionDegree
        }
        if (state.isSubGlassState()) {
            removeSubGlasses()
        }
        glassScale = 1.0f
        state = RevolverState.IDLE
        invalidateView()
    }

    /* Visuals - Glasses */

    private fun rotateToGlass(glassView: DrinkCircleButton?, speedFactor: Int) {
        // A null target leaves state and rotation untouched. Otherwise the state becomes
        // ROTATING_TO_CLOSEST and onDraw steps toward targetDegree.
        if (glassView == null) return
        targetDegree = glassView.positionDegree.toInt()
        Logger.log(this, "RotationTarget set to $targetDegree")
        // The sign of the sine picks the shorter way round. For example, rotation 350 and target
        // 10 gives sin(-340°) > 0, so the step is +1 per speed unit and the wheel crosses 360 to
        // reach 10 in 20 degrees instead of 340.
        val sign = if (sin(Math.toRadians((targetDegree - rotation).toDouble())) < 0) {
            -1
        } else {
            1
        }
        rotationStep = sign * speedFactor
        state = RevolverState.ROTATING_TO_CLOSEST
        invalidateView()
    }

    private fun startSubGlassDrag(subGlass: DrinkCircleButton?) {
        if (subGlass == null) return
        // The target is the chosen sub-glass's offset from the centre. onDraw then steps
        // subGlassOffset toward it.
        subGlassTarget = getSubGlassYOffset(subGlass)
        val sign = if ((subGlassTarget - subGlassOffset) < 0) -1 else 1
        subGlassStep = sign * 15
        state = RevolverState.SUB_GLASS_DRAGGING_TO_CLOSEST
        invalidateView()
    }

    private fun removeSubGlasses() {
        // Resetting the offset to 0 puts the wheel back at its unshifted vertical position.
        subGlassViews?.forEach { this.removeView(it) }
        subGlassViews?.clear()
        subGlassOffset = 0f
    }

    private fun cancelFling() {
        // end() jumps the animator to its final value. The empty onAnimationEnd adds nothing, and
        // the wheel then eases to the closest button at 2 degrees per frame.
        flingAnimator?.end()
        flingAnimator = null
        rotateToGlass(getClosestGlassInCircle(), 2)
    }

    private fun findSubGlassAt(y: Float): DrinkCircleButton? {
        // Turns a touch y into a distance above the centre, then picks the sub-glass whose
        // distance is nearest to it. For y = centerY the distance is 0, which selects the
        // sub-glass whose offset equals the current subGlassOffset, i.e. the one at the centre.
        val offset = -1 * (y - centerY)
        return subGlassViews?.minByOrNull { abs(offset - getSubGlassDistance(it)) }
    }

    private fun getClosestGlassInCircle(): DrinkCircleButton? {
        // Returns the first button whose isWithinReach accepts the current rotation, or null if
        // none does.
        return glassViews.values.find { it.isWithinReach(rotation) }
    }

    private fun getSubGlassDistance(glassView: DrinkCircleButton): Float {
        return getSubGlassYOffset(glassView) - subGlassOffset
    }

    private fun getSubGlassYOffset(glassView: DrinkCircleButton): Float {
        return glassView.yPosition - centerY
    }

    private fun angleOf(event: MotionEvent?): Double {
        // A null event returns lastAngle, so the resulting rotation delta is zero.
        if (event == null) return lastAngle
        val originX = event.x - centerX
        // The angle is measured around the bottom-centre point (centerX, 2 * centerY) and
        // normalised to 0 to 360. A point straight above it gives atan2 = -90°, which becomes 270.
        val originY = event.y - 2 * centerY
        return (Math.toDegrees(atan2(originY.toDouble(), originX.toDouble())) + 360) % 360
    }

    private fun invalidateView() {
        invalidate()
    }

    /* Animation Steps */

    private fun isSubGlassNearTarget(): Boolean {
        // Snapping once within two steps stops the offset overshooting and bouncing. With a step
        // of 15, any gap under 30 px jumps straight to the target.
        return abs(subGlassTarget - subGlassOffset) < abs(subGlassStep) * 2
    }

    private fun isRotationNearTarget(): Boolean {
        // With a step of 2, any gap under 4 degrees jumps straight to targetDegree.
        return abs(targetDegree - rotation) < abs(rotationStep) * 2
    }

    private fun snapToClosestGlass() {
        // Needs both a listener and a focused button. The other buttons get their icons reset
        // before the selection is reported.
        val revolverListener = listener ?: return
        val closestGlass = getClosestGlassInCircle() ?: return
        glassViews.values.filter { it != closestGlass }.forEach { it.resetIcon() }
        revolverListener.onDrinkSelected(closestGlass.drink)
        // The previous animation is cancelled first, so only one glass animates at a time.
        job?.cancel()
        job = coroutineScope.launch {
            closestGlass.glass.animateFrames(closestGlass.icon)
        }
    }

    override fun onShowPress(event: MotionEvent) = Unit

    private fun replaceSubGlass(closestSubGlass: DrinkCircleButton) {
        // Swaps the wheel button at the sub-glass's index for a new button that shows the picked
        // drink with the sub-glass's image, at the same position.
        removeView(glassViews[closestSubGlass.circleIndex])
        val drink = closestSubGlass.drink
        val subGlass = DrinkCircleButton(
            context,
            drink,
            closestSubGlass.circleIndex,
            glassViews.values.size
        )
        subGlass.setImageResource(closestSubGlass.imageResource)
        glassViews[closestSubGlass.circleIndex] = subGlass
        addView(subGlass, glassLayoutParams)
    }

    /* Visuals - Animations */

    private fun stepScaleDown(): Boolean {
        // Returns true only once the scale is already at the 0.6 floor. From 1.0 it takes about 12
        // decrements of 0.0333, then one more call clamps it and reports completion without
        // invalidating.
        return if (glassScale > 0.6f) {
            glassScale -= 0.6f / 18
            invalidateView()
            false
        } else {
            glassScale = 0.6f
            true
        }
    }

    private fun stepScaleUp(): Boolean {
        // Mirrors stepScaleDown: it raises the scale toward 1.0 and returns true once there.
        return if (glassScale < 1.0f) {
            glassScale += 0.6f / 18
            invalidateView()
            false
        } else {
            glassScale = 1.0f
            true
        }
    }

    private fun setMaxYScroll(subGlassTypes: MutableList<DrinkCircleButton>) {
        // Watches only the sub-glass with the highest subDrinkIndex, since its laid-out yPosition
        // bounds the scroll. An empty list leaves maxYScroll at its previous value.
        subGlassTypes.maxByOrNull { it.subDrinkIndex }?.addOnLayoutChangeListener(object :
            OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removing the listener first means it runs for one layout pass only.
                v.removeOnLayoutChangeListener(this)
                v as DrinkCircleButton
                maxYScroll = kotlin.math.max(0f, abs(v.yPosition))
            }
        })
    }

    fun startFling() {
        // Spins one full turn past the current angle over 1.5 s after a 200 ms delay. The state
        // switches to FLING only when the animation actually starts, and from then on onDraw
        // follows the animator.
        val startValue = rotation
        val endValue = startValue + 360
        val animator = ValueAnimator.ofFloat(startValue, endValue)
        animator.duration = 1500
        animator.interpolator = OvershootInterpolator()
        animator.startDelay = 200
        animator.start()
        flingAnimator = animator
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                state = RevolverState.FLING
                invalidateView()
            }

            override fun onAnimationEnd(animation: Animator) = Unit

            override fun onAnimationCancel(animation: Animator) = Unit

            override fun onAnimationRepeat(animation: Animator) = Unit
        })
    }

    fun endSubGlass(): Boolean {
        // Returns whether sub-glasses were open. SUB_GLASS_END makes onDraw grow the scale back to
        // 1.0 and then return to IDLE.
        if (state.isSubGlassState()) {
            removeSubGlasses()
            state = RevolverState.SUB_GLASS_END
            invalidateView()
            return true
        }
        return false
    }

    /* Touch Events */

    override fun onDown(event: MotionEvent): Boolean {
        // Recording the angle on every down means the first scroll delta is measured from where
        // the finger landed. A touch during a fling stops it and snaps to the nearest button.
        lastAngle = angleOf(event)
        if (state == RevolverState.FLING) {
            cancelFling()
        }
        // Returning false lets the event fall through to super.onTouchEvent, which keeps the
        // gesture coming because the view is clickable.
        return false
    }

    /**
     * Each frame advances the current state by one step. Steps that are not finished call
     * invalidate, which schedules the next frame.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        transformMatrix.reset()
        transformMatrix.setTranslate(0.0f, centerY)
        canvas.clipPath(clipPath)
        // Publishes the translation-only matrix through SharedMatrix before any rotation is added.
        SharedMatrix.matrix.reset()
        SharedMatrix.matrix.set(transformMatrix)
        when (state) {
            RevolverState.ROTATING -> {
                stepScaleDown()
            }
            RevolverState.IDLE -> {
                val focusedDrink = getClosestGlassInCircle()?.drink
                val entry: CategoryEntry? = drinkConfigs?.let {
                    LanroRelUtils.findEntry(
                        it, focusedDrink
                    )
                }
                if (entry != null) {
                    // Only reported when both the config entry and its availability pair exist.
                    // The pair is destructured as (upper, downer).
                    val availability = entry.getAvailability(focusedDrink)
                    if (availability != null) {
                        val (upperGlassAvailable: Boolean, downerGlassAvailable: Boolean) = availability
                        listener?.onSubGlassAvailability(
                            upperGlassAvailable, downerGlassAvailable, focusedDrink
                        )
                    }
                }
            }
            RevolverState.SUB_GLASS_DRAGGING -> {
                stepScaleDown()
            }
            // This state lasts a single frame. It starts the column at the selected sub-glass's
            // offset, or 0 without one, and moves on to SUB_GLASS_DRAGGING.
            RevolverState.SUB_GLASS_START -> {
                subGlassOffset = selectedSubGlass?.let { getSubGlassYOffset(it) } ?: 0f
                subGlassTarget = subGlassOffset
                state = RevolverState.SUB_GLASS_DRAGGING
                stepScaleDown()
            }
            RevolverState.SUB_GLASS_END -> {
                if (stepScaleUp()) {
                    state = RevolverState.IDLE
                    invalidateView()
                }
            }
            RevolverState.FLING -> {
                stepScaleDown()
                // The fling value runs far past 360 and is wrapped. A start of 10 plus a
                // 4200-degree spin gives (4210 + 360) % 360 = 250. Once the animator stops
                // running, cancelFling snaps to the closest button.
                val animatedValue = flingAnimator?.animatedValue as Float? ?: 0f
                if (flingAnimator?.isRunning != true) {
                    cancelFling()
                } else {
                    rotation = (animatedValue + 360) % 360
                    invalidateView()
                }
            }
            RevolverState.ROTATING_TO_CLOSEST -> {
                // Truncating to whole degrees lets integer steps land exactly on targetDegree. For
                // example, 37.8 becomes 37.
                rotation = rotation.toInt().toFloat()
                val isRotationComplete = rotation == targetDegree.toFloat()
                if (!isRotationComplete) {
                    rotation = if (isRotationNearTarget()) {
                        targetDegree.toFloat()
                    } else {
                        (rotation + 360 + rotationStep) % 360
                    }
                }
                // Scaling up runs alongside the rotation, and the state returns to IDLE only when
                // both have finished.
                val isScaleComplete = stepScaleUp()
                if (isRotationComplete && isScaleComplete) {
                    state = RevolverState.IDLE
                }
                invalidateView()
            }
            RevolverState.SUB_GLASS_DRAGGING_TO_CLOSEST -> {
                // The target is truncated to whole pixels. The near-target snap then sets the
                // offset exactly equal to it, so the equality check can succeed.
                subGlassTarget = subGlassTarget.toInt().toFloat()
                val isOffsetComplete = subGlassTarget == subGlassOffset
                if (!isOffsetComplete) {
                    if (isSubGlassNearTarget()) {
                        subGlassOffset = subGlassTarget
                    } else {
                        subGlassOffset += subGlassStep
                    }
                }
                val scaleComplete = stepScaleDown()
                if (isOffsetComplete && scaleComplete) {
                    // Returns to dragging rather than IDLE, so the column stays open for further
                    // scrolling or taps.
                    state = RevolverState.SUB_GLASS_DRAGGING
                }
                invalidateView()
            }
            else -> {}
        }

        transformMatrix.preRotate(rotation, centerX, centerX)
        // The rotation is applied about the pivot, and the sub-glass shift is added afterwards, so
        // everything drawn on this canvas next is turned and moved.
        transformMatrix.postTranslate(0.0f, subGlassOffset)
        canvas.concat(transformMatrix)
        // Buttons within reach use the animated glassScale and all others sit at 0.6. Each
        // button's alpha follows the state and rotation.
        glassViews.values.forEach {
            if (it.isWithinReach(rotation)) {
                if (activeGlassView != it) {
                    listener?.onGlassFocused(it.glass.drinkType)
                    activeGlassView = it
                }
                it.setScale(glassScale)
            } else {
                it.setScale(0.6f)
            }
            it.updateAlpha(state, rotation)
        }
        subGlassViews?.forEach {
            if (it == selectedSubGlass) {
                it.setScale(glassScale)
            } else {
                it.setScale(0.6f)
            }
        }
    }

    /**
     * Spins the revolver when a fast horizontal fling happens while rotating.
     */
    override fun onFling(
        e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float
    ): Boolean {
        // Only a horizontal fling of at least 7000 px/s that starts while already rotating spins
        // the wheel.
        if (state != RevolverState.ROTATING) return false
        val isFling = Math.abs(velocityX) >= 7000.0.toFloat()
        if (!isFling) return false
        state = RevolverState.FLING
        val sign = if (velocityX < 0) -1 else 1
        // The spin is 4000 to 4360 degrees in the fling's direction, so the landing button varies.
        // It decelerates over 10 s while onDraw wraps each value into 0 to 360.
        val endValue = sign * (4000f + (Math.random() * 360).toFloat())
        val startValue = rotation
        val animator = ValueAnimator.ofFloat(startValue, startValue + endValue)
        animator.duration = 10_000
        animator.interpolator = DecelerateInterpolator(2.0f)
        animator.start()
        flingAnimator = animator
        invalidateView()
        return false
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The centres are recomputed before the children are laid out. The clip circle's radius is
        // half the width.
        centerX = (right - left) / 2.0f
        centerY = (bottom - top) / 2.0f
        clipPath.reset()
        clipPath.addCircle(centerX, centerY, centerX, Path.Direction.CW)
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onLongPress(event: MotionEvent) = Unit

    private fun scrollSubGlasses(distanceY: Float) {
        // The detector reports distanceY as previous y minus current y, so the offset follows the
        // finger. Each result is clamped to 0 to maxYScroll: offset 20 with distanceY 50 gives
        // -30, which becomes 0.
        subGlassOffset -= distanceY
        if (subGlassOffset < 0) {
            subGlassOffset = 0f
        }
        subGlassOffset = min(subGlassOffset, maxYScroll)
        invalidateView()
    }

    override fun onScroll(
        e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float
    ): Boolean {
        // In IDLE, the first scroll decides the gesture: mostly horizontal starts rotating,
        // otherwise it tries to open the sub-glass column.
        when (state) {
            RevolverState.ROTATING -> {
                val angle = angleOf(e2)
                // Adding 360 before the modulo handles crossing the 0/360 seam. With rotation 10,
                // lastAngle 359 and angle 1, the result is (10 - 358 + 360) % 360 = 12, a turn of
                // 2 degrees.
                rotation = (rotation + (angle - lastAngle).toFloat() + 360) % 360
                lastAngle = angle
                invalidateView()
            }
            RevolverState.SUB_GLASS_DRAGGING -> {
                scrollSubGlasses(distanceY)
                return true
            }
            RevolverState.IDLE -> {
                // The scroll that switches to ROTATING does not turn the wheel itself. Later
                // scrolls use the angle stored in onDown.
                if (kotlin.math.abs(distanceX) > kotlin.math.abs(distanceY)) {
                    state = RevolverState.ROTATING
                } else {
                    // start sub glasses
                    val drinkConfigs = drinkConfigs
                    // Each early return leaves the state at IDLE, with no sub-glasses added.
                    val closestGlass = getClosestGlassInCircle()
                        ?: return true
                    if (listener == null) return true
                    if (drinkConfigs == null) return true
                    // Entries without sub-drinks give null, so the column stays empty.
                    val entry = LanroRelUtils.findEntry(
                        drinkConfigs, closestGlass.drink
                    )?.takeIf { it.hasSubDrinks() }
                    val subGlassTypes: List<Drink>? = entry?.getSubDrinks()
                    // Sub-glasses are sorted by priority, and each one takes the wheel button's
                    // circle index and its own position i in the sorted order.
                    subGlassViews = subGlassTypes
                        ?.sortedWith(PriorityComparator())
                        ?.mapIndexed { i, drink ->
                            DrinkCircleButton(
                                context, drink, closestGlass.circleIndex, drinkConfigs.size, true, i
                            )
                        }
                        ?.toMutableList()
                    val subGlasses = subGlassViews
                    if (subGlasses.isNullOrEmpty()) {
                        // With no sub-drinks, a cancelled copy of e2 is fed to the detector so it
                        // drops the current gesture. The copy is recycled straight after.
                        val cancelEvent = MotionEvent.obtain(e2).apply {
                            action = MotionEvent.ACTION_CANCEL
                        }
                        touchHelper.onTouchEvent(cancelEvent)
                        cancelEvent.recycle()
                        return false
                    }
                    // Null when no sub-glass matches the focused drink. The column then opens at
                    // offset 0.
                    selectedSubGlass = subGlasses.firstOrNull { drinkToFind ->
                        drinkToFind.drink.isTheSameDrink(getClosestGlassInCircle()?.drink)
                    }
                    subGlasses.forEach {
                        addView(
                            it, glassLayoutParams
                        )
                    }

                    // maxYScroll is armed before the state changes, so it can be set by the first
                    // layout of the new views.
                    setMaxYScroll(subGlasses)
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    state = RevolverState.SUB_GLASS_START
                    listener?.onSubGlassOpened()
                }
                invalidateView()
            }
            else -> Unit
        }
        return false
    }

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        when (state) {
            RevolverState.ROTATING -> {
                rotateToGlass(getClosestGlassInCircle(), 2)
                invalidateView()
            }
            RevolverState.IDLE -> {
                snapToClosestGlass()
                invalidateView()
            }
            RevolverState.SUB_GLASS_DRAGGING -> {
                val subGlass = findSubGlassAt(event.y)
                if (subGlass != null) {
                    // Tapping the drink already on the wheel just closes the column. Otherwise the
                    // wheel button is replaced before closing, because endSubGlass removes the
                    // sub-glass views.
                    val isSameDrink = subGlass.drink.isTheSameDrink(getClosestGlassInCircle()?.drink)
                    if (isSameDrink) {
                        endSubGlass()
                    } else {
                        replaceSubGlass(subGlass)
                        listener?.onSubGlassPicked(subGlass.drink)
                        endSubGlass()
                    }
                }
                invalidateView()
            }
            else -> Unit
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (job?.isActive == true) {
            // ignore gestures while the glass animation is running
            return super.onTouchEvent(event)
        }
        // During animated transitions, gestures are not passed to the detector, so the frame steps
        // in onDraw finish undisturbed.
        if (listOf(
                RevolverState.SUB_GLASS_START,
                RevolverState.ROTATING_TO_CLOSEST,
                RevolverState.SUB_GLASS_DRAGGING_TO_CLOSEST,
                RevolverState.SUB_GLASS_END
            ).contains(state)
        ) {
            return super.onTouchEvent(event)
        }

        // ACTION_UP still reaches the handling below, because onSingleTapUp and onFling both
        // return false.
        if (touchHelper.onTouchEvent(event)) {
            return true
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                if (state == RevolverState.SUB_GLASS_DRAGGING) {
                    // Lifting the finger while dragging slides the column to the sub-glass nearest
                    // the centre line.
                    startSubGlassDrag(findSubGlassAt(centerY))
                } else if (state == RevolverState.ROTATING) {
                    rotateToGlass(getClosestGlassInCircle(), 2)
                }
                invalidateView()
            }

            MotionEvent.ACTION_CANCEL -> {
                // A cancel closes an open column, or otherwise eases the wheel to the nearest
                // button.
                if (!endSubGlass()) {
                    rotateToGlass(getClosestGlassInCircle(), 2)
                }
                invalidateView()
            }
            MotionEvent.ACTION_DOWN -> Unit
        }

        return super.onTouchEvent(event)
    }

    fun bindDrinks(drinkConfigs: List<CategoryEntry>, user: User?) {
        // An empty list is ignored and the previous configuration is kept.
        if (drinkConfigs.isEmpty()) return
        this.drinkConfigs = drinkConfigs

        var anyChanges = false
        // When the count differs from the stored buttons, every child is removed and the wheel is
        // rebuilt from scratch.
        if (glassViews.isNotEmpty() && glassViews.size != drinkConfigs.size) {
            // if we have views but the count has changed, remove and recalculate
            Logger.log(this, "Clearing all categories in UI")
            this.removeAllViews()
            glassViews.clear()
        }
        LanroRelUtils.flattenDrinks(drinkConfigs).mapIndexed { index, drink ->
            DrinkCircleButton(context, drink, index, drinkConfigs.size)
        }.forEachIndexed { index, newButton ->
            val existingButton = glassViews[index]
            // Each new button replaces the one stored at its index unless the two compare equal.
            if (existingButton != newButton) {
                removeView(existingButton)
                glassViews[index] = newButton
                addView(newButton, glassLayoutParams)
                anyChanges = true
            }
        }
        // The user's icon is always refreshed, but the wheel snaps to their last glass only when
        // some button changed.
        if (user != null) {
            selectGlassForUser(user)
            if (anyChanges) {
                snapToGlassView(user.lastGlassType, user.customDrink)
            }
        }
    }

    fun selectGlassForUser(user: User?) {
        // stop whatever animations
        job?.cancel()
        if (user == null) return
        glassViews.values
            .find { drinkCircleButton ->
                drinkCircleButton.drink.glassType == user.lastGlassType && drinkCircleButton.drink.name == user.customDrink
            }?.updateIcon(user)
    }

    fun updateSubGlassForUser(user: User?) {
        if (user == null) return
        // Uses the same glass-type-and-name match as selectGlassForUser, but searches the open
        // sub-glass column.
        subGlassViews?.find { drinkCircleButton ->
            drinkCircleButton.drink.glassType == user.lastGlassType && drinkCircleButton.drink.name == user.customDrink
        }?.updateIcon(user)
    }

}
