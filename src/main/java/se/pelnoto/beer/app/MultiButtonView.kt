/*
 * Shows a horizontally scrolling row of buttons built from MultiButtonData items. The inflated
 * layout supplies a LinearLayout container. setButtons clears the container, inflates one layout
 * per item chosen by its ButtonColor, wires click and long-click to the two listener properties,
 * then scrolls back to the start. The listeners are read at click time, so they may be set before
 * or after setButtons.
 */
package se.pelnoto.beer.app

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import app.contact.ButtonColor
import app.contact.MultiButtonData
import se.pelnoto.beer.R

class MultiButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr, defStyleRes) {

    private val buttonContainer: LinearLayout
    var onButtonClickedListener: ((MultiButtonData) -> Unit)? = null
    var onButtonLongPressListener: ((MultiButtonData) -> Unit)? = null
    /**
     * Null until setButtons runs, and null again after setButtons(null).
     */
    private var buttonViews: MutableList<View>? = null

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.multi_button_layout, this)
        // inflate with this as root attaches the layout here and returns this, so the lookup
        // searches this view's own children.
        buttonContainer = rootView.findViewById(R.id.buttonLayout)
        // Sample buttons appear only in the layout editor preview; at runtime the row starts
        // empty.
        if (isInEditMode) {
            // Editor default content
            setButtons(
                listOf(MultiButtonData("First button"),
                    MultiButtonData("Second button"),
                    MultiButtonData("Third button with quite long text"))
            )
        }
    }

    private fun createButtonView(buttonData: MultiButtonData): View {
        // Different layouts for the button colors
        val buttonLayout: View = when (buttonData.style) {
            ButtonColor.Yellow -> {
                // Passing false leaves the inflated view detached; setButtons adds it later.
                LayoutInflater.from(context)
                    .inflate(R.layout.multi_button_small_button, buttonContainer, false)
            }
            ButtonColor.Blue -> {
                LayoutInflater.from(context).inflate(
                    R.layout.multi_button_small_button_complementary, buttonContainer, false
                )
            }
        }

        // Configure the button itself
        val targetButton = buttonLayout.findViewById<Button>(R.id.button)
        targetButton.text = buttonData.text
        // Each lambda captures its own buttonData, so a callback receives the item its button was
        // built from.
        targetButton.setOnClickListener { handleClick(buttonData) }
        targetButton.setOnLongClickListener { handleLongClick(buttonData) }
        return buttonLayout
    }

    private fun handleClick(buttonData: MultiButtonData) {
        onButtonClickedListener?.invoke(buttonData)
    }

    /**
     * Returning true consumes the long press, even with no listener set, so no click follows it.
     */
    private fun handleLongClick(buttonData: MultiButtonData): Boolean {
        onButtonLongPressListener?.invoke(buttonData)
        return true
    }

    /**
     * Create buttons from the given button data
     *
     * @param buttons List of buttons to display (set to null to remove all)
     */
    fun setButtons(buttons: List<MultiButtonData>?) {
        // Remove all buttons (if any)
        buttonContainer.removeAllViews()

        // Create each button view
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // A null list leaves buttonViews null and the container empty, as does an empty list.
        buttonViews = buttons?.map { buttonData ->
            createButtonView(buttonData)
        }?.toMutableList()

        // Add the buttons
        buttonViews?.forEach { v ->
            buttonContainer.addView(v, layoutParams)
        }

        // Always scroll to most left position when this method is called
        scrollTo(0, 0)
    }
}
