package app.di3

import org.koin.core.scope.Scope

/**
 * Variant of [KoinHolder] that also exposes a [KoinScope].
 */
interface ScopedKoinHolder : KoinHolder {
    /**
     * Implementers supply the scope; the container still comes from getKoin.
     */
    fun getScope(): Scope
}
