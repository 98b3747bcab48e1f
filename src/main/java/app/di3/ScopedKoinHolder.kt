package app.di3

import di.scope.KoinScope

/**
 * Variant of [KoinHolder] that also exposes a [KoinScope].
 */
interface ScopedKoinHolder : KoinHolder {
    /**
     * Implementers supply the scope; the container still comes from getKoin.
     */
    fun getScope(): KoinScope
}
