package se.pelnoto.beer.app.drink_config.create

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class CenterLinearLayoutManager : LinearLayoutManager {
    /**
     * Set in K0; calling E0 before K0 throws UninitializedPropertyAccessException.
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
    override fun E0(child: View, widthUsed: Int, heightUsed: Int) {
        child.let {

            val position = (it.layoutParams as RecyclerView.LayoutParams).a()
            super.E0(child, widthUsed, heightUsed)
            // Only the first and last positions change the padding; every other child is just
            // measured normally.
            if(position != 0 && position != a0()-1) return

            val orientation = u2()
            // Half the leftover space, clamped at zero: s0() 1080 and width 300 give 390, and a
            // child wider than s0() gives 0.
            val padding: Int = when(orientation){
                RecyclerView.HORIZONTAL -> {
                    val displaySize = s0()
                    val childWidth = it.measuredWidth
                    ((displaySize - childWidth) / 2).coerceAtLeast(0)
                }
                RecyclerView.VERTICAL -> {
                    val diplaySize = Y()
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
            if (position == a0() - 1) { //last item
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

    override fun K0(view: RecyclerView) {
        // Stored before super so E0 can pad this view.
        this.recyclerView = view
        super.K0(view)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // With no children yet, position 0 is measured through E0 so the padding is set before the
        // first layout pass.
        if (L() == 0) { //empty layout
            if (state.b() > 0) {// check if the actual adapter is empty
                val child = recycler.getViewForPosition(0)
                E0(child, 0, 0)
                recycler.B(child)
            }
        }
        super.onLayoutChildren(recycler, state)
    }
}
