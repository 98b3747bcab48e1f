package app.bringintoview

import h1.m_2
import t0.h_2

interface BringIntoViewResponder {
    /**
     * boundsProvider may return null, and then nothing is brought into view.
     */
    suspend fun bringIntoView(
        childCoordinates: m_2,
        boundsProvider: () -> h_2?
    )
}
