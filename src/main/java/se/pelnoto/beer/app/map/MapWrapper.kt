/*
 * Coordinator layout that runs an optional callback whenever a touch gesture starts or ends, then
 * dispatches the event as usual.
 */
package se.pelnoto.beer.app.map

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout

class MapWrapper @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    var mapWrapperListener: (() -> Unit)? = null

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                mapWrapperListener?.invoke()
            }
            MotionEvent.ACTION_DOWN -> {
                mapWrapperListener?.invoke()
            }
        }
        // The default dispatch result is returned, so the callback never consumes or blocks
        // touches meant for child views.
        return super.dispatchTouchEvent(event)
    }
}
