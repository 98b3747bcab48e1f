package app.shapes

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * A map pin: a circle as wide as the bounds with a point at the bottom centre.
 */
class PinShape : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val radius = size.width / 2
        val path = Path().apply {
            addOval(Rect(0f, 0f, size.width, size.width))
            moveTo(radius * 0.4f, radius * 1.6f)
            lineTo(radius, size.height)
            lineTo(radius * 1.6f, radius * 1.6f)
            close()
        }
        return Outline.Generic(path)
    }
}
