/*
 * Shows a bottom sheet where the user picks a drink template from a horizontal, snapping carousel,
 * names it and saves it into a target category. Drink lists and neighbouring categories come from
 * flows in a fragment-scoped view model. Scrolling changes which drink is selected there, and the
 * selection is read back when saving. The saved result goes to a view model shared with the host
 * activity before the sheet closes. The target category is read from the arguments that
 * newInstance writes, under the same key.
 */
package app.createdrink

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.binding.CreateDrinkBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.lanrorel.DrinkOrderViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.pelnoto.beer.app.drink_config.create.CenterLinearLayoutManager
import se.pelnoto.beer.common.button.config.DrinkCategory
import se.pelnoto.beer.common.button.glasses.Glass
import app.converters.Logger
import app.util.dpToPx
import app.util.intToDp
import app.util.viewLifecycleScope

class CreateDrinkSheet : BottomSheetDialogFragment() {

    companion object {

        /**
         * The category must travel as a Serializable argument because onViewCreated reads it back
         * with getSerializable under this key.
         */
        fun newInstance(category: DrinkCategory.Category): Fragment {
            return CreateDrinkSheet().apply {
                arguments = Bundle().apply {
                    putSerializable("category_target", category)
                }
            }
        }
    }

    /**
     * Shared with the host activity, so the saved drink stays visible there after this sheet is
     * dismissed.
     */
    private val savedDrinksViewModel: DrinkOrderViewModel by activityViewModel()

    private val createDrinkViewModel: CreateDrinkViewModel by viewModel()

    private var binding: CreateDrinkBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * through the non-null assertion.
     */
    private val requireBinding: CreateDrinkBinding
        get() = binding!!

    private val adapter: DrinkListAdapter = DrinkListAdapter().apply {
        // This runs when the fragment is built, before the adapter is attached, because
        // RecyclerView rejects stable-id changes once the adapter has observers.
        setHasStableIds(true)
    }

    /**
     * Holds the single running glass animation, so a new click can cancel the previous one.
     */
    private var glassLoadJob: Job? = null

    /**
     * Assigned in onViewCreated, before the drinks flow is collected, so selectCategory and the
     * save handler can rely on it.
     */
    private lateinit var targetCategory: DrinkCategory.Category

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Sets the collapsed height from 460 through the app's two unit helpers.
        dialog.behavior.peekHeight = 460.intToDp().dpToPx()
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CreateDrinkBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The scroll listener calls requireBinding, so it is removed before the binding is
        // cleared.
        requireBinding.createDrinkList.clearOnScrollListeners()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ctx = requireContext()
        // A saved state means the view model already holds a selection, so the list restores that
        // drink instead of jumping to the target category.
        val isRecreation = savedInstanceState != null

        // ── RecyclerView setup ──
        val layoutManager = CenterLinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false)
        requireBinding.createDrinkList.layoutManager = layoutManager
        // Snapping keeps one item centred, which the scroll listener below treats as the
        // selection.
        LinearSnapHelper().attachToRecyclerView(requireBinding.createDrinkList)

        requireBinding.createDrinkList.adapter = adapter

        // ── Item click: scroll to item + animate its glass ──
        adapter.setOnItemClickListener { clickedView: View ->
            val position = layoutManager.getPosition(clickedView)
            requireBinding.createDrinkList.smoothScrollToPosition(position)

            val drink = adapter.getDrink(position)
            // If the clicked view is no longer bound to a DrinkViewHolder, the scroll still
            // happens but no animation starts.
            val vh = requireBinding.createDrinkList.findContainingViewHolder(clickedView) as? DrinkListAdapter.DrinkViewHolder
            vh?.let { holder ->
                val glass = Glass.fromType(drink.glassType)
                // Cancelling the previous job fires its completion handler, which resets that
                // holder's icon.
                glassLoadJob?.cancel()
                // The animation runs only while the lifecycle is resumed.
                glassLoadJob = viewLifecycleScope.launchWhenResumed {
                    glass.animateFrames(holder.icon)
                }.also { job ->
                    job.invokeOnCompletion { cause ->
                        if (cause != null) {
                            // A non-null cause means the animation was cancelled or failed, so the
                            // static button icon replaces the partly drawn frame.
                            holder.icon.setImageResource(glass.getIconRes(isButton = true))
                        }
                    }
                }
            }
        }

        // ── Name validation ──
        requireBinding.createDrinkName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // The button is enabled only while the name has a non-whitespace character.
                requireBinding.createDrinkButton.isEnabled = !s?.toString().isNullOrBlank()
            }
        })

        // ── Exit ──
        requireBinding.createDrinkExit.setOnClickListener {
            this@CreateDrinkSheet.dismiss()
        }

        // ── Name field focus → expand ──
        requireBinding.createDrinkName.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        // ── Save button ──
        requireBinding.createDrinkButton.setOnClickListener {
            val name = requireBinding.createDrinkName.text.toString()
            // This check repeats the enabled rule in case the click arrives anyway.
            if (name.isBlank()) return@setOnClickListener

            viewLifecycleScope.launchWhenResumed {
                // With no centred drink selected yet, nothing is saved and the sheet stays open.
                val selected = createDrinkViewModel.selectedDrink.value ?: return@launchWhenResumed
                // The title is trimmed, so "  Lager " is saved as "Lager".
                val saved = createDrinkViewModel.saveDrink(
                    drink = selected,
                    targetCategory = targetCategory,
                    title = name.trim()
                )
                Logger.hideKeyboard(activity)
                savedDrinksViewModel.selectDrink(saved)
                dismiss()
            }
        }

        // ── Scroll tracking: sync selection with center item ──
        requireBinding.createDrinkList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = requireBinding.createDrinkList.layoutManager as CenterLinearLayoutManager
                val first = lm.findFirstVisibleItemPosition()
                val last = lm.findLastVisibleItemPosition()
                if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION) {
                    // The middle of the visible range is taken as the centred item; with positions
                    // 3 to 5 visible this gives 4, and with 2 to 5 integer division gives 3.
                    val center = (first + last) / 2
                    val centerDrink = adapter.getDrink(center)
                    createDrinkViewModel.selectDrink(centerDrink)
                }
            }
        })

        // ── Category buttons ──
        requireBinding.createDrinkCategoryStart.setOnClickListener {
            // The view model holds the neighbours as a triple: first is the previous category,
            // third the next.
            val startCategory = createDrinkViewModel.neighborCategories.value.first
            selectCategory(startCategory)
        }

        requireBinding.createDrinkCategoryEnd.setOnClickListener {
            val endCategory = createDrinkViewModel.neighborCategories.value.third
            selectCategory(endCategory)
        }

        // ── Read arguments ──
        @Suppress("DEPRECATION")
        targetCategory = requireArguments().getSerializable("category_target") as DrinkCategory.Category

        // ── Observe drinks ──
        createDrinkViewModel.customizableDrinks
            .onEach { customizableDrinks ->
                adapter.setDrinks(customizableDrinks)

                // This runs again for every new drink list the flow emits, not just the first.
                if (isRecreation) {
                    // On recreation — restore the previously selected drink
                    val currentSelection = createDrinkViewModel.selectedDrink.value
                    if (currentSelection != null) {
                        val index = adapter.indexOfDrink(currentSelection)
                        if (index != null) {
                            // The 200 ms wait lets the newly set drinks lay out. The instant jump
                            // and the smooth scroll that follows both target the same index.
                            delay(200)
                            requireBinding.createDrinkList.scrollToPosition(index)
                            requireBinding.createDrinkList.smoothScrollToPosition(index)
                        }
                    }
                } else {
                    // First creation — select the target category's first drink
                    delay(200)
                    // On a fresh sheet, each emission scrolls back to the first drink of the
                    // requested category.
                    selectCategory(targetCategory)
                }
            }
            .launchIn(viewLifecycleScope)

        // ── Observe neighbor categories ──
        createDrinkViewModel.neighborCategories
            .onEach { (start, middle, end) ->
                if (start != null) {
                    requireBinding.createDrinkCategoryStart.setText(start.getTitleRes())
                    requireBinding.createDrinkCategoryStart.visibility = View.VISIBLE
                } else {
                    requireBinding.createDrinkCategoryStart.visibility = View.INVISIBLE
                }

                // The middle label only has its text updated; its visibility never changes here.
                middle?.let {
                    requireBinding.createDrinkCategoryMiddle.setText(it.getTitleRes())
                }

                if (end != null) {
                    requireBinding.createDrinkCategoryEnd.setText(end.getTitleRes())
                    requireBinding.createDrinkCategoryEnd.visibility = View.VISIBLE
                } else {
                    requireBinding.createDrinkCategoryEnd.visibility = View.INVISIBLE
                }
            }
            .launchIn(viewLifecycleScope)
    }

    // ── Helpers ──────────────────────────────────────────────────────────

    private fun selectCategory(targetCategory: DrinkCategory.Category?) {
        // A null or unknown category finds no entry in the map, so nothing scrolls.
        val drinksInCategory = createDrinkViewModel.drinksByCategory.value[targetCategory] ?: return
        val targetDrink = drinksInCategory.first()
        // Nothing happens if the first drink of the category is missing from the adapter's current
        // list.
        val index = adapter.indexOfDrink(targetDrink) ?: return
        requireBinding.createDrinkList.smoothScrollToPosition(index)
    }
}
