/*
 * Draws one drink on a circular selector as a FrameLayout that moves and fades itself. The
 * constructor inflates the label and icon and takes its slot from circleIndex out of circleTotal.
 * onLayout then pushes the view out along that slot's angle. The owning Revolver calls updateAlpha
 * with its state and current rotation. Visibility depends on how close this slot is to that
 * rotation, measured by getAbs and isWithinReach. The icon is a glass frame chosen from the user's
 * drink times, and setScale fades the label as the view grows.
 */
package se.pelnoto.beer.common.button

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import se.pelnoto.beer.R
import app.user.User
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.glasses.Glass
import java.util.Objects
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

@SuppressLint("ViewConstructor")
public class DrinkCircleButton(
    context: Context,
    public val drink: Drink,
    public val circleIndex: Int,
    circleTotal: Int,
    private val isSubDrink: Boolean = false,
    public val subDrinkIndex: Int = 0
) : FrameLayout(context) {

    public val glass: Glass = Glass.fromType(drink.glassType)
    private val label: TextView
    private val subLabel: TextView
    public val icon: ImageView
    public var imageResource: Int = 0
        private set
    /**
     * Radians per slot, used in onLayout; with 8 drinks this is π/4.
     */
    private val angleStep = (2 * Math.PI) / circleTotal
    /**
     * This keeps the exact fraction of a turn in degrees, matching angleStep. circleTotal must
     * not be zero.
     */
    private val angleSpan = 360f / circleTotal
    /**
     * Slot angle in degrees, for example index 3 of 8 gives 135.
     */
    public val positionDegree: Float by lazy {
        angleSpan * circleIndex.toFloat()
    }
    public var yPosition: Float = 0f
        private set
    private var animator: ViewPropertyAnimator? = null

    init {
        clipChildren = false
        inflate(context, R.layout.drink_circle_button, this)
        label = findViewById(R.id.drink_label)
        subLabel = findViewById(R.id.sub_drink_label)
        icon = findViewById(R.id.drink_icon)
        label.text = drink.getDrinkLabel(context)
        subLabel.text = label.text

        // Sub drinks show their sub label and stay opaque, while main drinks start fully
        // transparent until updateAlpha raises them.
        if (isSubDrink) {
            subLabel.visibility = View.VISIBLE
        } else {
            label.visibility = View.VISIBLE
            alpha = 0f
        }
        // Turns the view back by its own slot angle, for example index 2 of 8 gives -90.
        rotation = (circleIndex * -1).toFloat() * angleSpan
        resetIcon()
    }

    public fun updateAlpha(state: Revolver.RevolverState?, currentRotation: Float) {
        val alphaToSet = when (state) {
            Revolver.RevolverState.ROTATING_TO_CLOSEST, Revolver.RevolverState.ROTATING -> {
                animator?.cancel()
                // Alpha falls linearly with distance and is clamped at 60 degrees: 30 degrees away
                // gives 0.5, and 60 or more gives 0.
                1 - (getAbs(currentRotation).coerceAtMost(60f) / 60f)
            }

            Revolver.RevolverState.SUB_GLASS_END -> {
                if (isWithinReach(currentRotation)) {
                    1f
                } else {
                    0f
                }
            }

            Revolver.RevolverState.IDLE -> {
                animator?.cancel()
                if (!isWithinReach(currentRotation)) {

                    // Out of reach while idle, the view fades to 0 over 300 ms, and the old
                    // animator is cancelled first so two fades never fight.
                    val propertyAnim = animate().apply {
                        interpolator = LinearInterpolator()
                        duration = 300L
                        alpha(0f)
                    }
                    propertyAnim.start()
                    animator = propertyAnim
                    // Returns the current alpha so the setAlpha call below does not jump before
                    // the fade runs.
                    alpha
                } else {
                    1f
                }
            }

            Revolver.RevolverState.FLING -> {
                1f
            }

            else -> {
                // A null state or any state not listed hides the button at once.
                0f
            }
        }
        setAlpha(alphaToSet)
    }

    // Shortest angular distance between the given rotation and this button's position.
    private fun getAbs(angle: Float): Float {
        val fullCircle = 360f
        // Adding 360 wraps angles from -360 upward into 0..360, so -30 becomes 330. For example,
        // with angle 350 and position 10, diff is 340 and wrappedDiff is 20, so the result is 20.
        val normalized = ((angle + fullCircle) % fullCircle)
        val diff = abs(normalized - positionDegree)
        val wrappedDiff = abs(diff - fullCircle)
        return diff.coerceAtMost(wrappedDiff)
    }


    public fun isWithinReach(degrees: Float): Boolean {
        // The distance is truncated before comparing, so with 8 slots (half span 22.5) a distance
        // of 22.9 still counts as within reach.
        val abs = getAbs(degrees).toInt()
        return (abs <= (angleSpan / 2))
    }

    public fun resetIcon() {
        updateIcon(null)
    }

    public fun updateIcon(me: User?) {
        val drawable = if (me == null) {
            // With no user, the frame is picked with both drink times null.
            glass.pickFrameId(null, null, true)
        } else {
            glass.pickFrameId(
                me.drinkTimeStart,
                me.drinkTimeEnd,
                true
            )
        }
        setImageResource(drawable)
    }

    public fun setImageResource(iconResource: Int) {
        imageResource = iconResource
        icon.setImageResource(imageResource)
    }

    public fun setScale(scale: Float) {
        val textMaxScale = 0.6f
        // A scale of 0.6 or less gives label alpha 1, a scale of 0.8 gives 0.5, and a scale of 1.0
        // gives 0.
        val textAlpha = 1f - ((scale.coerceAtLeast(textMaxScale) - textMaxScale) / 0.4f)
        label.alpha = textAlpha
        scaleX = scale
        scaleY = scale
        invalidate()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DrinkCircleButton) return false
        // Equality ignores circleIndex and subDrinkIndex and compares only the sub-drink flag and
        // drink identity.
        if (isSubDrink != other.isSubDrink) return false
        if (!drink.isTheSameDrink(other.drink)) return false
        return true
    }

    override fun hashCode(): Int {
        return Objects.hash(drink, isSubDrink)
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // Translation is recomputed only when the bounds change.
        if (changed) {
            // Place the button on its circle position, sub drinks further out.
            val phi = ((angleStep * circleIndex) + (Math.PI * 0.5f)).toDouble()
            val h = bottom - top
            var radius: Float = h / 2f
            val x = cos(phi).toFloat()
            val y = -sin(phi).toFloat()
            if (isSubDrink) {
                // A sub drink's radius is multiplied by (1 + subDrinkIndex), so index 1 sits at
                // twice h/2 from the centre.
                radius += radius * subDrinkIndex
            }
            yPosition = radius
            translationX = x * radius
            translationY = y * yPosition
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun toString(): String {
        return drink.getDrinkLabel(context)
    }
}
