package transform

import android.graphics.Matrix

/**
 * One Matrix shared between views: the drink wheel stores its current centring transform here.
 */
object SharedMatrix {
    val matrix = Matrix()
}
