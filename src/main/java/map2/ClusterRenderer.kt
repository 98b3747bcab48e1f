/*
 * Draws map cluster markers from one off-screen layout. The count goes into one of three text
 * views sized for one, two or three digits, and up to five glass icons fill the glass slots. The
 * layout is inflated, measured and laid out once when the renderer is built. Each
 * getDescriptorForCluster call then rewrites those views and draws them into a new bitmap. A
 * single item gets its own glass icon as the marker image. Both balloon adapters take this
 * renderer to map a tapped marker back to its cluster or item.
 */
package map2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import se.pelnoto.beer.R

class ClusterRenderer<Item : GlassIconSource>(private val context: Context,
                                              map: GoogleMap,
                                              clusterManager: ClusterManager<Item>,
                                              layoutInflater: LayoutInflater) :
  DefaultClusterRenderer<Item>(context, map, clusterManager) {

  @SuppressLint("InflateParams")
  private val clusterView: ViewGroup = (layoutInflater.inflate(R.layout.cluster_item, null) as ViewGroup).apply {
    layoutParams = ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT)
    // Unspecified specs let the view take its natural size. That size is fixed here and reused for
    // every bitmap, so later text or image changes do not resize it.
    measure(
      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    // Gives the children their positions at the origin so that draw renders them into the bitmap.
    layout(0, 0, measuredWidth, measuredHeight)
  }

  private val singleDigitView = clusterView.findViewById<TextView>(R.id.cluster_glass_count_digit_single)
  private val doubleDigitView = clusterView.findViewById<TextView>(R.id.cluster_glass_count_digit_double)
  private val tripleDigitView = clusterView.findViewById<TextView>(R.id.cluster_glass_count_digit_triple)

  private val centerGlassView = clusterView.findViewById<ImageView>(R.id.cluster_glass_center)
  private val glassView1 = clusterView.findViewById<ImageView>(R.id.cluster_glass_1)
  private val glassView2 = clusterView.findViewById<ImageView>(R.id.cluster_glass_2)
  private val glassView3 = clusterView.findViewById<ImageView>(R.id.cluster_glass_3)
  private val glassView4 = clusterView.findViewById<ImageView>(R.id.cluster_glass_4)

  /**
   * List order is fill order: the first drink goes to the center glass, then to slots 1 to 4.
   */
  private val glassViews: List<ImageView> = listOf(centerGlassView, glassView1, glassView2, glassView3, glassView4)

  override fun getDescriptorForCluster(cluster: Cluster<Item>): BitmapDescriptor {
    val clusterSize = cluster.size

    when {
      // Example: a size of 7 shows the single-digit view, 42 the double and 150 the triple. Views
      // not chosen are INVISIBLE, so they keep their space in the fixed layout.
      clusterSize <= 9 -> {
        singleDigitView.text = clusterSize.toString()
        singleDigitView.visibility = View.VISIBLE
        doubleDigitView.visibility = View.INVISIBLE
        tripleDigitView.visibility = View.INVISIBLE
      }
      clusterSize <= 99 -> {
        doubleDigitView.text = clusterSize.toString()
        singleDigitView.visibility = View.INVISIBLE
        doubleDigitView.visibility = View.VISIBLE
        tripleDigitView.visibility = View.INVISIBLE
      }
      else -> {
        tripleDigitView.text = clusterSize.toString()
        singleDigitView.visibility = View.INVISIBLE
        doubleDigitView.visibility = View.INVISIBLE
        tripleDigitView.visibility = View.VISIBLE
      }
    }

    // Every slot is hidden first because the view is shared, and a smaller cluster must not show
    // glasses left from a bigger one.
    glassViews.forEach { it.visibility = View.GONE }

    // At most five items are drawn. A cluster of 8 fills all five slots, and the other three
    // appear only in the count.
    val drinksToDisplay = cluster.items.take(glassViews.size)
    drinksToDisplay.forEachIndexed { idx, drink ->
      val glassView = glassViews[idx]
      // Each glass bitmap is rendered again on every cluster draw.
      glassView.setImageBitmap(drink.createIcon(glassView.context))
      glassView.visibility = View.VISIBLE
    }

    // A new ARGB_8888 bitmap of the measured size receives the drawn view and is then wrapped as a
    // Maps descriptor.
    return BitmapDescriptorFactory.fromBitmap(
      Bitmap.createBitmap(clusterView.measuredWidth, clusterView.measuredHeight, Bitmap.Config.ARGB_8888)
        .also { clusterView.draw(Canvas(it)) }
    )
  }

  override fun onBeforeClusterItemRendered(item: Item, markerOptions: MarkerOptions) {
    // A single item uses its own glass bitmap, built with the renderer's context, as its marker
    // icon.
    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.createIcon(context)))
  }
}
