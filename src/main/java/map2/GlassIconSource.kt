package map2

import android.content.Context
import android.graphics.Bitmap
import bb.b_2

interface GlassIconSource : b_2 {
  /**
   * Used by ClusterRenderer both for single markers and for cluster thumbnails.
   */
  fun createIcon(context: Context): Bitmap
}
