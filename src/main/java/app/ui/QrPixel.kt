package app.ui

import android.graphics.Color
import com.google.zxing.common.BitMatrix

/**
 * Cells where get(x, y) is true become opaque black, all others white.
 */
internal fun BitMatrix.pixelColor(x: Int, y: Int): Int =
    if (get(x, y)) {
        Color.BLACK
    } else {
        Color.WHITE
    }
