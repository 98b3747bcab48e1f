package app.di3

import app.clock.ContainerRegistry
import di.core.DiContainer

/**
 * Gives access to the global [DiContainer].
 */
interface KoinHolder {
    /**
     * Looks the container up through the registry on every call; nothing is cached here.
     */
    fun getKoin(): DiContainer = ContainerRegistry.container().get()
}
