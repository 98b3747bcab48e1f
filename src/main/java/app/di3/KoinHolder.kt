package app.di3

import org.koin.core.Koin
import org.koin.mp.KoinPlatformTools

/**
 * Gives access to the global [DiContainer].
 */
interface KoinHolder {
    /**
     * Looks the container up through the registry on every call; nothing is cached here.
     */
    fun getKoin(): Koin = KoinPlatformTools.defaultContext().get()
}
