/*
 * Gets a view model from a ViewModelStore through a Koin factory, so an instance already in the
 * store is reused and Koin builds one only when it is missing.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.androidx.viewmodel.factory.KoinViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

object ViewModelHelper {
    fun <T : ViewModel> createViewModel(
        vmClass: KClass<T>,
        viewModelStore: ViewModelStore,
        key: String? = null,
        extras: CreationExtras,
        qualifier: Qualifier? = null,
        scope: Scope,
        parameters: (() -> ParametersHolder)? = null
    ): T {
        val javaClass = vmClass.java
        val factory = KoinViewModelFactory(vmClass, scope, qualifier, parameters)
        val provider = ViewModelProvider(viewModelStore, factory, extras)
        // The store key depends on qualifier and key: qualifier "q" with key "a" gives "q_a",
        // qualifier alone gives "q", a key alone is used as it stands, and with neither the
        // provider's default key for the class applies.
        val viewModel = if (qualifier != null) {
            provider.get(qualifier.value.toString() + if (key != null) "_$key" else "", javaClass)
        } else {
            if (key != null) {
                provider.get(key, javaClass)
            } else {
                provider.get(javaClass)
            }
        }
        return viewModel as T
    }
}
