/*
 * Cluster item that can draw its own glass bitmap for a map marker.
 */
package map2

import android.content.Context
import android.graphics.Bitmap
import com.google.maps.android.clustering.ClusterItem

interface GlassIconSource : ClusterItem {
  fun createIcon(context: Context): Bitmap
}
