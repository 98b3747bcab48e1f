/*
 * Shows the drink configuration list and lets the user reorder drinks by dragging and delete
 * customized entries by swiping. Rows come from the activity-scoped view model's drinkGroups flow
 * and go into LanroRelAdapter. Gestures run through an ItemTouchHelper whose callback asks the
 * adapter what may move or be swiped, changes the adapter while the gesture runs, and reports the
 * final order or the deleted drink back to the view model. A drag starts only when the adapter's
 * drag listener fires. The first visible row is saved with the instance state and scrolled back to
 * once after recreation.
 */
package app.lanrorel

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.DOWN
import androidx.recyclerview.widget.ItemTouchHelper.LEFT
import androidx.recyclerview.widget.ItemTouchHelper.RIGHT
import androidx.recyclerview.widget.ItemTouchHelper.UP
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.LanroRelBinding
import app.createdrink.CreateDrinkSheet
import app.util.isViewCreated
import app.util.viewLifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.analytics.BaseFragment
import se.pelnoto.beer.R

class LanroRelFragment : BaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, and binding throws outside that
     * window.
     */
    private var _binding: LanroRelBinding? = null
    private val binding
        get() = _binding!!

    override fun getSubtitle(context: Context): String {
        return getString(R.string.drink_config_title)
    }

    private val viewModel by activityViewModel<DrinkOrderViewModel>()

    /**
     * Created with the fragment rather than the view, so the same adapter and its rows are reused
     * when the view is rebuilt.
     */
    private val adapter = LanroRelAdapter().apply { setHasStableIds(true) }

    /**
     * Lazy so that requireContext, used for the swipe colour, runs only on first access in
     * onViewCreated, when the fragment is attached.
     */
    private val itemTouchHelper by lazy {
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(UP or DOWN, RIGHT) {

            private val background =
                ColorDrawable().apply { color = ContextCompat.getColor(requireContext(), R.color.red_analogous_900) }
            // These two fields carry a drag from onMove to clearView. Both start unset, so a tap
            // or a swipe alone saves no order.
            private var moved: Boolean? = null
            private var targetPosition: Int? = null

            // Replaces the flags passed to SimpleCallback for each row: only drink rows can be
            // dragged, and only customized rows can be swiped, in either direction.
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                val dragFlags: Int
                val swipeFlags: Int
                val position = viewHolder.bindingAdapterPosition
                dragFlags = if (adapter.isDrinkAt(position)) UP or DOWN else 0
                swipeFlags = if (adapter.isCustomizedAt(position)) LEFT or RIGHT else 0
                return makeMovementFlags(dragFlags, swipeFlags)
            }

            override fun canDropOver(
                recyclerView: RecyclerView,
                current: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return adapter.canMove(current.bindingAdapterPosition, target.bindingAdapterPosition)
            }

            // The adapter is updated on every step so the row follows the finger, and the last
            // target is kept for the save in clearView.
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                moved = true
                adapter.moveItem(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
                targetPosition = target.bindingAdapterPosition
                return true
            }

            override fun onSwiped(
                viewHolder: RecyclerView.ViewHolder,
                direction: Int
            ) {
                // If the removed row is a drink, it is passed to viewModel.deleteDrink.
                val deletedItem = adapter.removeItem(viewHolder.bindingAdapterPosition)
                if (deletedItem is DrinkListItem.DrinkItem) {
                    deletedItem.drink?.let { drink -> viewModel.deleteDrink(drink) }
                }
            }

            // With this off, drags begin only through startDrag, which is wired to the adapter's
            // drag listener in onViewCreated.
            override fun isLongPressDragEnabled() = false

            override fun onSelectedChanged(
                viewHolder: RecyclerView.ViewHolder?,
                actionState: Int
            ) {
                super.onSelectedChanged(viewHolder, actionState)
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder?.itemView?.alpha = 0.5f
                }
            }

            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ) {
                // Runs when any gesture ends. The dimmed drag alpha is undone here, and a finished
                // drag is saved once.
                super.clearView(recyclerView, viewHolder)
                viewHolder.itemView.alpha = 1.0f
                val to = targetPosition
                if (moved == true && to != null) {
                    // Reset before saving, so a later swipe or tap on this row does not save the
                    // order again.
                    moved = false
                    // moveDrinkWithinCategory returns the order that is then handed to
                    // saveDrinkOrder.
                    val newOrder = adapter.moveDrinkWithinCategory(viewHolder.bindingAdapterPosition, to)
                    targetPosition = null
                    viewModel.saveDrinkOrder(newOrder)
                }
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                val itemView = viewHolder.itemView

                // Fills only the strip the row has left. With right = 1000 and dX = -200 it spans
                // 800 to 1000, and a rightward swipe fills from the left edge instead.
                if (dX < 0) {
                    background.setBounds(
                        itemView.right + dX.toInt(),
                        itemView.top,
                        itemView.right,
                        itemView.bottom
                    )

                } else {
                    background.setBounds(
                        itemView.left,
                        itemView.top,
                        itemView.left + dX.toInt(),
                        itemView.bottom
                    )

                }
                // Drawn before super, so the row itself paints over the fill.
                background.draw(c)

                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LanroRelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the first visible row index under bundle_position only while a view exists,
        // because binding would throw otherwise.
        if (isViewCreated) {
            (binding.lanroRelList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                .let { outState.putInt("bundle_position", it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.lanroRelList.layoutManager = LinearLayoutManager(requireContext())
        binding.lanroRelList.adapter = adapter
        itemTouchHelper.attachToRecyclerView(binding.lanroRelList)

        // Local to this view, so each rebuilt view restores the scroll at most once, on the first
        // emission of groups.
        var restored = false
        viewModel.drinkGroups.onEach { groups ->
            adapter.setConfigs(groups)
            // Restore the saved scroll position once, after a short delay
            if (!restored && savedInstanceState != null) {
                restored = true
                val position = savedInstanceState.getInt("bundle_position")
                // Gives the list time to lay out the new rows before scrolling. Collection of
                // further groups waits during these 100 ms.
                delay(100)
                (binding.lanroRelList.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(position, 0)
            }
        }.launchIn(viewLifecycleScope)
        // A selected drink is scrolled into view when the adapter finds its index, and null
        // selections are ignored.
        viewModel.selectedDrink.onEach { selectedDrink ->
            selectedDrink ?: return@onEach

            adapter.indexOfDrink(selectedDrink)
                ?.let { binding.lanroRelList.scrollToPosition(it) }
            // Cleared even when the drink is not in the list, so the selection is handled only
            // once.
            viewModel.clearSelection()
        }.launchIn(viewLifecycleScope)
        adapter.setOnDrinkVisibilityListener { configItem, isHidden ->
            viewModel.setDrinkVisibility(configItem, isHidden)
        }
        adapter.setOnDragStartListener { holder ->
            itemTouchHelper.startDrag(holder)
        }
        // The listener's argument goes to CreateDrinkSheet, which is shown as a bottom sheet on
        // the parent fragment manager.
        adapter.setOnCreateNewListener {
            (CreateDrinkSheet.newInstance(it) as BottomSheetDialogFragment)
                .show(parentFragmentManager, "CreateDrinkFragment")
        }
    }

    /**
     * create builds the fragment with no arguments.
     */
    companion object FACTORY {
        fun create(): Fragment = LanroRelFragment()
    }
}
