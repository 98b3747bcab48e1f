/*
 * Binds four interface keys to Koin singletons, each built by a named factory object instead of a
 * lambda. DataModuleProvider hands DataModule to module { }, which registers the factories. Each
 * factory runs only on the first request for its key, and Koin then reuses that instance. The
 * location and user factories need an Android Context, so Koin must be started with one before
 * those keys are requested.
 */
package app.di2

import android.content.Context
import account.UserRepository
import app.contact.DefaultFragmentProvider
import app.contact.FragmentProvider
import app.location.LocationProvider
import app.location.LocationTracker
import app.push.FcmTokenProvider
import app.push.TokenProvider
import auth.session.AuthRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Each call builds a new Module by handing DataModule to module {} as its declaration.
 */
object DataModuleProvider : () -> Module {
    override fun invoke(): Module = module(moduleDeclaration = DataModule)

    /**
     * Typed as (Module) -> Unit so it can be passed as the Module.() -> Unit declaration, with the
     * receiver arriving as the parameter.
     */
    object DataModule : (Module) -> Unit {
        override fun invoke(module: Module) = declareDataModule(module)

        fun declareDataModule(module: Module) {
            // FragmentProvider: DefaultFragmentProvider
            module.single<FragmentProvider>(definition = FragmentProviderFactory)

            // LocationProvider: LocationTracker
            module.single<LocationProvider>(definition = LocationProviderFactory)

            // UserRepository: AuthRepository
            module.single<UserRepository>(definition = RepositoryFactory)

            // TokenProvider: FcmTokenProvider
            module.single<TokenProvider>(definition = StoreFactory)
        }

        object FragmentProviderFactory : (Scope, ParametersHolder) -> FragmentProvider {
            override fun invoke(scope: Scope, params: ParametersHolder): FragmentProvider =
                DefaultFragmentProvider()
        }

        object LocationProviderFactory : (Scope, ParametersHolder) -> LocationProvider {
            /**
             * Resolves Context by type with no qualifier or parameters, and resolution fails if
             * the container holds no Context.
             */
            override fun invoke(scope: Scope, params: ParametersHolder): LocationProvider =
                LocationTracker(scope.get(Context::class, null, null))
        }

        // Gets its Context through androidContext() rather than scope.get.
        object RepositoryFactory : (Scope, ParametersHolder) -> UserRepository {
            /**
             * androidContext() throws if Koin was started without one.
             */
            override fun invoke(scope: Scope, params: ParametersHolder): UserRepository =
                AuthRepository(scope.androidContext())
        }

        object StoreFactory : (Scope, ParametersHolder) -> TokenProvider {
            override fun invoke(scope: Scope, params: ParametersHolder): TokenProvider =
                FcmTokenProvider()
        }
    }
}
