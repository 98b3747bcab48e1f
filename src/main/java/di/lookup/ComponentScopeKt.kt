/*
 * Picks the Koin scope for a component, checking in order: a MapPresenter's mapView, a
 * ScopedKoinHolder's own scope, a KoinHolder's root scope, and then the global root scope.
 */
package di.lookup

import android.content.ComponentCallbacks
import app.di3.KoinHolder
import app.di3.ScopedKoinHolder
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope
import presenters.MapPresenter

/**
 * The when takes the first matching branch, so earlier cases win for types that match more than
 * one.
 */
@OptIn(KoinInternalApi::class)
val ComponentCallbacks.koinScope: Scope
    get() = when (this) {
        is MapPresenter -> mapView
        is ScopedKoinHolder -> getScope()
        is KoinHolder -> getKoin().scopeRegistry.rootScope
        else -> GlobalContext.get().scopeRegistry.rootScope
    }
