/*
 * Feeds a RecyclerView with a flat list of rows built from drink categories: one info header, then
 * for each category a title row, its drinks and a create-new row. setConfigs rebuilds that list.
 * getItemViewType and onCreateViewHolder map each row kind to a layout through the ViewType
 * ordinal. onBindViewHolder hands each row's data and the currently stored callbacks to the
 * matching holder. canMove, moveItem and moveDrinkWithinCategory let a drag caller check and apply
 * a reorder; moveItem and removeItem notify the RecyclerView, while moveDrinkWithinCategory swaps
 * a row's data without notifying.
 */
package app.lanrorel

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import se.pelnoto.beer.R
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.config.DrinkCategory
import se.pelnoto.beer.common.button.glasses.Glass
import drinkmodels.CategoryEntry

class LanroRelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows in display order; indexes here are adapter positions, so every position-taking method
     * below reads this list directly.
     */
    private val items = mutableListOf<DrinkListItem>()
    /**
     * Listeners are read when a row is bound, so a listener set later reaches only rows bound
     * after that.
     */
    private var visibilityListener: ((drink: Drink, visible: Boolean) -> Unit)? = null

    private var dragStartListener: ((RecyclerView.ViewHolder) -> Unit)? = null

    private var createNewListener: ((DrinkCategory.Category) -> Unit)? = null

    fun setOnDrinkVisibilityListener(listener: ((drink: Drink, visible: Boolean) -> Unit)?) {
        visibilityListener = listener
    }

    fun setOnDragStartListener(listener: ((RecyclerView.ViewHolder) -> Unit)?) {
        dragStartListener = listener
    }

    fun setOnCreateNewListener(listener: ((DrinkCategory.Category) -> Unit)?) {
        createNewListener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return items[position].hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each holder is cast to the type onCreateViewHolder built for the same item's view type,
        // so the cast holds as long as both derive the type from the same item; header rows have
        // nothing to bind.
        when (val item = items[position]) {
            is DrinkListItem.CategoryItem ->
                (holder as LanroRelViewHolder.CategoryViewHolder).bind(item.category)
            is DrinkListItem.DrinkItem ->
                (holder as LanroRelViewHolder.DrinkViewHolder).bind(item.drink, visibilityListener, dragStartListener)
            is DrinkListItem.CreateNewItem ->
                (holder as LanroRelViewHolder.CreateNewViewHolder).bind(item.category, createNewListener)
            is DrinkListItem.HeaderItem -> {}
        }
    }

    // A drink may only be dropped onto another drink, and only within its own category unless it is customized
    fun canMove(from: Int, to: Int): Boolean {
        // Because && short-circuits, the from-row casts run only once the target is known to be a
        // drink row.
        return items[to] is DrinkListItem.DrinkItem &&
                (
                        (items[from] as DrinkListItem.DrinkItem).drink.isCustomized ||
                                (items[from] as DrinkListItem.DrinkItem).drink.category == (items[to] as DrinkListItem.DrinkItem).drink.category
                        )
    }

    /**
     * Removing first shifts later rows up, so adding at to lands the item at its final index:
     * [A,B,C,D] with from=1, to=3 becomes [A,C,D,B], matching notifyItemMoved(1, 3).
     */
    fun moveItem(from: Int, to: Int) {
        val item = items[from]
        items.removeAt(from)
        items.add(to, item)
        notifyItemMoved(from, to)
    }

    /**
     * Returns the removed row so the caller can still use its data after the list has shrunk.
     */
    fun removeItem(adapterPosition: Int): DrinkListItem {
        val removed = items.removeAt(adapterPosition)
        notifyItemRemoved(adapterPosition)
        return removed
    }


    /**
     * Matches by equality on the drink and turns the -1 of indexOfFirst into null when no row
     * holds it.
     */
    fun indexOfDrink(drink: Drink): Int? {
        return items.indexOfFirst {
            it is DrinkListItem.DrinkItem && it.drink == drink
        }.takeIf { it != -1 }
    }

    /**
     * Replaces the row at movedDrinkPosition with a copy of its drink carrying the category of the
     * drink at targetPosition; the row keeps its index and no notify call is made. It then returns
     * all drinks of that category in reversed list order; since setConfigs lays drinks out by
     * descending priority, the result runs from the last shown drink to the first.
     */
    fun moveDrinkWithinCategory(movedDrinkPosition: Int, targetPosition: Int): List<Drink> {
        val movedDrink = (items[movedDrinkPosition] as DrinkListItem.DrinkItem).drink
        val targetCategory = (items[targetPosition] as DrinkListItem.DrinkItem).drink.category

        val updatedDrink = DrinkListItem.DrinkItem(
            movedDrink.copy(category = targetCategory)
        )

        // Replace in local items
        items.removeAt(movedDrinkPosition)
        items.add(movedDrinkPosition, updatedDrink)

        // Drinks of the target category, in reverse order
        val newCategoryDrinks = items
            .filterIsInstance<DrinkListItem.DrinkItem>()
            .filter { it.drink.category == targetCategory }
            .map { it.drink }
            .reversed()

        return newCategoryDrinks
    }

    fun isCustomizedAt(position: Int): Boolean {
        try {
            // as? yields null for non-drink rows, and == true turns that null into false; an
            // out-of-range position is caught and also yields false.
            return (items[position] as? DrinkListItem.DrinkItem)?.drink?.isCustomized == true
        } catch (ignored: IndexOutOfBoundsException) {
        }
        return false
    }

    fun isDrinkAt(position: Int): Boolean {
        return try {
            // An out-of-range position yields false rather than throwing.
            items[position] is DrinkListItem.DrinkItem
        } catch (ignored: IndexOutOfBoundsException) {
            false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanroRelViewHolder {
        // viewType is the ordinal from getItemViewType, so indexing values() turns it back into
        // the enum constant.
        return when (DrinkListItem.ViewType.values()[viewType]) {
            DrinkListItem.ViewType.HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.drink_config_header, parent, false)
                LanroRelViewHolder.HeaderViewHolder(view)
            }
            DrinkListItem.ViewType.CATEGORY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.drink_config_item_header, parent, false)
                LanroRelViewHolder.CategoryViewHolder(view)
            }

            DrinkListItem.ViewType.DRINK -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.drink_config_item, parent, false)
                LanroRelViewHolder.DrinkViewHolder(view)
            }

            DrinkListItem.ViewType.CREATE_NEW -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.drink_config_item_create_new, parent, false)
                LanroRelViewHolder.CreateNewViewHolder(view)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setConfigs(configs: List<CategoryEntry>) {
        items.clear()
        items.add(DrinkListItem.HeaderItem(R.string.drink_config_info))
        // Categories run by ascending priority, drinks by descending priority; two categories with
        // 2 and 1 drinks give 1 + (1+2+1) + (1+1+1) = 8 rows.
        configs.sortedWith(ConfigPriorityComparator()).forEach { config ->
            items.add(DrinkListItem.CategoryItem(config.category))
            config.drinks.sortedWith(DrinkPriorityComparator()).forEach { item -> items.add(DrinkListItem.DrinkItem(item)) }
            items.add(DrinkListItem.CreateNewItem(config.category))
        }
        // Every row may have changed, so the whole list is reported at once.
        notifyDataSetChanged()
    }

    sealed class LanroRelViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        class HeaderViewHolder(view: View) : LanroRelViewHolder(view)

        class CategoryViewHolder(view: View) : LanroRelViewHolder(view) {
            private val titleView: TextView = view.findViewById(R.id.drink_category_title)

            fun bind(drinkCategory: DrinkCategory) {
                // The title is a string resource id, passed to getString.
                titleView.text = itemView.context.getString(drinkCategory.category.getTitleRes())
            }
        }

        class DrinkViewHolder(view: View) : LanroRelViewHolder(view) {
            private val nameView: TextView = view.findViewById(R.id.drink_item_name)
            private val iconView: ImageView = view.findViewById(R.id.drink_item_icon)
            private val visibilitySwitch: CompoundButton = view.findViewById(R.id.drink_item_switch)
            private val dragHandle: View = view.findViewById(R.id.drink_item_drag_handle)
            private val customizedMarker: View = view.findViewById(R.id.drink_item_customized_marker)

            private fun visibilityClick(v: View) {
                visibilitySwitch.performClick()
            }

            @SuppressLint("ClickableViewAccessibility")
            fun bind(
                drink: Drink,
                onHideHideGlassListener: ((drink: Drink, visible: Boolean) -> Unit)?,
                onDragStartListener: ((RecyclerView.ViewHolder) -> Unit)?
            ) {
                // A recycled holder still has the previous drink's listener, which the isChecked
                // writes below would otherwise fire.
                visibilitySwitch.setOnCheckedChangeListener(null)
                // Tapping anywhere on the row toggles the switch via performClick, which in turn
                // fires the checked listener set at the end of bind.
                itemView.setOnClickListener { visibilityClick(it) }
                val glass = Glass.fromType(drink.glassType)
                iconView.setImageResource(glass.getIconRes(true))
                nameView.text = drink.getDrinkLabel(itemView.context)
                val overlay = itemView as? FrameLayout
                // Hidden drinks get a dark translucent foreground; this only applies when the
                // row's root view is a FrameLayout.
                if (drink.isVisible) {
                    overlay?.foreground = null
                    visibilitySwitch.isChecked = true
                } else {
                    overlay?.foreground = ContextCompat.getDrawable(itemView.context, android.R.drawable.screen_background_dark_transparent)
                    visibilitySwitch.isChecked = false
                }
                // INVISIBLE keeps the switch's space so rows stay aligned, and a non-hideable row
                // also stops reacting to taps.
                if (drink.isHideable) {
                    visibilitySwitch.visibility = View.VISIBLE
                    itemView.isClickable = true
                    itemView.isFocusable = true
                } else {
                    itemView.isClickable = false
                    itemView.isFocusable = false
                    visibilitySwitch.visibility = View.INVISIBLE
                }
                customizedMarker.visibility = if (!drink.isCustomized) View.INVISIBLE else View.VISIBLE
                // Only ACTION_DOWN starts a drag, reporting this holder; returning true for every
                // event keeps touches on the handle from reaching the row's click listener.
                dragHandle.setOnTouchListener { _, event ->
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        onDragStartListener?.invoke(this)
                    }
                    true // consume touch
                }
                // Installed last so the isChecked writes above do not report a change; only user
                // toggles reach the listener.
                visibilitySwitch.setOnCheckedChangeListener { _, isChecked ->
                    onHideHideGlassListener?.invoke(drink, isChecked)
                }
            }
        }

        class CreateNewViewHolder(view: View) : LanroRelViewHolder(view) {
            private val rootView = view

            private fun onCreateNewClicked(
                onCreateNewListener: ((DrinkCategory.Category) -> Unit)?,
                drinkCategory: DrinkCategory,
                v: View
            ) {
                onCreateNewListener?.invoke(drinkCategory.category)
            }

            fun bind(drinkCategory: DrinkCategory, onCreateNewListener: ((DrinkCategory.Category) -> Unit)?) {
                // A tap reports the category this create-new row was bound with.
                rootView.setOnClickListener { v -> onCreateNewClicked(onCreateNewListener, drinkCategory, v) }
            }
        }
    }

    class ConfigPriorityComparator : Comparator<CategoryEntry> {
        /**
         * Sorts categories by ascending priority.
         */
        override fun compare(drink: CategoryEntry, other: CategoryEntry) = compareValues(drink.category.priority, other.category.priority)
    }

    class DrinkPriorityComparator : Comparator<Drink> {
        /**
         * The arguments are swapped, so higher priority comes first: priorities 5 and 1 give
         * compareValues(1, 5) < 0 when comparing the 5 against the 1, placing the 5 first.
         */
        override fun compare(drink: Drink, other: Drink) = compareValues(other.priority, drink.priority)
    }
}
