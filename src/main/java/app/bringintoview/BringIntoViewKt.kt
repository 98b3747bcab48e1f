package app.bringintoview

import android.graphics.Rect
import android.view.View
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalView

/**
 * A basic utility function to convert `this` [androidx.compose.ui.geometry.Rect] to an android Rect by truncating each
 * component
 */
private fun androidx.compose.ui.geometry.Rect.toAndroidRect(): Rect = Rect().apply {
    left = this@toAndroidRect.left.toInt()
    top = this@toAndroidRect.top.toInt()
    right = this@toAndroidRect.right.toInt()
    bottom = this@toAndroidRect.bottom.toInt()
}

/**
 * A [BringIntoViewResponder] that uses [View.requestRectangleOnScreen] to
 * bring the bounds requested into view.
 */
fun CompositionLocalConsumerModifierNode.bringIntoViewResponder(): BringIntoViewResponder =
    object : BringIntoViewResponder {
        override suspend fun bringIntoView(
            childCoordinates: LayoutCoordinates,
            boundsProvider: () -> androidx.compose.ui.geometry.Rect?
        ) {
            val view = this@bringIntoViewResponder.currentValueOf(LocalView)

            // boundsProvider is called once, after the child offset is computed.
            val localRect = childCoordinates
                .positionInRoot()
                .let { childOffset -> boundsProvider()?.translate(childOffset) }

            // A null from boundsProvider skips the request entirely.
            localRect?.let {
                // Passing false for immediate lets the view scroll smoothly instead of jumping.
                view.requestRectangleOnScreen(it.toAndroidRect(), false)
            }
        }
    }
