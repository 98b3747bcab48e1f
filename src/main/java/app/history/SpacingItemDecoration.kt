package app.history

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves a gap of [spacingDp] above every row but the first, so the history rows and headers don't
 * touch.
 */
class SpacingItemDecoration(private val spacingDp: Int = 4) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = (spacingDp * view.resources.displayMetrics.density).toInt()
        }
    }
}
