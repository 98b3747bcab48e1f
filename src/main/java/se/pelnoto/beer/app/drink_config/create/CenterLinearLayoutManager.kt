package se.pelnoto.beer.app.drink_config.create

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class CenterLinearLayoutManager : LinearLayoutManager {
    /**
     * Set in onAttachedToWindow; measuring before it throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(
        context,
        orientation,
        reverseLayout
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    // Pads the RecyclerView so that the first and the last item can be scrolled to the center.
    override fun measureChildWithMargins(child: View, widthUsed: Int, heightUsed: Int) {
        child.let {

            val position = (it.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition
            super.measureChildWithMargins(child, widthUsed, heightUsed)
            // Only the first and last positions change the padding; every other child is just
            // measured normally.
            if(position != 0 && position != itemCount-1) return

            val orientation = getOrientation()
            // Half the leftover space, clamped at zero: width 1080 and width 300 give 390, and a
            // child wider than the view gives 0.
            val padding: Int = when(orientation){
                RecyclerView.HORIZONTAL -> {
                    val displaySize = width
                    val childWidth = it.measuredWidth
                    ((displaySize - childWidth) / 2).coerceAtLeast(0)
                }
                RecyclerView.VERTICAL -> {
                    val diplaySize = height
                    val childHeight = it.measuredHeight
                    ((diplaySize - childHeight) / 2).coerceAtLeast(0)
                }
                else -> return
            }

            // Both sides get the same padding, so either end can reach the center.
            if (position == 0) { //first item
                if (orientation == RecyclerView.HORIZONTAL) {
                    recyclerView.setPaddingRelative(
                        padding,
                        recyclerView.paddingTop,
                        padding,
                        recyclerView.paddingBottom
                    )
                } else {
                    recyclerView.setPaddingRelative(
                        recyclerView.paddingStart,
                        padding,
                        recyclerView.paddingEnd,
                        padding
                    )
                }
            }
            // With a single item, this and the block above both run with the same value.
            if (position == itemCount - 1) { //last item
                if (orientation == RecyclerView.HORIZONTAL) {
                    recyclerView.setPaddingRelative(
                        padding,
                        recyclerView.paddingTop,
                        padding,
                        recyclerView.paddingBottom
                    )
                } else {
                    recyclerView.setPaddingRelative(
                        recyclerView.paddingStart,
                        padding,
                        recyclerView.paddingEnd,
                        padding
                    )
                }
            }
        }
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        // Stored before super so measureChildWithMargins can pad this view.
        this.recyclerView = view
        super.onAttachedToWindow(view)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // With no children yet, position 0 is measured through measureChildWithMargins so the padding is set before the
        // first layout pass.
        if (childCount == 0) { //empty layout
            if (state.itemCount > 0) {// check if the actual adapter is empty
                val child = recycler.getViewForPosition(0)
                measureChildWithMargins(child, 0, 0)
                recycler.recycleView(child)
            }
        }
        super.onLayoutChildren(recycler, state)
    }
}
