package app.bringintoview

import t0.h_2

/**
 * Requests that [rect] be brought into view; [rect] defaults to null.
 */
interface BringIntoViewHandler {
    /**
     * Callers may omit rect; the implementation then receives null.
     */
    suspend fun bringIntoView(rect: h_2? = null)
}
