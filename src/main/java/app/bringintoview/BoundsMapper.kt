package app.bringintoview

import androidx.compose.ui.geometry.Rect

/**
 * Maps bounds to local coordinates and brings bounds into view.
 */
interface BoundsMapper {
    /**
     * Unlike bringIntoViewBounds, this mapping does not suspend.
     */
    fun mapRect(localRect: Rect): Rect
    /**
     * Suspends while the bounds provided by [localRect] are brought into view.
     */
    suspend fun bringIntoViewBounds(localRect: () -> Rect?)
}
