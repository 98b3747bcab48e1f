package app.bringintoview

import androidx.compose.ui.geometry.Rect

/**
 * Requests that [rect] be brought into view; [rect] defaults to null.
 */
interface BringIntoViewHandler {
    /**
     * Callers may omit rect; the implementation then receives null.
     */
    suspend fun bringIntoView(rect: Rect? = null)
}
