/*
 * Declares a suspending request to bring a child's lazily supplied bounds into view.
 */
package app.bringintoview

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.geometry.Rect

interface BringIntoViewResponder {
    suspend fun bringIntoView(
        childCoordinates: LayoutCoordinates,
        boundsProvider: () -> Rect?
    )
}
