/*
 * Declares a Koin module with a FirebaseRest singleton keyed by its concrete class. It also binds
 * the four interface keys that DataModuleProvider binds, here backed by other implementations.
 * LoginModuleProvider passes LoginModule to module { }, which registers every factory on the new
 * Module at once, while each factory runs only on the first request for its key. Several object
 * names do not match what they build, so go by each invoke's return type. Two factories need an
 * Android Context, which Koin must hold before they are resolved.
 */
package app.di2

import account.UserRepository
import app.contact.AlternateFragmentProvider
import app.contact.FragmentProvider
import app.location.HmsLocationManager
import app.location.LocationProvider
import app.push.HmsTokenProvider
import app.push.TokenProvider
import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module
import se.pelnoto.beer.app.login.rest.FirebaseAuthRest
import se.pelnoto.beer.app.login.rest.FirebaseRest

object LoginModuleProvider : () -> Module {
    /**
     * Each call yields a separate Module with the same five definitions.
     */
    override fun invoke(): Module = module(moduleDeclaration = LoginModule)

    object LoginModule : (Module) -> Unit {
        override fun invoke(module: Module) = declareLoginModule(module)

        // Registration order does not matter for lookup, because Koin resolves by key and no
        // factory here requests another one.
        fun declareLoginModule(module: Module) {
            // FirebaseRest: FirebaseRest
            // FirebaseRest is keyed by its concrete class, so consumers must request FirebaseRest
            // itself rather than an interface.
            module.single<FirebaseRest>(definition = FirebaseRestFactory)

            // UserRepository: FirebaseAuthRest
            module.single<UserRepository>(definition = FirebaseAuthRestFactory)

            // FragmentProvider: AlternateFragmentProvider
            // The key is FragmentProvider::class, and AuthRepositoryFactory builds an
            // AlternateFragmentProvider for it.
            module.single<FragmentProvider>(definition = AuthRepositoryFactory)

            // LocationProvider: HmsLocationManager
            // ContextRepositoryFactory builds HmsLocationManager for the LocationProvider key.
            module.single<LocationProvider>(definition = ContextRepositoryFactory)

            // TokenProvider: HmsTokenProvider
            module.single<TokenProvider>(definition = SessionStoreFactory)
        }

        // Gets its Context through androidContext(), while ContextRepositoryFactory uses scope.get.
        object FirebaseRestFactory : (Scope, ParametersHolder) -> FirebaseRest {
            /**
             * androidContext() throws if Koin was started without one.
             */
            override fun invoke(scope: Scope, params: ParametersHolder): FirebaseRest =
                FirebaseRest(scope.androidContext())
        }

        object FirebaseAuthRestFactory : (Scope, ParametersHolder) -> UserRepository {
            /**
             * Built with no arguments, so it does not draw on the FirebaseRest single registered
             * above.
             */
            override fun invoke(scope: Scope, params: ParametersHolder): UserRepository =
                FirebaseAuthRest()
        }

        object AuthRepositoryFactory : (Scope, ParametersHolder) -> FragmentProvider {
            override fun invoke(scope: Scope, params: ParametersHolder): FragmentProvider =
                AlternateFragmentProvider()
        }

        object ContextRepositoryFactory : (Scope, ParametersHolder) -> LocationProvider {
            /**
             * Context is resolved by type with no qualifier or parameters, and this fails if none
             * is declared.
             */
            override fun invoke(scope: Scope, params: ParametersHolder): LocationProvider =
                HmsLocationManager(scope.get(Context::class, null, null))
        }

        object SessionStoreFactory : (Scope, ParametersHolder) -> TokenProvider {
            override fun invoke(scope: Scope, params: ParametersHolder): TokenProvider =
                HmsTokenProvider()
        }
    }
}
