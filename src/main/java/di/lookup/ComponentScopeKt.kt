package di.lookup

import android.content.ComponentCallbacks
import app.di3.KoinHolder
import app.di3.ScopedKoinHolder
import global.GlobalContainer
import presenters.MapPresenter
import scope.KoinScope

/**
 * The first matching branch wins; components matching none use the global container's default
 * scope.
 */
val ComponentCallbacks.koinScope: KoinScope
    get() = when (this) {
        is MapPresenter -> getMapView()
        is ScopedKoinHolder -> scope
        is KoinHolder -> koin.scopeRegistry().defaultScope()
        else -> GlobalContainer.get().scopeRegistry().defaultScope()
    }
