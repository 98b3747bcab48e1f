package app.bringintoview

import android.graphics.Rect
import android.view.View
import androidx.compose.ui.platform.c0_2
import h1.m_2
import h1.n_2
import j1.i_2
import t0.h_2

/**
 * A basic utility function to convert `this` [h_2] to an android Rect by truncating each
 * component
 */
private fun h_2.toAndroidRect(): Rect = Rect().apply {
    left = f().toInt()
    top = i().toInt()
    right = g().toInt()
    bottom = c().toInt()
}

/**
 * A [BringIntoViewResponder] that uses [View.requestRectangleOnScreen] to
 * bring the bounds requested into view.
 */
fun j1.h_2.bringIntoViewResponder(): BringIntoViewResponder =
    object : BringIntoViewResponder {
        override suspend fun bringIntoView(
            childCoordinates: m_2,
            boundsProvider: () -> h_2?
        ) {
            val view = i_2.a(this@bringIntoViewResponder, c0_2.i())

            // boundsProvider is called once, after the child offset is computed.
            val localRect = n_2
                .e(childCoordinates)
                .let { childOffset -> boundsProvider()?.o(childOffset) }

            // A null from boundsProvider skips the request entirely.
            localRect?.let {
                // Passing false for immediate lets the view scroll smoothly instead of jumping.
                view.requestRectangleOnScreen(it.toAndroidRect(), false)
            }
        }
    }
