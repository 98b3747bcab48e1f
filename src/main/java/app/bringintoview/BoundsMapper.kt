package app.bringintoview

import t0.h_2

/**
 * Maps bounds to local coordinates and brings bounds into view.
 */
interface BoundsMapper {
    /**
     * Unlike bringIntoViewBounds, this mapping does not suspend.
     */
    fun mapRect(localRect: h_2): h_2
    /**
     * Suspends while the bounds provided by [localRect] are brought into view.
     */
    suspend fun bringIntoViewBounds(localRect: () -> h_2?)
}
