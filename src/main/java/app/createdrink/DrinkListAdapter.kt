/*
 * Shows one glass icon per drink in a RecyclerView. setDrinks replaces the whole list and redraws
 * every row, and getDrink and indexOfDrink translate between positions and drinks. Each row's
 * click handler passes the row's root view, not the drink, to the listener captured when the row
 * was bound.
 */
package app.createdrink

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.lanrorel.DrinkListItem.DrinkItem
import se.pelnoto.beer.R
import se.pelnoto.beer.R.id as ViewIds
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.glasses.Glass

class DrinkListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Read in onBindViewHolder, so changing it affects only rows bound afterwards, not rows already
   * on screen.
   */
  private var onItemClickListener: ((View) -> Unit)? = null
  private val items: MutableList<DrinkItem> = mutableListOf()

  override fun getItemCount(): Int = items.size

  /**
   * The id comes from the item's hashCode, so two equal items produce the same id.
   */
  override fun getItemId(position: Int): Long = items[position].hashCode().toLong()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.create_drink_item, parent, false)
    return DrinkViewHolder(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item = items[position]
    (holder as DrinkViewHolder).bind(item.drink, onItemClickListener)
  }

  fun setOnItemClickListener(listener: ((View) -> Unit)?) {
    onItemClickListener = listener
  }

  fun setDrinks(drinks: List<Drink>) {
    items.clear()
    drinks.forEach {
      items.add(DrinkItem(it))
    }
    // The list is swapped wholesale with no diff, so every row must be rebound.
    notifyDataSetChanged()
  }

  fun getDrink(position: Int) = items[position].drink

  /**
   * isTheSameDrink decides the match rather than equality; when nothing matches, indexOfFirst
   * gives -1, which becomes null.
   */
  fun indexOfDrink(drink: Drink): Int? = items.indexOfFirst { it.drink.isTheSameDrink(drink) }
      .takeIf { it != -1 }

  class DrinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(ViewIds.drink_item_icon)

    @SuppressLint("ClickableViewAccessibility")
    fun bind(drink: Drink, onGlassClickListener: ((View) -> Unit)?) = with(itemView) {
      val glass = Glass.fromType(drink.glassType)
      icon.setImageResource(glass.getIconRes(true))
      // The listener sits on the whole row view, so a tap anywhere in the row fires it.
      setOnClickListener { onIconClick(onGlassClickListener, this@DrinkViewHolder, it) }
    }

    private fun onIconClick(
        function: ((View) -> Unit)?,
        holder: DrinkViewHolder,
        view: View
    ) {
      function?.invoke(holder.itemView)
    }
  }
}
