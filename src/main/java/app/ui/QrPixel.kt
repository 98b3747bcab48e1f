package app.ui

import android.graphics.Color
import pb.b_2

/**
 * Cells where h(x, y) is true become opaque black, all others white.
 */
internal fun b_2.pixelColor(x: Int, y: Int): Int =
    if (h(x, y)) {
        Color.BLACK
    } else {
        Color.WHITE
    }
