/*
 * Resolves the Koin instance for a component: its own when it is a KoinHolder, otherwise the
 * global one.
 */
package di.lookup

import android.content.ComponentCallbacks
import app.di3.KoinHolder
import org.koin.core.Koin
import org.koin.core.context.GlobalContext

val ComponentCallbacks.koin2: Koin
    get() = if (this is KoinHolder) getKoin() else GlobalContext.get()
