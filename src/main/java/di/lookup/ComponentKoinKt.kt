package di.lookup

import android.content.ComponentCallbacks
import app.di3.KoinHolder
import container.DiContainer
import global.GlobalContainer

/**
 * Components that are not a KoinHolder share the global container.
 */
val ComponentCallbacks.koin2: DiContainer
    get() = if (this is KoinHolder) koin else GlobalContainer.get()
